package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public static int frameCounter;
    int animFrame = 0xc8;

    int[] frameSequence;
    public static int frameSpeedMs = 40;
    public static int selectedIndex2 = 0;
    int counter = 0;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final int fontHeight2 = smallFont.getHeight();
    static byte menuMode2;
    static int barLength = 50;
    static Image frameImage;
    static String[] itemNames;
    static int highlightColor = 16748838;
    static int textColor = 16777215;
    static int shadowColor = 0;
    static int colorYellow = 16776960;

    static int[][] heroStats = new int[4][11];
    static long[][] heroExp = new long[4][2];
    int gold;
    byte heroIndex;
    int[][] slotPositions;
    static byte[][] equipIds = new byte[4][6];
    byte[] bagItems;
    byte bagPage;
    static int[] itemCounts3;
    static Vector heroes = new Vector();
    static Image menuBorderImage;
    static Image number0Image;
    static Image goldSheet;
    static Image barSheet;
    static Image rowSheet;
    static Image boxSheet;
    static Image expBorderImage;
    static Image buttonSheetLeft;
    static Image buttonSheetRight;
    static Image boyImage;
    static Image pointerImage;
    static Image arrowSheet;
    static Image menuItem0Image;
    static Image menuItem1Image;
    static Image menuBgImage;
    static Image changeRoleImage;
    int[][] barSrcX;
    int[][] barSrcW;
    static Image[] heroImages;

    static int PANEL_X = 26 - 8;
    static int PANEL_Y = 40;
    static int PANEL_W = 211 - 8;
    static int PANEL_H = 238;

    static Menu blankMenuA;
    static TextBox infoBox;
    static boolean menuOpen = false;
    static boolean bagOpen = false;
    static boolean equipMode = false;
    static int equipSlot = 0;
    static int equipAction = 0;
    Image armIcon;

    // Draws the decorated panel frame, tiled from pieces of menuBorderImage.
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        int tileW = 9;
        int tileH = tileW;
        // Splits the height into 9-pixel tiles plus one partial row; e.g. h = 238 gives 26 full
        // tiles, a 4-pixel remainder and tilesV = 27.
        int tilesV = h / tileH;
        int lastRowH = 0;
        if (tilesV * tileH < h) {
            lastRowH = h - tilesV * tileH;
            tilesV++;
        }

        g.setClip(x, y, w, h);
        g.setColor(232, 193, 98);
        int mx = PANEL_X + x + tileW - 20;
        int my = PANEL_Y + y - 34;
        ImageUtil.drawImage(g, menuBgImage, mx, my, 0);
        // Rows 0 and tilesV - 1 are left for the top and bottom edge strips, so only the rows
        // between get side tiles.
        for (int row = 1; row < tilesV - 1; row++) {
            // The short remainder row is drawn one row above the last, so the bottom edge strip
            // stays a full 9 pixels and sits flush with y + h.
            if (row == tilesV - 2 && lastRowH != 0) {
                ImageUtil.drawRegion(g, menuBorderImage, 67, 20, tileW, lastRowH, 0, x, y + tileH * row);
                ImageUtil.drawRegion(g, menuBorderImage, 67, 20, tileW, lastRowH, 2, x + w - tileW, y + tileH * row);
            } else {
                ImageUtil.drawRegion(g, menuBorderImage, 67, 20, tileW, tileH, 0, x, y + tileH * row);
                ImageUtil.drawRegion(g, menuBorderImage, 67, 20, tileW, tileH, 2, x + w - tileW, y + tileH * row);
            }
        }
        // The two 16x58 side ornaments are centred vertically; h below 58 puts them above y and
        // the clip set earlier cuts them.
        ImageUtil.drawRegion(g, menuBorderImage, 0, 0, 16, 58, 2, x - 2, y + ((h - 58) >> 1));
        ImageUtil.drawRegion(g, menuBorderImage, 0, 0, 16, 58, 0, x + w + 2 - 16, y + ((h - 58) >> 1));
        int iconW = 16;
        int leftPiece = 20;
        int rightPiece = 24;
        int centerX = x + (w >> 1);
        int centerW = 120;
        // The centre title band is 120 wide, with 11 pixels of end caps on each side, so 98 pixels
        // are tiled: 10 full 9-pixel tiles and an 8-pixel remainder.
        int midTiles = (centerW - 22) / tileH;
        int lastMidW = 0;
        // Shift binds looser than minus, so this is (w - centerW) / 2, the width of each side run
        // beside the title band; e.g. 203 gives 41.
        int sideW = w - centerW >> 1;
        int lastColW = 0;
        // Each side run becomes whole 9-pixel tiles plus one partial; e.g. 41 gives 4 full tiles,
        // a 5-pixel remainder and sideTiles = 5.
        int sideTiles = sideW / tileW;
        if (sideTiles * tileW < sideW) {
            lastColW = sideW - sideTiles * tileW;
            sideTiles++;
        }
        // Left side run: column 0 takes the corner piece, the last column the partial width, the
        // rest full tiles.
        for (int col = 0; col < sideTiles; col++) {
            if (col == 0) {
                ImageUtil.drawRegion(g, menuBorderImage, 37, 20, tileW, tileH, 0, x, y);
                ImageUtil.drawRegion(g, menuBorderImage, 37, 20, tileW, tileH, 1, x, y + h - tileH);
            } else if (col == sideTiles - 1 && lastColW != 0) {
                ImageUtil.drawRegion(g, menuBorderImage, 57, 20, lastColW, tileH, 0, x + tileW * col, y);
                ImageUtil.drawRegion(g, menuBorderImage, 57, 20, lastColW, tileH, 3, x + tileW * col, y + h - tileH);
            } else {
                ImageUtil.drawRegion(g, menuBorderImage, 57, 20, tileW, tileH, 0, x + tileW * col, y);
                ImageUtil.drawRegion(g, menuBorderImage, 57, 20, tileW, tileH, 3, x + tileW * col, y + h - tileH);
            }
        }
        // Right side run, mirrored: the corner goes in the last column and the partial tile in the
        // one before it, so the run still ends on the corner at the right edge.
        for (int col = 0; col < sideTiles; col++) {
            if (col == sideTiles - 1) {
                ImageUtil.drawRegion(g, menuBorderImage, 37, 20, tileW, tileH, 2, x + w - tileW, y);
                ImageUtil.drawRegion(g, menuBorderImage, 37, 20, tileW, tileH, 3, x + w - tileW, y + h - tileH);
            } else if (col == sideTiles - 2 && lastColW != 0) {
                ImageUtil.drawRegion(g, menuBorderImage, 57, 20, lastColW, tileH, 0, x + w - sideW + tileW * col, y);
                ImageUtil.drawRegion(g, menuBorderImage, 57, 20, lastColW, tileH, 3, x + w - sideW + tileW * col, y + h - tileH);
            } else {
                ImageUtil.drawRegion(g, menuBorderImage, 57, 20, tileW, tileH, 0, x + w - sideW + tileW * col, y);
                ImageUtil.drawRegion(g, menuBorderImage, 57, 20, tileW, tileH, 3, x + w - sideW + tileW * col, y + h - tileH);
            }
        }
        // Compared against the full 120 rather than the 98 tiled, this test passes even when 98
        // divides evenly; lastMidW is then 0 and the extra column draws a full 9-pixel tile.
        if (midTiles * tileH < centerW) {
            lastMidW = centerW - 22 - midTiles * tileH;
            midTiles++;
        }
        for (int col = 0; col < midTiles; col++) {
            if (col == midTiles - 1 && lastMidW != 0) {
                ImageUtil.drawRegion(g, menuBorderImage, 47, 20, lastMidW, iconW, 0, x + sideW + 11 + col * tileH, y + tileH - iconW - 3);
            } else {
                ImageUtil.drawRegion(g, menuBorderImage, 47, 20, 9, iconW, 0, x + sideW + 11 + col * tileH, y + tileH - iconW - 3);
            }
        }
        ImageUtil.drawRegion(g, menuBorderImage, 16, 18, leftPiece, rightPiece, 0, x + sideW, y + tileH - 23);
        ImageUtil.drawRegion(g, menuBorderImage, 16, 18, leftPiece, rightPiece, 2, x + w - sideW - leftPiece, y + tileH - 23);
        // The top title plate is placed relative to the frame, but the bottom one below adds
        // PANEL_X and PANEL_Y again, so the two agree only for frames drawn at the panel origin.
        ImageUtil.drawRegion(g, menuBorderImage, 16, 0, 70, 19, 0, centerX - 70 / 2, y + tileH - 16 - 4);
        for (int col = 0; col < midTiles; col++) {
            if (col == midTiles - 1 && lastMidW != 0) {
                ImageUtil.drawRegion(g, menuBorderImage, 47, 20, lastMidW, iconW, 1, x + sideW + 11 + col * tileH, y + h - tileH + 3);
            } else {
                ImageUtil.drawRegion(g, menuBorderImage, 47, 20, 9, iconW, 1, x + sideW + 11 + col * tileH, y + h - tileH + 3);
            }
        }
        ImageUtil.drawRegion(g, menuBorderImage, 16, 18, leftPiece, rightPiece, 1, x + sideW, y + h - tileH);
        ImageUtil.drawRegion(g, menuBorderImage, 16, 18, leftPiece, rightPiece, 3, x + w - sideW - leftPiece, y + h - tileH);
        ImageUtil.drawRegion(g, menuBorderImage, 16, 0, 70, 19, 0, PANEL_X + centerX - 70 / 2 - 18, PANEL_Y + y + h - tileH - 39);
    }

    private void drawTabBar(Graphics g, int startX, int y) {
        int gap = 4;
        int[] tabX = {26, 54, 80, 108, 0, 134};
        int[] tabW = {28, 26, 28, 26, 26, 26};
        int[] tabIcon = {1, 2, 3, 4, 0, 5};
        for (int i = 0; i < 6; i++) {
            if (i == menuMode2) {
                if (i != 5) {
                    // The selected tab uses a 39-pixel cell of menuItem1Image chosen by tabIcon
                    // and is shifted up by the height difference, so its bottom lines up with the
                    // unselected tabs.
                    ImageUtil.drawRegion(g, menuItem1Image, 39 * tabIcon[i], 0, 39, menuItem1Image.getHeight(), 0, startX + i * (27 + gap) - gap, y + menuItem0Image.getHeight() - menuItem1Image.getHeight());
                } else {
                    // The last tab has no full 39-pixel cell, so its width is whatever remains of
                    // the sheet after 39 * 5 pixels.
                    ImageUtil.drawRegion(g, menuItem1Image, 39 * tabIcon[i], 0, menuItem1Image.getWidth() - 39 * i, menuItem1Image.getHeight(), 0, startX + i * (27 + gap) - gap, y + menuItem0Image.getHeight() - menuItem1Image.getHeight());
                }
            } else if (i < 5) {
                ImageUtil.drawRegion(g, menuItem0Image, tabX[i], 0, tabW[i], menuItem0Image.getHeight(), 0, startX + i * (27 + gap), y);
            } else {
                ImageUtil.drawRegion(g, menuItem0Image, tabX[i], 0, tabW[i], menuItem0Image.getHeight(), 0, startX + i * (27 + gap), y);
            }
        }
    }

    public static void drawBorderBox(Graphics g, int x, int y, int w, int h) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x5c000f);
        // The fill is inset so the three nested 1-pixel outlines drawn next are not covered.
        g.fillRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(highlightColor);
        g.drawRect(x, y, w, h);
        g.setColor(colorYellow);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0xffffff);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }

    void drawPage(Graphics g) {
        drawFrame(g, PANEL_X, PANEL_Y, PANEL_W, PANEL_H);
        drawTabBar(g, 28, 255);
        // Pages 0 to 2 share the hero portrait, level and HP/MP header; pages 3 to 5 draw only
        // their own content.
        if (menuMode2 < 3) {
            int imgIdx = ((HeroEntry) heroes.elementAt(heroIndex)).imageIndex;

            drawBorderBox(g, PANEL_X + 18, PANEL_Y + 18, 64, 76);
            ImageUtil.drawImage(g, heroImages[imgIdx], 40, 63, 0);
            ImageUtil.drawRegion(g, barSheet, barSrcX[imgIdx][0], barSrcX[imgIdx][1], barSrcW[imgIdx][0], barSrcW[imgIdx][1], 0, 112, 55);
            ImageUtil.drawRegion(g, barSheet, 144, 0, 19, barSheet.getHeight(), 0, 160, 55);
            drawSmallNumber(g, number0Image, heroStats[imgIdx][8], 185, 58, 4);

            ImageUtil.drawRegion(g, boxSheet, 0, 0, 31, boxSheet.getHeight(), 0, 104, 72);
            // drawSmallNumber returns the drawn width, which places the arrow and the maximum
            // value right after the current value.
            int xOff = drawSmallNumber(g, number0Image, heroStats[imgIdx][0], 140, 75, 4);
            ImageUtil.drawImage(g, arrowSheet, 140 + xOff, 73, 0);
            drawSmallNumber(g, number0Image, heroStats[imgIdx][6], 140 + xOff + 7, 75, 4);

            ImageUtil.drawRegion(g, boxSheet, 31, 0, 32, boxSheet.getHeight(), 0, 103, 88);
            xOff = drawSmallNumber(g, number0Image, heroStats[imgIdx][1], 140, 91, 4);
            ImageUtil.drawImage(g, arrowSheet, 140 + xOff, 89, 0);
            drawSmallNumber(g, number0Image, heroStats[imgIdx][7], 140 + xOff + 7, 91, 4);

            // The item page (mode 1) leaves out the experience bar, and the skill page (mode 2)
            // leaves out the five stat rows below.
            if (menuMode2 != 1) {
                ImageUtil.drawRegion(g, boxSheet, 63, 0, 31, boxSheet.getHeight(), 0, 135, 104);

                ImageUtil.drawRegion(g, expBorderImage, 0, 0, 14, expBorderImage.getHeight(), 0, 105, 119);
                ImageUtil.drawRegion(g, expBorderImage, 0, 0, 14, expBorderImage.getHeight(), 2, 192, 119);

                int len = 76;
                int srcY = 15;
                // The bar border is stepped in 2-pixel tiles: 76 / 2 = 38 steps with nothing left
                // over, so the remainder branch never runs for this length.
                int steps = len / 2;
                if (steps * 2 < len) {
                    int remainder = len - steps * 2;
                    steps++;
                }

                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0x5c000f);
                g.fillRect(105 + 13, 121, 75, 11);

                for (int i = 0; i < steps; i++) {
                    ImageUtil.drawRegion(g, expBorderImage, 16, srcY, 2, 2, 2, 102 + 15 + 2 * i, 120);
                    ImageUtil.drawRegion(g, expBorderImage, 14, srcY, 2, 2, 2, 102 + 15 + 2 * i, 120 + 13);
                }
                // experience bar filled in proportion to current / needed experience
                int barW = (int) (len * (heroExp[imgIdx][0] * 1000 / heroExp[imgIdx][1]) / 1000);
                g.setColor(45, 197, 240);
                // The clip is exactly the bar track, so a barW above 76 is cut off here rather
                // than spilling over the frame.
                g.setClip(117, 123, 76, 8);
                g.fillRect(117, 123, barW, 8);
            }
            g.setClip(125, 236, 100, 30);
            ImageUtil.drawImage(g, changeRoleImage, 124, 238, 0);

            if (menuMode2 != 2) {
                ImageUtil.drawRegion(g, rowSheet, 0, 0, 27, rowSheet.getHeight(), 0, 35, 140);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][2], 65, 142, 4);
                ImageUtil.drawRegion(g, rowSheet, 27, 0, 27, rowSheet.getHeight(), 0, 35, 160);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][9], 65, 162, 4);
                ImageUtil.drawRegion(g, rowSheet, 54, 0, 27, rowSheet.getHeight(), 0, 35, 180);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][3], 65, 182, 4);
                ImageUtil.drawRegion(g, rowSheet, 81, 0, 27, rowSheet.getHeight(), 0, 35, 200);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][10], 65, 202, 4);
                ImageUtil.drawRegion(g, rowSheet, 108, 0, 26, rowSheet.getHeight(), 0, 35, 220);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][4], 65, 222, 4);
            }
        }
        switch (menuMode2) {
            case 0:
                drawWeaponPage(g);
                break;
            case 1:
                drawItemGrid(g);
                break;
            case 2:
                paintSkillPanel(g);
                break;
            case 3:
                paintStatus(g);
                break;
            case 4:
                paintQuestPanel(g);
                break;
            case 5:
                paintMenuButtons(g);
                break;
            default:
                break;
        }
    }

    public void drawWeaponPage(Graphics g) {
        int imgIdx = ((HeroEntry) heroes.elementAt(heroIndex)).imageIndex;
        drawBorderBox(g, PANEL_X + 84, PANEL_Y + 102, 102, 95);
        // boyImage holds four equal-width figures, one per hero, chosen by imageIndex.
        ImageUtil.drawRegion(g, boyImage, imgIdx * (boyImage.getWidth() >> 2), 0,
                boyImage.getWidth() >> 2, boyImage.getHeight(), 0, PANEL_X + 124, PANEL_Y + 128);
        ImageUtil.drawImage(g, pointerImage, PANEL_X + 117, PANEL_Y + 130, 0);
        ImageUtil.drawImage(g, pointerImage, PANEL_X + 142, PANEL_Y + 130, 5);
        ImageUtil.drawImage(g, pointerImage, PANEL_X + 142, PANEL_Y + 148, 3);
        ImageUtil.drawImage(g, pointerImage, PANEL_X + 117, PANEL_Y + 148, 6);

        drawBorderBox(g, PANEL_X + 92, PANEL_Y + 110, 25, 25);
        drawBorderBox(g, PANEL_X + 152, PANEL_Y + 110, 25, 25);
        drawBorderBox(g, PANEL_X + 92, PANEL_Y + 145, 25, 25);
        drawBorderBox(g, PANEL_X + 152, PANEL_Y + 145, 25, 25);
        ImageUtil.drawImage(g, buttonSheetLeft, 112, 214, 0);
        ImageUtil.drawImage(g, buttonSheetRight, 140, 213, 0);
        drawSmallNumber(g, goldSheet, gold, 155, 215, 5);
        g.setClip(0, 0, 240, 320);
        int imgSize = 16;
        int slotSize = 16;
        int slotStep = slotSize;
        // Item and equipment ids index a 16-pixel icon grid in armIcon: id % perLine is the column
        // and id / perLine is the row; e.g. with 8 per line, id 13 is column 5, row 1.
        int arm_per_line = armIcon.getWidth() / slotSize;
        // slotPositions is recomputed on every draw because drawItemGrid writes different
        // coordinates into the same array.
        slotPositions[0][0] = PANEL_X + 96;
        slotPositions[0][1] = PANEL_Y + 114;
        slotPositions[1][0] = PANEL_X + 156;
        slotPositions[1][1] = PANEL_Y + 114;
        slotPositions[2][0] = PANEL_X + 96;
        slotPositions[2][1] = PANEL_Y + 149;
        slotPositions[3][0] = PANEL_X + 156;
        slotPositions[3][1] = PANEL_Y + 149;
        for (int i = 0; i < 4; i++) {
            // A negative equipment id means the slot is empty, so no icon is drawn there.
            if (equipIds[imgIdx][i] >= 0) {
                drawClippedImage(g, armIcon, slotPositions[i][0], slotPositions[i][1],
                        slotStep * (equipIds[imgIdx][i] % arm_per_line),
                        slotSize * (equipIds[imgIdx][i] / arm_per_line), imgSize, imgSize);
            }
        }
    }

// ── drawItemGrid ──────────────────────────────────────────────────────────────
    private void drawItemGrid(Graphics g) {
        int imgIdx = ((HeroEntry) heroes.elementAt(heroIndex)).imageIndex;
        drawBorderBox(g, 104, 110, 102, 125);
        int gap = 4;
        int slotSize = 16;
        int slotStep = 16;
        int arm_per_line = armIcon.getWidth() / slotSize;

        slotPositions[0][0] = 113;
        slotPositions[0][1] = 119;
        slotPositions[1][0] = 113 + 23;
        slotPositions[1][1] = 119;
        slotPositions[2][0] = 113 + 46;
        slotPositions[2][1] = 119;
        slotPositions[3][0] = 113 + 69;
        slotPositions[3][1] = 119;
        for (int i = 0; i < 4; i++) {
            drawTiledFrame(g, frameImage,
                    slotPositions[i][0] - (gap >> 1),
                    slotPositions[i][1] - (gap >> 1),
                    slotSize + gap, slotSize + gap, false);
            // Only on the item page does the cursor box frame the equipment slot picked by
            // equipSlot.
            if (menuMode2 == 1 && equipSlot == i) {
                drawBorderBox(g, slotPositions[i][0] - 3, slotPositions[i][1] - 4, 23, 25);
            }
            if (equipIds[imgIdx][i] >= 0) {
                drawClippedImage(g, armIcon, slotPositions[i][0], slotPositions[i][1],
                        slotStep * (equipIds[imgIdx][i] % arm_per_line),
                        slotStep * (equipIds[imgIdx][i] / arm_per_line), slotSize, slotSize);
            }
        }

        if (!menuOpen) {
            int itemSize = 16;
            int gridX = 106;
            int gridY = 152;
            int arm_per_line2 = armIcon.getWidth() / itemSize;
            for (int row = 0; row < 4; row++) {
                // Each of the four rows is refetched with getMatchingItems, so bagItems ends up
                // holding the last row's result after this loop.
                bagItems = getMatchingItems(row);
                for (int col = 0; col < 5; col++) {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(highlightColor);
                    g.drawRect(106 + col * 20, 151 + row * 20, 17, 17);
                    if (bagItems != null) {
                        // At most five items per row are shown; extra entries in bagItems are
                        // never drawn, and columns without an item get the empty-slot icon from
                        // sheet offset (0x40, 0x60).
                        if (bagPage < 4) {
                            if (col < bagItems.length) {
                                drawClippedImage(g, armIcon, gridX + 1 + col * (itemSize + 4), gridY + row * 20,
                                        itemSize * (bagItems[col] % arm_per_line2),
                                        itemSize * (bagItems[col] / arm_per_line2), itemSize, itemSize);
                            } else {
                                drawClippedImage(g, armIcon, gridX + 1 + col * (itemSize + 4), gridY + row * 20,
                                        0x40, 0x60, itemSize, itemSize);
                            }
                        }
                    } else {
                        drawClippedImage(g, armIcon, gridX + 1 + col * (itemSize + 4), gridY + row * 20,
                                0x40, 0x60, itemSize, itemSize);
                    }
                }
            }
        } else {
            // With the info box open, the grid is replaced by a single row of bag slots plus the
            // detail text.
            drawDetailPanel(g, 20);
        }
    }

    void drawDetailPanel(Graphics g, int iconSize) {
        int itemSize = 16;
        int iconX = 106;
        int iconY = 152;
        int arm_per_line = armIcon.getWidth() / itemSize;
        for (int col = 0; col < 5; col++) {
            g.setClip(0, 0, 240, 320);
            g.setColor(highlightColor);
            if (bagOpen) {
                g.drawRect(106 + col * 20, 151, 17, 17);
                // blankMenuA.selectedIndex doubles as the bag column cursor.
                if (blankMenuA.selectedIndex == col) {
                    drawBorderBox(g, 104 + col * 20, 148, 22, 24);
                }
                if (bagItems != null) {
                    if (bagPage < 4) {
                        if (col < bagItems.length) {
                            drawClippedImage(g, armIcon, iconX + 1 + col * (itemSize + 4), iconY,
                                    itemSize * (bagItems[col] % arm_per_line),
                                    itemSize * (bagItems[col] / arm_per_line), itemSize, itemSize);
                        } else {
                            drawClippedImage(g, armIcon, iconX + 1 + col * (itemSize + 4), iconY,
                                    0x40, 0x60, itemSize, itemSize);
                        }
                    }
                } else {
                    drawClippedImage(g, armIcon, iconX + 1 + col * (itemSize + 4), iconY,
                            0x40, 0x60, itemSize, itemSize);
                }
            }
        }
        if (!bagOpen) {
            String typeName = "";
            String equipName = "";
            int imgIdx = ((HeroEntry) heroes.elementAt(heroIndex)).imageIndex;
            switch (equipSlot) {
                case 0:
                    typeName = "\u6b66\u5668"; // 武器
                    break;
                case 1:
                    typeName = "\u76d4\u7532"; // 盔甲
                    break;
                case 2:
                    typeName = "\u9970\u54c1"; // 饰品
                    break;
                case 3:
                    typeName = "\u9774\u5b50"; // 靴子
                    break;
            }
            // -1 marks an empty slot; any other value is used directly as an index into itemNames.
            if (equipIds[imgIdx][equipSlot] != -1) {
                equipName = itemNames[equipIds[imgIdx][equipSlot]];
            }
            g.setClip(107, 140, 100, 50);
            g.drawString("\u7c7b\u578b:" + typeName, 107, 140 + 2, 20); // 类型:
            if (!equipName.equals("")) {
                g.drawString(equipName, 107, 140 + 20, 20);
            }
        }
        if (bagOpen) {
            g.setClip(110, 170, 80, 30);
            if (bagItems != null) {
                // The count looks up the selected column's item id; this assumes selectedIndex is
                // within bagItems.
                g.drawString("\u6570\u91cf:" + itemCounts3[bagItems[blankMenuA.selectedIndex]], 110, 170, 20); // 数量:
            }
        }
        if (equipMode) {
            int px = 104 + equipSlot * 20;
            int py = 88;
            int pw = 60;
            int ph = 90;
            String[] actions;
            // Equip is offered only when the bag row has items; without them, just unequip and
            // cancel are listed, so equipAction must stay below actions.length.
            if (bagItems != null) {
                actions = new String[]{"\u5378\u4e0b", "\u88c5\u5907", "\u53d6\u6d88"}; // 卸下, 装备, 取消
            } else {
                actions = new String[]{"\u5378\u4e0b", "\u53d6\u6d88"}; // 卸下, 取消
            }
            drawFrame2(g, px, py, pw, ph);
            g.setClip(px, py, pw, ph);
            for (int i = 0; i < actions.length; i++) {
                if (equipAction == i) {
                    g.setColor(textColor);
                    // The outline is drawn one pixel outside the 20-pixel button so the selected
                    // entry stands out from the fill drawn over it next.
                    g.drawRect(px + 10 - 1, py + 12 + 22 * i - 1, pw - 19, 21);
                }
                g.setColor(highlightColor);
                g.fillRect(px + 10, py + 12 + 22 * i, pw - 20, 20);
                g.setColor(shadowColor);
                g.drawString(actions[i], px + 10, py + 12 + 22 * i + 1, 20);
            }
        }
        
        if(menuOpen){
            g.setColor(0xffffff);
            // The info text is laid out again on every paint, before refresh and draw, so a change
            // to infoBox.text shows without any separate update step.
            infoBox.layout(infoBox.text, 75, 40, smallFont.getHeight(), 1, smallFont, false);
            infoBox.refresh();
            infoBox.draw(g, PANEL_X + 16 + 78, PANEL_Y  + 108  + 40, 15592619, shadowColor, true);
        }
    }
}
