package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text. setText only takes the text and the box's size; layout() (also through
 * prepare() and refresh()) wraps the text to the width. Text longer than the box scrolls scrollStep lines
 * at a time while update() runs.
 */
public class Popup {
    String text;
    String[] lines;
    int w;
    int h;
    int lineHeight;
    int scrollStep;
    Font font;
    boolean scroll = true;
    int firstLine;
    int timer;

    public Popup(String text, int w, int h, int lineHeight, int scrollStep, Font font) {
        setText(text, w, h, lineHeight, scrollStep, font);
        // setText only stores its arguments, so the box has no lines until layout() runs;
        // lineCount and draw read lines.
        layout();
    }

    void setText(String text, int w, int h, int lineHeight, int scrollStep, Font font) {
        setText(text, w, h, lineHeight, scrollStep, font, true);
    }

    void setText(String text, int w, int h, int lineHeight, int scrollStep, Font font, boolean scroll) {
        this.text = text;
        this.w = w;
        this.h = h;
        this.lineHeight = lineHeight;
        this.scrollStep = scrollStep;
        this.font = font;
        this.scroll = scroll;
    }

    void layout() {
        lines = GameCanvas.wrapText(text, w);
    }

    void prepare() {
        layout();
    }

    /**
     * Lays the text out again and shows it from its first line.
     */
    void refresh() {
        layout();
        firstLine = 0;
        timer = 0;
    }

    int lineCount() {
        return lines.length;
    }

    /**
     * Counts time without scrolling, so the next update can step sooner.
     */
    void tick() {
        timer++;
    }

    // about two seconds a step, then back to the top
    void update() {
        timer++;
        // At least one row: a box 10 high with lineHeight 14 still shows one line.
        int rows = Math.max(1, h / lineHeight);
        // A step comes on the 41st update after the last one, and only when the text is taller
        // than the box.
        if (scroll && lines.length > rows && timer > 40) {
            timer = 0;
            firstLine += scrollStep;
            // Back to the top once the window would pass the last line. With 10 lines, 4 rows and
            // step 3 it goes 0, 3, 6, then 9 passes 6 and goes back to 0.
            if (firstLine > lines.length - rows) {
                firstLine = 0;
            }
        }
    }

    void draw(Graphics g, int x, int y, int color, int shadow, boolean frame) {
        if (frame) {
            GameCanvas.drawFrame2(g, x - 8, y - 8, w + 16, h + 16);
        }
        // The clip stays set after drawing. Lines wider than w are cut at the box's edge.
        g.setClip(x, y, w, h);
        g.setFont(font);
        int rows = Math.max(1, h / lineHeight);
        // Stops early when the text ends inside the box.
        for (int i = 0; i < rows && firstLine + i < lines.length; i++) {
            Drawer.drawText(g, lines[firstLine + i], x, y + i * lineHeight, color, shadow);
        }
    }
}
