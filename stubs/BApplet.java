// A plain stand-in for the early Processing host's BApplet: only what sand.java uses.
import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.util.Random;
import javax.swing.*;

public abstract class BApplet {
    int width, height;
    int[] pixels; // ARGB, the screen itself
    boolean mousePressed;
    int mouseX, mouseY, pmouseX, pmouseY; // pmouse is where the mouse was at the previous frame
    int strokeWeight = 1;
    int stroke;
    Random generator = new Random();

    abstract void setup();

    abstract void loop();

    void size(int w, int h) {
        width = w;
        height = h;
        pixels = new int[w * h];
    }

    void colorMode(int mode, int r, int g, int b) {
        // colours are given as whole ARGB ints, so there is nothing to change
    }

    float random(float low, float high) {
        return Math.min(low + generator.nextFloat() * (high - low), Math.nextDown(high));
    }

    void strokeWeight(int w) {
        strokeWeight = w;
    }

    void stroke(int colour) {
        stroke = colour;
    }

    // a square brush stepped along the line, in exactly the stroke colour, clipped to the field
    void line(int x1, int y1, int x2, int y2) {
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
        for (int i = 0; i <= steps; i++) {
            int cx = x1 + Math.round((x2 - x1) * i / (float) steps) - strokeWeight / 2;
            int cy = y1 + Math.round((y2 - y1) * i / (float) steps) - strokeWeight / 2;
            for (int y = Math.max(cy, 0); y < Math.min(cy + strokeWeight, height); y++) {
                for (int x = Math.max(cx, 0); x < Math.min(cx + strokeWeight, width); x++) {
                    pixels[y * width + x] = stroke;
                }
            }
        }
    }

    // the host: java BApplet sand
    public static void main(String[] args) throws Exception {
        BApplet a = (BApplet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        a.setup();
        BufferedImage screen = new BufferedImage(a.width, a.height, BufferedImage.TYPE_INT_ARGB);
        JPanel view = new JPanel() {
            protected void paintComponent(Graphics g) {
                screen.setRGB(0, 0, a.width, a.height, a.pixels, 0, a.width);
                g.drawImage(screen, 0, 0, null);
            }
        };
        view.setPreferredSize(new Dimension(a.width, a.height));
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                a.mousePressed = true;
                mouseMoved(e);
            }
            public void mouseReleased(MouseEvent e) {
                a.mousePressed = false;
            }
            public void mouseMoved(MouseEvent e) {
                a.mouseX = e.getX();
                a.mouseY = e.getY();
            }
            public void mouseDragged(MouseEvent e) {
                mouseMoved(e);
            }
        };
        view.addMouseListener(mouse);
        view.addMouseMotionListener(mouse);
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(view);
        frame.pack();
        frame.setVisible(true);
        new Timer(16, e -> { // about 60 frames a second, on the window's thread
            a.loop();
            a.pmouseX = a.mouseX;
            a.pmouseY = a.mouseY;
            view.repaint();
        }).start();
    }
}
