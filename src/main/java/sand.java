/**
 * Runs a falling-sand simulation in which each cell's state is simply its pixel colour: setup
 * fills the buffer with the background colour, then each loop call sprinkles sand near the top
 * centre, periodically stamps a square of fire near the bottom, and sweeps the rows from the
 * bottom up, calling pset on every interior cell. The counter field drives both the fire timing
 * and the frame-by-frame flip of the horizontal scan direction. While the mouse is pressed, the
 * drag draws wall-coloured lines.
 */
public class sand extends BApplet {
    
    /**
     * Frame count, checked before it is incremented, so fire is also stamped on the very first
     * frame (0 % 3000 == 0).
     */
    int counter = 0;
    int sand = 0xFFDDBB60;
    int fire = 0xFFFF4040;
    int back = 0xFF000000;
    int wall = 0xFFFFFFFF;
    
    void setup() {
        size(200, 400);
        colorMode(1, 255, 255, 255);
        
        // clear
        for (int y = 0; y < height; y ++) {
            for (int x = 0; x < width; x ++) {
                pixels[y * width + x] = back;
            }
        }
    }
    
    /**
     * rowStart is y * width; the callers keep x in 1..width-2 and y in 1..height-2, so every ±1
     * and ±width neighbour index stays inside the buffer.
     */
    void pset(int rowStart, int x) {
        if (pixels[rowStart + x]==sand) {            
            int target = 0;                                             // "down"
            // Tries straight down, then down-right, then down-left; since || stops at the first
            // true test, target is left on the first free cell found.
            if (pixels[target=rowStart + width + x] == back
            ||  pixels[target=rowStart + x + width + 1] == back
            ||  pixels[target=rowStart + x + width - 1] == back) {
                int tmp = pixels[target];
                pixels[target] = pixels[rowStart + x];
                pixels[rowStart + x] = tmp;
            }
        }
        
        else if (pixels[rowStart + x]==wall) {                          // wall
            // A wall cell with sand directly above it erodes with a 1% chance per frame.
            if (pixels[rowStart - width + x] == sand    // "above"
            &&  random(0,1) < 0.01f) {
                    pixels[rowStart + x] = back;
            }
        }
        
        else if (pixels[rowStart + x]==fire) {                          // fire
            if ((pixels[rowStart - width + x] == sand
              || pixels[rowStart + x + 1] == sand
              || pixels[rowStart + x - 1] == sand)
            &&  random(0,1) < 0.1f) {
                pixels[rowStart + x] = back;
            }                                                           // if nearby sand
            else if (pixels[rowStart + x + width] == fire) {            // or "fire below"
                // Spreading overwrites the three neighbours whatever colour they hold, including
                // sand and wall.
                if (random(0,1) < 0.05f) {                              // sometimes proliferate
                    pixels[rowStart + x - width] = fire;                // "upward"
                    pixels[rowStart + x + 1] = fire;                    // "rightward"
                    pixels[rowStart + x - 1] = fire;                    // "leftward"
                } else if (random(0,1) < 0.02f) {                       // and then maybe burn out
                    pixels[rowStart + x] = back;
                }
            } else if (random(0,1) < 0.02f) {                           // else burn out
                pixels[rowStart + x] = back;
            }
        }
    }
    
    void loop() {
        // add sand
        for (int y = 0; y <= 4; y++) {
            for (int x = width / 2 - 8; x <= width / 2 + 8; x++) {
                if (random(0,1) < 0.25f) pixels[y * width + x] = sand;
            }
        }
        
        // add fire
        if (counter % 3000 == 0) {
            int cx = (int) random(16,width-16);
            // The casts truncate, so for height 400 cy falls in 368..383 and the block covers rows
            // 360..391, inside the buffer.
            int cy = (int) random(height-32,height-16);
            for (int y = cy - 8; y <= cy + 8; y++) {
                for (int x = cx - 8; x <= cx + 8; x++) {
                    pixels[y * width + x] = fire;
                }
            }
        }

        // simulate all pixels, alternating the horizontal scan direction
        counter ++;
        // The direction alternates each frame so that cells written beside the current one in the
        // same row, such as spreading fire, are not always the ones visited next.
        if ((counter & 1)==0) {
            // Sand only moves into row y+1, which has already been scanned this frame, so a grain
            // falls at most one row per frame.
            for (int y = height-2; y > 0; y--) {
                int rowStart = y * width;
                for (int x = 1; x < width - 1; x ++) {
                    pset(rowStart, x);
                }
            }
        } else {
            for (int y = height-2; y > 0; y--) {
                int rowStart = y * width;
                for (int x = width-2; x > 0; x --) {
                    pset(rowStart, x);
                }
            }
        }
        // clear the second-to-last row so material drains out
        for (int x = 1; x < width - 1; x++){
            // Row height-2 is the lowest row pset visits, so clearing it removes anything that
            // reaches it.
            pixels[width * (height - 2)+x] = back;
        }
        
        // let the user scribble
        if (mousePressed) {
            strokeWeight(4);
            stroke(wall);
            line(pmouseX, pmouseY, mouseX, mouseY);
        }
    }
}
