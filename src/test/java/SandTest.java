/*
 * Tests for the sand simulation that drive it through its shared state. Each test gets a freshly
 * set-up field, then calls loop for whole frames or pset for single cells, and reads or writes the
 * pixels array directly through the at, put and count helpers. fix replaces the random source so
 * that every chance-based step takes one known branch.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

public class SandTest {
    sand s = new sand();
    {
        // JUnit makes a new test object for each test method, so every test starts from a field
        // that setup has just built.
        s.setup();
    }

    int at(int x, int y) {
        // Pixels are stored row by row, so on the 200-wide field the cell (3, 2) is at index 403.
        return s.pixels[y * s.width + x];
    }

    void put(int x, int y, int colour) {
        s.pixels[y * s.width + x] = colour;
    }

    int count(int colour, int top) {
        int n = 0;
        // Counting starts at row top, so count(c, 359) counts only the bottom 41 rows.
        for (int i = top * s.width; i < s.pixels.length; i++) {
            if (s.pixels[i] == colour) n++;
        }
        return n;
    }

    // every random(0,1) gives r
    void fix(float r) {
        s.generator = new Random() {
            public float nextFloat() {
                return r;
            }
        };
    }

    @Test
    public void opensBlackFieldAndAnimates() {
        assertEquals(200, s.width);
        assertEquals(400, s.height);
        assertEquals(200 * 400, count(s.back, 0));
        s.loop();
        assertTrue(count(s.back, 0) < 200 * 400);
    }

    @Test
    public void sandPoursFallsAndDrains() {
        int lowest = 0;
        for (int frame = 1; frame <= 800; frame++) {
            s.loop();
            for (int i = 0; i < s.pixels.length; i++) {
                if (s.pixels[i] != s.sand) continue;
                // This reverses the row-by-row index, so i = 403 gives x = 3 and y = 2.
                int x = i % 200, y = i / 200;
                if (frame == 1) assertTrue(x >= 91 && x <= 109 && y <= 5);
                assertTrue(y <= 4 + frame && y < 398); // a row a frame at most; drained below
                lowest = Math.max(lowest, y);
            }
        }
        assertEquals(397, lowest);
    }

    @Test
    public void fireAppearsEvery3000FramesSpreadsAndBurnsOut() {
        s.loop();
        int block = count(s.fire, 359), low = block;
        assertTrue(block > 250 && block == count(s.fire, 0) && count(s.fire, 392) == 0); // 17x17 near the bottom
        for (int frame = 2; frame <= 3000; frame++) {
            s.loop();
            int n = count(s.fire, 359);
            assertTrue(n < low + 100); // no new block yet
            low = n;
        }
        assertTrue(low < 50 && count(s.fire, 0) > block); // burnt out there, risen above
        s.loop();
        assertTrue(count(s.fire, 359) > low + 200);
    }

    @Test
    public void dragDrawsWallsThatSandRestsOnAndWears() {
        s.mousePressed = true;
        s.pmouseX = 60;
        s.pmouseY = 200;
        s.mouseX = 260; // past the edge
        s.mouseY = 200;
        s.loop();
        s.mousePressed = false;
        int walls = count(s.wall, 0);
        // The brush is 4 rows by 142 columns because the line is clipped at the right edge.
        assertEquals(4 * 142, walls);
        boolean rests = false;
        for (int frame = 0; frame < 1000; frame++) {
            s.loop();
            rests |= at(100, 197) == s.sand && at(100, 198) == s.wall;
        }
        assertTrue(rests && count(s.wall, 0) < walls);
    }

    @Test
    public void sandFallsStraightThenDownRightThenDownLeft() {
        put(50, 50, s.sand);
        // pset takes the start of a row and a column, so this processes the cell at (50, 50).
        s.pset(50 * 200, 50);
        put(50, 52, s.wall);
        s.pset(51 * 200, 50);
        put(51, 53, s.wall);
        put(52, 53, s.wall);
        // The grain fell to (50, 51), then moved down-right to (51, 52). Both cells below and
        // down-right of it are walls, so it must move down-left to (50, 53).
        s.pset(52 * 200, 51);
        assertEquals(s.sand, at(50, 53));
        assertEquals(1, count(s.sand, 0));
    }

    @Test
    public void fireGoesOutBySandAndSpreadsOverFire() {
        fix(0.05f); // under the 10% chance that sand puts it out
        for (int[] d : new int[][] {{0, -1}, {1, 0}, {-1, 0}}) {
            s.setup();
            put(50, 50, s.fire);
            put(50 + d[0], 50 + d[1], s.sand);
            // Each neighbour tried in turn, above, right and left, must put the fire out.
            s.pset(50 * 200, 50);
            assertEquals(s.back, at(50, 50));
        }
        fix(0.03f); // under the 5% chance that it spreads
        s.setup();
        put(50, 50, s.fire);
        put(50, 51, s.fire);
        s.pset(50 * 200, 50);
        // The two fires placed by the test, plus three new ones.
        assertEquals(5, count(s.fire, 0)); // up, left and right
    }
}
