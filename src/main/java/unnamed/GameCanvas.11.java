package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public static int frameCounter;
    int delay = 200;
    public int countdown = 47;
    boolean triggered = false;
    int frame = 0;
    static byte curState;
    public static byte gameState = -1;
    int tick = 0;
    Image db;
    Image gamelogoImage;
    static boolean skipIntro = false; // 为 true 时声音提示界面不画背景
    Image dd;
    int[] arr_move_x = new int[]{35, 88, 140};
    Image pauseImage = null;
    Image[] digitImages;
    Image cursorImage = null;
    Image hudImage = null;
    public static boolean frameLoopRunning = true;
    public static int selectedIndex2 = 0;
    long lastTime = 0L;
    int[] actionCodes = new int[]{18, 15, -2, 0};
    int counter = 0;
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    static final int fontHeight2 = smallFont.getHeight();
    public static SoundPlayer musicPlayer;
    static byte gameState2;
    static int cursor;
    static int frameCount;
    static int barLength = 50;
    boolean blocked;
    int coinCount;
    int cursorY;
    static String[] itemDescs; // 物品说明
    static int highlightColor = 0xFF9126; // 高亮字符颜色
    static int shadowColor = 0; // 影子字符颜色
    static int[][] heroStats = new int[4][11]; // 4个角色的状态
    byte heroIndex;
    static int[] itemCounts2; // 物品数量
    Grid battleScreen;
    public static Image borderImage = loadImage("border", 5, null); // 边框图片
    static Vector heroes = new Vector();
    static Image goldSheet;
    static int panelX = 18;
    static int panelY = 40;
    static int panelHeight = 238;
    static Menu blankMenuA;
    static Menu blankMenuB;
    /** 菜单选项的说明 */
    static Popup infoBox;
    static int mainMenuIndex = 0;
    static boolean menuOpen = false;
    static boolean bagOpen = false;
    static boolean firstFrame = true; // 是否选中主线任务
    int selectedSkill; // 选中的技能
    int pageIndex; // 当前页
    Image armIcon;
    String[] menuLabels; // 菜单按钮文字
    public static String[] filteredDescs;
    public static String[] filteredNames;

    public void paintSkillPanel(Graphics g) {
        // heroIndex indexes the heroes vector, while skillSlots and heroStats are indexed by the
        // member's id, which need not equal its position.
        int pos = ((PartyMember) heroes.elementAt(heroIndex)).id;
        drawBorderBox(g, 37, 144, 164, 92);
        g.setClip(0, 0, 240, 320);
        g.setColor(252, 153, 0);
        g.fillRect(121, 149, 5, 82);
        g.setColor(86, 18, 8);
        g.drawLine(123, 149, 123, 230);
        g.setColor(15592619);
        for (int i = 0; i < 4; i++) {
            // Each page shows 4 skill slots, so slot index is row plus pageIndex times 4. A
            // negative id marks the end of the list, and the loop stops there instead of skipping.
            byte skillId = battleScreen.skillSlots[pos][i + pageIndex * 4];
            if (skillId < 0) {
                break;
            }
            Drawer.drawText(g, SkillText.names[skillId], 42, 150 + i * 20, highlightColor, 0);
        }
        if (menuOpen) {
            //显示光标
            g.setColor(15592619);
            for (int i = 0; i < 4; i++) {
                byte skillId = battleScreen.skillSlots[pos][i + pageIndex * 4];
                if (skillId < 0) {
                    break;
                }
                // selectedSkill is an absolute slot index across pages, so it is compared with the
                // page offset included. The highlighted skill's description is loaded into infoBox
                // here, before the box is laid out and painted below.
                if (selectedSkill == i + pageIndex * 4) {
                    Drawer.drawText(g, SkillText.names[skillId], 42, 150 + i * 20, 15592619, shadowColor);
                    infoBox.setText(SkillText.descriptions[skillId], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                }
            }
            g.setColor(255, 236, 151);
            // Reuses the text just set with this panel's own box size, then rewraps it to width 55
            // before painting.
            infoBox.setText(infoBox.text, 55, 80, smallFont.getHeight(), 1, smallFont);
            infoBox.layout();
            infoBox.lines = wrapText(infoBox.text, 55);
            infoBox.paint(g, 130, 150, 15592619, 0, false);
        } else {
            blankMenuA.active = false;
        }
    }


    public void paintMenuButtons(Graphics g) {
        // Draw the 6 menu button frames
        for (int i = 0; i < 6; i++) {
            drawBorderBox(g, 57, 60 + i * 30, 125, 28);
        }

        // Reset clip to full screen
        g.setClip(0, 0, 240, 320);

        // Draw menu labels
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        for (int i = 0; i < 6; i++) {
            Drawer.drawText(g, menuLabels[i], panelX + 62, panelY + 25 + i * 30, 12139289, 0);
        }

        // Highlight selected menu item
        if (menuOpen) {
            Drawer.drawText(g, menuLabels[mainMenuIndex], panelX + 62, panelY + 25 + mainMenuIndex * 30, 16772247, 0);
        }
    }

    public void paintStatus(Graphics g) {
        int iconSize = 16;
        int gap = 16;
        int startXBottom = 57;
        int startYBottom = panelY + panelHeight - 100 - 14;
        int startY = 136;
        // The icon sheet is a grid of 16-pixel cells, so colCount is how many icons fit in one
        // row.
        int colCount = armIcon.getWidth() / iconSize;

        drawBorderBox(g, 47, 60, 145, 65);
        drawBorderBox(g, 47, 127, 145, 110);

        // Enable/disable the item list depending on whether the menu is open
        if (menuOpen) {
            blankMenuA.active = true;
        } else {
            blankMenuA.active = false;
        }

        // Draw item icons and amounts
        byte[] equippedItems = findSpecialItems();
        for (int i = 0; i < 5; i++) {
            // Draws at most 5 rows starting at the list's first visible entry, and stops past the
            // end of the item array.
            if (equippedItems != null && blankMenuA.firstVisible + i <= equippedItems.length - 1) {
                // Icon cells are offset by one, so item n is drawn from cell n+1. With 8 columns,
                // item 9 comes from cell 10, column 2 of row 1.
                drawClippedImage(g, armIcon, startXBottom, startY + i * 18,
                        ((equippedItems[blankMenuA.firstVisible + i] + 1) % colCount) * iconSize,
                        ((equippedItems[blankMenuA.firstVisible + i] + 1) / colCount) * iconSize,
                        iconSize, iconSize);

                // Draw item amount using goldSheet digits
                int amountLen = itemCounts2[equippedItems[blankMenuA.firstVisible + i]];
                drawSmallNumber(g, goldSheet,
                        itemCounts2[equippedItems[blankMenuA.firstVisible + i]],
                        100 + 50 + (amountLen < 10 ? goldSheet.getWidth() / 10 : 0),
                        140 + 18 * i, 3);

                if (equippedItems[blankMenuA.firstVisible + i] < 47) {
                    g.fillRect(panelX + 15, panelY + 3 + 80 + 8 + 17 * i, 20, 20);
                }
            }
        }

        // Configure and draw the item list
        blankMenuA.scrollable = true;
        blankMenuA.refresh();
        if (equippedItems != null) {
            // Visible rows are capped at 5 to match the icon rows drawn above. With no items the
            // previous value is left unchanged.
            blankMenuA.visibleRows = (equippedItems.length > 5) ? 5 : equippedItems.length;
        }

        blankMenuA.rowHeight = 20;
        blankMenuA.x = 75;
        blankMenuA.y = 40 + 95;
        blankMenuA.spacing = -2;
        blankMenuA.width = 90;
        blankMenuA.paint(g);

        // Show item description when menu is open
        if (equippedItems != null && menuOpen) {
            // blankMenuA.selected is used as an index into equippedItems, so it has to stay within
            // that array.
            infoBox.setText(itemDescs[equippedItems[blankMenuA.selected]], 120, 50, smallFont.getHeight(), 1, smallFont);
            g.setColor(15592619);
            infoBox.layout();
            infoBox.paint(g, 60, 68, 15592619, shadowColor, false);
        }

        // Draw hero selection popup menu if open
        if (bagOpen) {
            drawFrame2(g, 40, 142, 160, 125);
            blankMenuB.active = true;

            // Update heroIndex to selected hero
            heroIndex = (byte) blankMenuB.selected;
            blankMenuB.refresh();
            blankMenuB.visibleRows = 3;

            blankMenuB.x = 75;
            blankMenuB.y = 40 + 107;
            blankMenuB.spacing = -2;
            blankMenuB.width = 90;
            blankMenuB.paint(g);

            int heroId = ((PartyMember) heroes.elementAt(blankMenuB.selected)).id;

            // Display HP/MP for selected hero
            drawOutlinedText(g, "生命：" + heroStats[heroId][0] + "/" + heroStats[heroId][6],
                    panelX + 35, panelY + 100 + 7 + blankMenuB.cursorOffset(),
                    0, 16776960, smallFont);

            drawOutlinedText(g, "魔法：" + heroStats[heroId][1] + "/" + heroStats[heroId][7],
                    panelX + 35, panelY + 100 + 5 + blankMenuB.cursorOffset() + smallFont.getHeight(),
                    0, 16776960, smallFont);
        }
    }

    public void paintQuestPanel(Graphics g) {
        drawBorderBox(g, 34, 65, 84, 30);
        drawBorderBox(g, 120, 65, 84, 30);
        drawBorderBox(g, 34, 97, 170, 140);

        g.setClip(0, 0, 240, 320);

        // 分割线
        g.setColor(252, 153, 0);
        g.fillRect(121, 102, 5, 130);
        g.setColor(86, 18, 8);
        g.drawLine(123, 102, 123, 102 + 130);
        g.setColor(252, 153, 0);
        // 主线/支线按钮
        g.drawString("主线任务", 42, 70, 20);
        g.drawString("支线任务", 124, 70, 20);

        if (menuOpen) {
            g.setColor(255, 236, 151);
            // firstFrame picks between the main and side quest tabs here. When it is true, the
            // brighter label is drawn one pixel right of the base label.
            if (firstFrame) {
                g.drawString("主线任务", 43, 70, 20);
            } else {
                g.drawString("支线任务", 125, 70, 20);
            }
            blankMenuA.active = true;

            if (firstFrame) {
                // A null list shows the "no quests" text instead. Otherwise blankMenuA.selected
                // has to index into the filtered array.
                if (filteredDescs != null) {
                    infoBox.setText(filteredDescs[blankMenuA.selected], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                } else {
                    infoBox.setText("没有任务", 160, 97, smallFont.getHeight(), 1, smallFont);
                }
            } else {
                if (filteredNames != null) {
                    infoBox.setText(filteredNames[blankMenuA.selected], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                } else {
                    infoBox.setText("没有任务", 160, 102, smallFont.getHeight(), 1, smallFont);
                }
            }
            blankMenuA.rowHeight = 20;
            blankMenuA.scrollable = true;
            blankMenuA.refresh();
            blankMenuA.visibleRows = 7;
            blankMenuA.x = 36;
            blankMenuA.y = 105;
            blankMenuA.spacing = -2;
            blankMenuA.width = 80;
            blankMenuA.paint(g);

            // 任务说明
            g.setColor(255, 236, 151);
            // The chosen text is set again with the panel's box size before layout; the size given
            // above is replaced.
            infoBox.setText(infoBox.text, 60, 126, smallFont.getHeight(), 1, smallFont);
            infoBox.layout();
            infoBox.paint(g, 128, 103, 15592619, shadowColor, true);
        } else {
            blankMenuA.active = false;
        }
    }

    /**
     * 处理高度平均不为9的整数修剪边框的方法
     */
    public static void drawFrame2(Graphics g, int x, int y, int width, int height) {
        // 清除框内背景
        if (gameState != 10) {
            g.setClip(x, y, width, height);
            g.setColor(0);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);
        }
        //边框高度余数
        int ch = 0;
        // Each side is built from 9-pixel border slices between the two 15-pixel corners, so 30 is
        // taken off before dividing. Any leftover is drawn as one shorter slice: height 65 gives
        // (65-30)/9 = 3 with 8 left over, so imgH becomes 4 and the last slice is 8 pixels tall.
        int imgH = (height - 30) / 9;
        if (imgH * 9 < height - 30) {//有多余的像素
            ch = height - 30 - (imgH * 9);
            imgH += 1;
        }
        // Same split for the top and bottom edges: width 145 gives (145-30)/9 = 12 with 7 left
        // over, so 13 slices and the last is 7 pixels wide.
        int cw = 0;
        int imgL = (width - 30) / 9;
        if (imgL * 9 < width - 30) {
            cw = width - 30 - (imgL * 9);
            imgL += 1;
        }
        //绘制两个侧边
        for (int i = 0; i < imgH; i++) {
            // Only the final slice is cut short, and only when there is a remainder; otherwise
            // every slice is a full 9 pixels.
            if (i == imgH - 1 && ch > 0) {
                Drawer.drawRegion(g, borderImage, 16, 7, 7, ch, 2, x, y + 15 + (9 * i));
                Drawer.drawRegion(g, borderImage, 16, 7, 7, ch, 0, x + width - 7, y + 15 + (9 * i));
            } else {
                Drawer.drawRegion(g, borderImage, 16, 7, 7, 9, 2, x, y + 15 + (9 * i));
                Drawer.drawRegion(g, borderImage, 16, 7, 7, 9, 0, x + width - 7, y + 15 + (9 * i));
            }
        }
        //绘制上下两边
        for (int i = 0; i < imgL; i++) {
            if (i == imgL - 1 && cw > 0) {
                Drawer.drawRegion(g, borderImage, 16, 0, cw, 7, 0, x + 15 + (9 * i), y);
                Drawer.drawRegion(g, borderImage, 16, 0, cw, 7, 3, x + 15 + (9 * i), y + (height - 7));
            } else {
                Drawer.drawRegion(g, borderImage, 16, 0, 9, 7, 0, x + 15 + (9 * i), y);
                Drawer.drawRegion(g, borderImage, 16, 0, 9, 7, 3, x + 15 + (9 * i), y + (height - 7));
            }
        }
        //绘制四个角
        Drawer.drawRegion(g, borderImage, 0, 0, 15, 15, 0, x, y);//上左
        Drawer.drawRegion(g, borderImage, 0, 0, 15, 15, 6, x, y + height - 15);//下左
        Drawer.drawRegion(g, borderImage, 0, 0, 15, 15, 5, x + width - 15, y);//上右
        Drawer.drawRegion(g, borderImage, 0, 0, 15, 15, 3, x + width - 15, y + height - 15);//下右
    }

    //画背景
    void paintBackground(Graphics g) {
        g.setColor(shadowColor);
        g.fillRect(0, 0, 240, 320);
        if (db != null) {
            g.drawImage(db, (240 - db.getWidth()) / 2, 5, 20);
            g.drawImage(gamelogoImage, (240 - gamelogoImage.getWidth()) / 2, (320 - db.getHeight()) / 2 + 30, 20);
        }
    }

    void leaveScene() {
        // Going back to state 1 restarts the music track chosen by curState. Any other state stops
        // the player and drops it.
        if (gameState2 == 1) {
            if (curState == 0) {
                playMusic(3);
            } else {
                playMusic(1);
            }
        } else {
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
            musicPlayer = null;
        }
        // The state is switched before saveSettings runs, so the settings are saved with state 37
        // already set.
        gameState = 37;
        saveSettings();
    }

    private void loadLogo() {
        // pauseImage is used as the loaded flag, so all the title images are loaded together on
        // the first call only.
        if (pauseImage == null) {
            pauseImage = loadImage("bg", 6, null);
            digitImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                digitImages[i] = loadImage("logo" + i, 6, null);
            }
            cursorImage = loadImage("logo51", 6, null);
            hudImage = loadImage("logo52", 6, null);
        }
    }

    void paintSoundPrompt(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (!skipIntro) {
            paintBackground(g);
        }
        // The prompt image is loaded once and kept in dd. Its height fixes where the text and both
        // buttons sit above the bottom edge.
        if (dd == null) {
            dd = loadImage("soundask", 6, null);
        }

        g.setColor(0xff, 0xff, 0xff);
        g.drawString("是否开启音效", (240 - smallFont.stringWidth("是否开启音效")) >> 1, 320 - dd.getHeight() - 40, 0);
        // The top strip of the image, 5 pixels tall, is tiled every 40 pixels across the full
        // 240-pixel width.
        for (int x = 0; x <= 240; x += 40) {
            Drawer.drawRegion(g, dd, 0, 0, dd.getWidth(), 5, 0, x, 320 - dd.getHeight() - 10);
        }
        int px = 2;
        // The rows below the strip hold two buttons side by side. The left half goes in the
        // bottom-left corner and the right half in the bottom-right corner, each 2 pixels in from
        // the edge.
        Drawer.drawRegion(g, dd, 0, 5, dd.getWidth() >> 1, 22, 0, px, 320 - dd.getHeight());
        Drawer.drawRegion(g, dd, dd.getWidth() >> 1, 5, dd.getWidth() >> 1, 22, 0, 240 - (dd.getWidth() / 2) - px, 320 - dd.getHeight());
    }

    private void paintTitle(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(pauseImage, (240 - pauseImage.getWidth()) >> 1, (320 - pauseImage.getHeight()) >> 1, 0);
        if (!frameLoopRunning) {
            prepareStage();
        }
        int x = 32, y = 55;
        // Rows above 33 are not drawn at all. Each row holds three pairs: an image index, then a y
        // offset or action code.
        for (int i = 0; i < 3 && selectedIndex2 <= 33; i++) {
            if (stageTable[selectedIndex2][i * 2] != -1) {
                int x2 = arr_move_x[i];
                // Images 3 and 4 always use the left and right column positions, whatever slot
                // they appear in.
                if (stageTable[selectedIndex2][i * 2] == 3) {
                    x2 = arr_move_x[0];
                } else if (stageTable[selectedIndex2][i * 2] == 4) {
                    x2 = arr_move_x[2];
                }
                // 图片 5 按第二个值选择不同的绘制方式
                if (stageTable[selectedIndex2][i * 2] == 5) {
                    int[] arr = new int[]{0, -1, -1};
                    if (stageTable[selectedIndex2][(i * 2) + 1] == actionCodes[0]) {
                        g.drawImage(cursorImage, x2 + arr[i] + x, 73 + y, Graphics.HCENTER | Graphics.TOP);
                    } else if (stageTable[selectedIndex2][(i * 2) + 1] == actionCodes[1]) {
                        g.drawImage(digitImages[stageTable[selectedIndex2][i * 2]], x2 + x, 100 + y, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (stageTable[selectedIndex2][(i * 2) + 1] == actionCodes[2]) {
                        g.drawImage(hudImage, x2 + arr[i] + x, 72 + y, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    g.drawImage(digitImages[stageTable[selectedIndex2][i * 2]], x2 + x,
                            stageTable[selectedIndex2][(i * 2) + 1] + 100 + y, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }
}
