package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map read from a text file "/map<id>". Its first line is: tileset image (read with
 * loadImage type 2), tile width, tile height, the legend (the n-th character stands for the n-th
 * cell of the tileset), the characters that block, and the characters drawn above the people.
 * Each further line is one row of tiles.
 */
public class TileMap {
    int tileWidth;
    int tileHeight;
    int columns;
    int rows;
    int pixelWidth;
    int pixelHeight;
    int viewWidth;
    int viewHeight;
    int offsetX;
    int offsetY;
    int shakeTime;
    String tilesetName;
    Image tileset;
    String legend;
    String walls;
    String upper;
    char[][] tiles;

    public TileMap(String path, int viewWidth, int viewHeight, boolean newTiles) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        load(path, newTiles);
    }

    /**
     * Reads the map; the tileset image is kept when the new map names the same one, unless
     * newTiles asks for it to be read again.
     */
    void load(String path, boolean newTiles) {
        // Empty lines, such as one after a trailing newline, are dropped so they never become
        // rows.
        Vector lines = new Vector();
        String[] all = Game.split(Game.read(path), '\n');
        for (int i = 0; i < all.length; i++) {
            if (all[i].length() > 0) {
                lines.addElement(all[i]);
            }
        }
        // The head needs at least four fields. Walls and upper may be left out and then match no
        // tile.
        String[] head = Game.split((String) lines.elementAt(0), ' ');
        tileWidth = Integer.parseInt(head[1]);
        tileHeight = Integer.parseInt(head[2]);
        legend = head[3];
        walls = head.length > 4 ? head[4] : "";
        upper = head.length > 5 ? head[5] : "";
        // Every non-empty line after the head is one row.
        rows = lines.size() - 1;
        columns = 0;
        for (int r = 0; r < rows; r++) {
            // The widest row sets the map's width.
            columns = Math.max(columns, ((String) lines.elementAt(r + 1)).length());
        }
        tiles = new char[rows][columns];
        for (int r = 0; r < rows; r++) {
            String line = (String) lines.elementAt(r + 1);
            for (int c = 0; c < columns; c++) {
                // Shorter rows are padded with the legend's first character.
                tiles[r][c] = c < line.length() ? line.charAt(c) : legend.charAt(0);
            }
        }
        pixelWidth = columns * tileWidth;
        pixelHeight = rows * tileHeight;
        shakeTime = 0;
        // A map naming the same tileset keeps the image already read.
        if (newTiles || tileset == null || !head[0].equals(tilesetName)) {
            tilesetName = head[0];
            tileset = GameCanvas.loadImage(tilesetName, 2, null);
        }
    }

    /**
     * The map's point (x, y) is drawn at the screen's top left.
     */
    void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    void drawBelow(Graphics g, int x, int y) {
        draw(g, x, y, false);
    }

    void drawAbove(Graphics g, int x, int y) {
        draw(g, x, y, true);
    }

    // While shakeTime runs the whole map jumps two pixels back and forth.
    void draw(Graphics g, int x, int y, boolean above) {
        // Only x shakes: +2 on even shakeTime, -2 on odd. Nothing here counts shakeTime down.
        int shake = shakeTime > 0 ? ((shakeTime & 1) == 0 ? 2 : -2) : 0;
        int left = x - offsetX + shake;
        int top = y - offsetY;
        // Only tiles in view are drawn. With offsetX 50 and tileWidth 16, drawing starts at column
        // 3.
        int firstColumn = Math.max(0, offsetX / tileWidth);
        int firstRow = Math.max(0, offsetY / tileHeight);
        // Includes the partly visible tile at the right edge. With offsetX 50, viewWidth 176 and
        // tileWidth 16, the last column is 14.
        int lastColumn = Math.min(columns - 1, (offsetX + viewWidth) / tileWidth);
        int lastRow = Math.min(rows - 1, (offsetY + viewHeight) / tileHeight);
        g.setClip(0, 0, viewWidth, viewHeight);
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                char tile = tiles[r][c];
                boolean isUpper = upper.indexOf(tile) >= 0;
                if (above && !isUpper) {
                    continue;
                }
                // In the below pass an upper tile is replaced by the legend's first cell, so
                // ground shows under it. The above pass then draws the tile itself.
                int cell = legend.indexOf(isUpper && !above ? legend.charAt(0) : tile);
                // The tileset is one row of cells. A character not in the legend, or a cell past
                // the image's edge, is skipped.
                if (cell < 0 || (cell + 1) * tileWidth > tileset.getWidth() || tileHeight > tileset.getHeight()) {
                    continue;
                }
                g.drawRegion(tileset, cell * tileWidth, 0, tileWidth, tileHeight, 0, left + c * tileWidth, top + r * tileHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    boolean isPassable(int col, int row) {
        // Anything outside the map counts as blocked.
        return col >= 0 && row >= 0 && col < columns && row < rows && walls.indexOf(tiles[row][col]) < 0;
    }

    boolean isFree(int x, int y) {
        // Negative pixels are refused before dividing, since -1 / 16 is 0 in Java and would land
        // in the first tile.
        return x >= 0 && y >= 0 && isPassable(x / tileWidth, y / tileHeight);
    }
}
