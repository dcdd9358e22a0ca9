/*
 * Keeps a list of items and a cursor, and scrolls a window of visibleRows rows to follow it. set
 * stores the geometry, and layout derives menuHeight and any centred position, then clamps the
 * cursor. init also resets the cursor and takes the row height from the font, so it must run
 * before layout when the font matters. update wraps the cursor and hands confirms onward. draw
 * paints the frame, the title and the rows in the window.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.dobetter.client.GameMidlet;

/**
 * A list of items, visibleRows of them shown at a time. update() moves the cursor with up and
 * down; a confirm on a menu made with its items hands the choice to the canvas's onMenuSelect.
 * A blank menu filled through show() is a plain list whose owner reads the confirm itself.
 * A position of 0 centres the menu on that axis.
 */
public class Menu {
    String title;
    String[] items;
    int x;
    int y;
    int cols;
    int width;
    int selectedIndex;
    int firstVisible;
    int visibleRows;
    int rowHeight = 20;
    int spacing;
    int menuHeight;
    boolean active = true;
    boolean scrollable;
    boolean modal;
    boolean popup;
    boolean framed;
    boolean slotLayout;
    boolean hidden;
    boolean blink;
    boolean listOnly;
    boolean centreX;
    boolean centreY;

    public Menu(String title, String[] items, int x, int y, int rows, int cols, int width) {
        set(title, items, x, y, rows, cols, width);
        // The constructor skips prepare, so rowHeight stays 20 until init runs.
        layout();
    }

    void set(String title, String[] items, int x, int y, int rows, int cols, int width) {
        this.title = title;
        this.items = items;
        this.x = x;
        this.y = y;
        // These flags are kept so that each later layout centres the menu again with its new
        // height.
        this.centreX = x == 0;
        this.centreY = y == 0;
        this.visibleRows = rows;
        this.cols = cols;
        this.width = width;
    }

    /**
     * Fills a blank menu; gap is the space in pixels between rows.
     */
    void show(String title, String[] items, int x, int y, int rows, int cols, int width, int gap) {
        set(title, items, x, y, rows, cols, width);
        // listOnly stops update from calling onMenuSelect, so the owner reads the confirm itself.
        listOnly = true;
        spacing = gap;
        reset();
        layout();
    }

    void init() {
        reset();
        prepare();
        layout();
    }

    void prepare() {
        // Slot layout uses fixed 30-pixel rows; otherwise the row height is the font height plus 6
        // pixels of padding.
        rowHeight = slotLayout ? 30 : GameCanvas.fontHeight2 + 6;
    }

    void layout() {
        // Sixteen pixels of margin, plus one row for a title. For example, 4 rows of 20 with no
        // spacing and a title give 80 + 16 + 20 = 116, and a centred y of (320 - 116) >> 1 = 102.
        menuHeight = contentHeight() + 16 + (title != null ? rowHeight : 0);
        if (centreX) {
            x = (240 - width) >> 1;
        }
        if (centreY) {
            y = (320 - menuHeight) >> 1;
        }
        refresh();
    }

    /**
     * Keeps the cursor on an item and inside the shown rows.
     */
    void refresh() {
        // With an empty list the cursor first becomes -1, then 0, so it is never negative.
        int count = items == null ? 0 : items.length;
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex < firstVisible) {
            firstVisible = selectedIndex;
        }
        // This scrolls the window down so the cursor is its last row: with 4 rows, cursor 5 and
        // firstVisible 0, firstVisible becomes 2.
        if (selectedIndex >= firstVisible + visibleRows) {
            firstVisible = selectedIndex - visibleRows + 1;
        }
    }

    void reset() {
        selectedIndex = 0;
        firstVisible = 0;
    }

    void activate() {
        active = true;
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    int contentHeight() {
        return visibleRows * (rowHeight + spacing);
    }

    int cursorOffset() {
        return (selectedIndex - firstVisible) * (rowHeight + spacing);
    }

    void update() {
        if (!active || items == null || items.length == 0) {
            return;
        }
        if (GameCanvas.isUpPressed()) {
            // Up from the first item wraps to the last, and down from the last wraps to 0.
            selectedIndex = selectedIndex == 0 ? items.length - 1 : selectedIndex - 1;
        } else if (GameCanvas.isDownPressed()) {
            selectedIndex = selectedIndex == items.length - 1 ? 0 : selectedIndex + 1;
        }
        // Clamping after each move keeps the window scrolled to the cursor.
        refresh();
        if (!listOnly && GameCanvas.isMenuPressed()) {
            GameMidlet.instance.canvas.onMenuSelect(this, 0, selectedIndex);
        }
    }

    void draw(Graphics g) {
        if (hidden || items == null) {
            return;
        }
        int top = y + 8;
        if (framed || popup || modal) {
            GameCanvas.drawFrame2(g, x, y, width, menuHeight);
        }
        g.setClip(0, 0, 240, 320);
        g.setFont(GameCanvas.smallFont);
        if (title != null) {
            Drawer.drawText(g, title, x + 10, top, GameCanvas.colorYellow, GameCanvas.shadowColor);
            top += rowHeight;
        }
        for (int i = firstVisible; i < items.length && i < firstVisible + visibleRows; i++) {
            int rowY = top + (i - firstVisible) * (rowHeight + spacing);
            boolean chosen = active && i == selectedIndex;
            if (chosen) {
                g.setColor(GameCanvas.highlightColor);
                g.drawRect(x + 4, rowY - 2, width - 9, rowHeight - 2);
            }
            // The text is centred vertically in its row and raised by one pixel.
            Drawer.drawText(g, items[i], x + 10, rowY + ((rowHeight - GameCanvas.fontHeight2) >> 1) - 1,
                    chosen ? GameCanvas.colorYellow : GameCanvas.textColor, GameCanvas.shadowColor);
        }
    }
}
