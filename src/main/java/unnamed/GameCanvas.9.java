package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static int frameCounter;
    public Image bufferImage = null;
    public Image backImage = null;
    boolean active = false;
    int[] frameIndexes;
    boolean alive = false;
    public static byte gameState = -1;
    int tick = 0;
    static boolean flashing = false;
    static boolean debugMode = false;
    static boolean skipIntro = false;
    long lastTime = 0;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    static final int fontHeight2 = smallFont.getHeight();
    static byte menuMode2 = 0;
    static int cursor = 0;
    static int frameCount = 0;
    static int barLength = 50;
    int mapOffsetX = 0;
    int posY = 0;
    int elapsedTime = 0;
    int height = 0;
    int maxHits = 0;
    boolean battleOver = false;
    int coinCount = 0;
    String[] messages = null;
    private boolean dirty;
    static Image cornerImage = null;
    TileMap tileMap = null;
    static Actor player = null;
    static Vector activeEffects = new Vector();
    static Random random = new Random();
    static String[] itemNames;
    static String[] itemDescs;
    static int[][] heroStats = new int[4][11];
    byte heroIndex = 0;
    static byte[][] equipIds = new byte[4][6];
    byte[] bagItems = null;
    static int[] itemCounts3;
    Game game = null;
    Grid battleScreen = null;
    static Vector heroes = new Vector();
    static String[] characterNames = {"菲碧", "布莱特", "修恩", "莉莉奥"};
    static int panelY = 40;
    static Menu blankMenuA = null;
    static Menu blankMenuB = null;
    static Popup infoBox = null;
    static int mainMenuIndex = 0;
    static boolean menuOpen = false;
    static boolean bagOpen = false;
    static boolean equipMode = false;
    static boolean firstFrame = true;
    static int equipSlot = 0;
    static int equipAction = 0;
    int selectedSkill = 0;
    int pageIndex = 0;
    public static String[] missionTitles;
    public static String[] missionTexts;
    public static String[] filteredDescs;
    public static String[] mission2Titles;
    public static String[] mission2Texts;
    public static String[] filteredNames = null;
    public static int[] flags;
    public static int[] counters;
    public static int bgIndex = 0;
    public static Popup tipBox = null;
    public Scene animSprite = null;

    void handleInput() {
        if (!menuOpen) {
            if (isLeftPressed()) {
                // Tabs wrap around 0..5, so left from tab 0 lands on tab 5.
                menuMode2 = (byte) (menuMode2 == 0 ? 5 : menuMode2 - 1);
                refreshMenu();
            } else if (isSkipPressed()) {
                menuMode2 = (byte) (menuMode2 == 5 ? 0 : menuMode2 + 1);
                refreshMenu();
            } else if (isMenuPressed() && menuMode2 != 0) {
                menuOpen = true;
                refreshMenu();
            } else if (isFirePressed()) {
                releaseImages();
                gameState = (byte) 18;
                // toggle each effect's timestamp between start time and elapsed time
                for (int i = 0; i < activeEffects.size(); i++) {
                    Actor tank = (Actor) activeEffects.elementAt(i);
                    // The same subtraction turns a start time into an elapsed time and back, so it
                    // must run exactly once per pause and once per resume; a second run would
                    // restore the wrong clock.
                    tank.startTime = System.currentTimeMillis() - tank.startTime;
                }
            }
            switch (menuMode2) {
                case 0:
                case 1:
                case 2:
                    // Tabs 0 to 2 let key 11 cycle through the party, wrapping back to the first
                    // hero after the last one in the heroes vector.
                    if (Battle.isKeyPressed(11, true)) {
                        this.heroIndex = (byte) (this.heroIndex + 1);
                        if (this.heroIndex == heroes.size()) {
                            this.heroIndex = (byte) 0;
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        // The back key unwinds one level at a time: equip action choice, then the bag list, then
        // the whole tab.
        if (isFirePressed()) {
            mainMenuIndex = 0;
            if (bagOpen) {
                if (equipMode) {
                    equipMode = false;
                } else {
                    bagOpen = false;
                }
            } else {
                menuOpen = false;
            }
        }
        switch (menuMode2) {
            case 1:
                if (!bagOpen) {
                    if (isLeftPressed()) {
                        // Equipment slots cycle over 0..3 here, even though equipIds rows hold 6
                        // entries.
                        equipSlot = equipSlot < 1 ? 3 : equipSlot - 1;
                        refreshMenu();
                    }
                    if (isSkipPressed()) {
                        equipSlot = equipSlot > 2 ? 0 : equipSlot + 1;
                        refreshMenu();
                    }
                    if (isMenuPressed()) {
                        bagOpen = true;
                        refreshMenu();
                        return;
                    }
                    return;
                }
                if (equipMode) {
                    if (isUpPressed()) {
                        // Equip actions cycle over 0..2: 0 removes, 1 equips the selected bag
                        // item, 2 cancels.
                        equipAction = equipAction < 1 ? 2 : equipAction - 1;
                    }
                    if (isDownPressed()) {
                        equipAction = equipAction > 1 ? 0 : equipAction + 1;
                    }
                    if (isMenuPressed()) {
                        equipMode = false;
                        int heroID = ((HeroEntry) heroes.elementAt(this.heroIndex)).characterIndex;
                        switch (equipAction) {
                            case 0:
                                // -1 marks an empty slot. Its bonus must be taken off before the
                                // slot is cleared, or the stats would keep the old item's bonus.
                                if (equipIds[heroID][equipSlot] != -1) {
                                    applyStatBonus(heroID, equipIds[heroID][equipSlot], -1);
                                    equipIds[heroID][equipSlot] = -1;
                                    break;
                                } else {
                                    this.game.showMessage("无装备可卸下", 0, true, false);
                                    break;
                                }
                            case 1:
                                if (this.bagItems != null) {
                                    // Stat 8 of the hero is compared with item stat 6; if the
                                    // hero's value is lower, the item cannot be equipped.
                                    if (heroStats[heroID][8] >= getItemStat(this.bagItems[blankMenuA.selectedIndex], 6)) {
                                        if (equipIds[heroID][equipSlot] != -1) {
                                            applyStatBonus(heroID, equipIds[heroID][equipSlot], -1);
                                            equipIds[heroID][equipSlot] = -1;
                                        }
                                        applyStatBonus(heroID, equipIds[heroID][equipSlot], blankMenuA.selectedIndex);
                                        equipIds[heroID][equipSlot] = this.bagItems[blankMenuA.selectedIndex];
                                        // The new item's bonus is added only after its id is
                                        // stored, so each equipped id has its bonus counted once.
                                        applyStatBonus(heroID, this.bagItems[blankMenuA.selectedIndex], 1);
                                        break;
                                    } else {
                                        this.game.showMessage("等级不足无法装备", 0, true, false);
                                        break;
                                    }
                                } else {
                                    equipMode = false;
                                    break;
                                }
                            case 2:
                                equipMode = false;
                                break;
                        }
                        // The list is rebuilt after each change because equipping or removing
                        // alters which items match the slot.
                        this.bagItems = getMatchingItems(equipSlot);
                        if (this.bagItems != null) {
                            String[] cells = new String[this.bagItems.length + 1];
                            // Cell 0 is always the remove entry, so bag item i is shown in cell i
                            // + 1. Example: two matching items give three cells.
                            for (int i2 = 0; i2 < cells.length - 1; i2++) {
                                if (i2 == 0) {
                                    cells[0] = "卸下装备";
                                }
                                cells[i2 + 1] = new StringBuffer().append(itemNames[this.bagItems[i2]]).append("*").append(itemCounts3[this.bagItems[i2]]).toString();
                            }
                            blankMenuA.show(null, cells, 24, 22, 4, 1, 75, 2);
                            return;
                        }
                        String[] cells2 = new String[1];
                        cells2[0] = "卸下装备";
                        blankMenuA.show(null, cells2, 24, 22, 4, 1, 75, 2);
                        return;
                    }
                    return;
                }
                blankMenuA.reset();
                refreshMenu();
                if (isMenuPressed()) {
                    equipMode = true;
                    equipAction = 0;
                    return;
                }
                return;
            case 2:
                // Skills are paged four per page, and the index runs from 0 to skillCounts
                // inclusive, so there is one more entry than the count.
                int heroID2 = ((HeroEntry) heroes.elementAt(this.heroIndex)).characterIndex;
                if (isUpPressed()) {
                    if (this.selectedSkill == 0) {
                        // Moving up from the first entry wraps to the last one, so the page jumps
                        // to skillCounts / 4. Example: a count of 9 gives page 2.
                        this.pageIndex = battleScreen.skillCounts[heroID2] / 4;
                    } else if (this.selectedSkill % 4 == 0 && this.pageIndex >= 0) {
                        this.pageIndex--;
                    }
                    this.selectedSkill--;
                    this.selectedSkill = this.selectedSkill < 0 ? (int) battleScreen.skillCounts[heroID2] : this.selectedSkill;
                    refreshMenu();
                    return;
                }
                if (isDownPressed()) {
                    if (this.selectedSkill == battleScreen.skillCounts[heroID2]) {
                        this.pageIndex = 0;
                    } else if ((this.selectedSkill + 1) % 4 == 0) {
                        this.pageIndex++;
                    }
                    this.selectedSkill++;
                    this.selectedSkill = this.selectedSkill > battleScreen.skillCounts[heroID2] ? 0 : this.selectedSkill;
                    refreshMenu();
                    return;
                }
                return;
            case 3:
                if (!bagOpen) {
                    blankMenuA.update();
                    if (isMenuPressed()) {
                        bagOpen = true;
                        // The target list follows party order, and heroIndex chooses the hero who
                        // receives the item.
                        String[] slots = new String[heroes.size()];
                        for (int i3 = 0; i3 < heroes.size(); i3++) {
                            slots[i3] = characterNames[((HeroEntry) heroes.elementAt(i3)).characterIndex];
                        }
                        blankMenuB.show(null, slots, 5, 5, 1, 1, 5, 50);
                        return;
                    }
                    return;
                }
                blankMenuB.update();
                if (isMenuPressed()) {
                    int heroID3 = ((HeroEntry) heroes.elementAt(this.heroIndex)).characterIndex;
                    byte[] specials = findSpecialItems();
                    // If no usable items are found, only a message is shown and the bag stays
                    // open.
                    if (specials == null) {
                        this.game.showMessage("穷人，包里没有道具可以吃了。", 0, true, false);
                        return;
                    }
                    // The selected index into blankMenuA must still line up with the current
                    // findSpecialItems result.
                    byte item = specials[blankMenuA.selectedIndex];
                    applyItemEffect(heroID3, item);
                    bagOpen = false;
                    refreshMenu();
                    this.game.showMessage(new StringBuffer().append(characterNames[heroID3]).append("使用了").append(itemNames[item]).toString(), 0, true, false);
                    return;
                }
                return;
            case 4:
                if (isLeftPressed()) {
                    // Left shows the mission list filtered by flags, and right shows the list
                    // filtered by counters.
                    firstFrame = true;
                    refreshMenu();
                } else if (isSkipPressed()) {
                    firstFrame = false;
                    refreshMenu();
                }
                blankMenuA.update();
                return;
            case 5:
                if (isUpPressed()) {
                    mainMenuIndex = mainMenuIndex == 0 ? 5 : mainMenuIndex - 1;
                    return;
                }
                if (isDownPressed()) {
                    mainMenuIndex = mainMenuIndex == 5 ? 0 : mainMenuIndex + 1;
                    return;
                }
                if (isMenuPressed()) {
                    switch (mainMenuIndex) {
                        case 0:
                            releaseImages();
                            gameState = (byte) 18;
                            // This does the same pause toggle as the fire key, so leaving through
                            // this entry also turns effect start times into elapsed times.
                            for (int i4 = 0; i4 < activeEffects.size(); i4++) {
                                Actor tank2 = (Actor) activeEffects.elementAt(i4);
                                tank2.startTime = System.currentTimeMillis() - tank2.startTime;
                            }
                            break;
                        case 1:
                            showLoadMenu();
                            return;
                        case 2:
                            showSlotMenu();
                            // Effect timestamps are toggled after the slot menu opens, so their
                            // clocks are held while it is shown.
                            for (int i5 = 0; i5 < activeEffects.size(); i5++) {
                                Actor tank3 = (Actor) activeEffects.elementAt(i5);
                                tank3.startTime = System.currentTimeMillis() - tank3.startTime;
                            }
                            return;
                        case 3:
                            showIntro();
                            return;
                        case 4:
                            // Entry 4 resets the intro scroller state before entering state 4,
                            // with the text wrapped at 145 pixels.
                            this.messages = wrapText(introTexts[0], 145);
                            this.mapOffsetX = 0;
                            this.battleOver = false;
                            this.coinCount = 0;
                            gameState = (byte) 4;
                            this.dirty = false;
                            return;
                        case 5:
                            gameState = (byte) 39;
                            return;
                        default:
                            return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static void createTipBox() {
        // The remainder of nextInt can be negative, so abs is taken to keep the index in
        // 0..hintTexts.length-1.
        bgIndex = Math.abs(random.nextInt() % hintTexts.length);
        tipBox = null;
        tipBox = new Popup(hintTexts[bgIndex], 200, 150, smallFont.getHeight(), 1, smallFont);
    }

    void refreshMenu() {
        switch (menuMode2) {
            case 1:
                if (!bagOpen) {
                    int heroID2 = ((HeroEntry) heroes.elementAt(this.heroIndex)).characterIndex;
                    if (equipIds[heroID2][equipSlot] != -1) {
                        // The info box shows the description of the equipped item, or a blank when
                        // the slot is empty.
                        infoBox.show(itemDescs[equipIds[heroID2][equipSlot]], 70, 50, smallFont.getHeight(), 1, smallFont);
                    } else {
                        infoBox.show(" ", 70, 50, smallFont.getHeight(), 1, smallFont);
                    }
                    this.bagItems = getMatchingItems(equipSlot);
                    if (this.bagItems != null) {
                        String[] cells = new String[this.bagItems.length + 1];
                        for (int i = 0; i < cells.length - 1; i++) {
                            if (i == 0) {
                                cells[0] = "卸下装备";
                            }
                            cells[i + 1] = new StringBuffer().append(itemNames[this.bagItems[i]]).append("*").append(itemCounts3[this.bagItems[i]]).toString();
                        }
                        blankMenuA.show(null, cells, 24, 22, 4, 1, 75, 2);
                    } else {
                        String[] cells2 = new String[1];
                        cells2[0] = "卸下装备";
                        blankMenuA.show(null, cells2, 24, 22, 4, 1, 75, 2);
                    }
                }
                if (bagOpen) {
                    this.bagItems = getMatchingItems(equipSlot);
                    if (this.bagItems != null) {
                        // With the bag open, the box describes the highlighted bag item, so
                        // selectedIndex must be a valid index into bagItems.
                        infoBox.show(itemDescs[this.bagItems[blankMenuA.selectedIndex]], 70, 50, smallFont.getHeight(), 1, smallFont);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                byte[] foods = findSpecialItems();
                if (foods != null) {
                    String[] items = new String[foods.length];
                    for (int i2 = 0; i2 < items.length; i2++) {
                        items[i2] = itemNames[foods[i2]];
                    }
                    blankMenuA.show(null, items, 15, panelY + 102, 4, 1, 78, 2);
                } else {
                    String[] items2 = {"没有道具"};
                    blankMenuA.show(null, items2, 15, panelY + 102, 4, 1, 78, 2);
                }
                infoBox.show("   ", 70, 50, smallFont.getHeight(), 1, smallFont);
                return;
            case 4:
                filteredNames = null;
                if (firstFrame) {
                    int i3 = 0;
                    // This first pass counts the non-zero flags so the arrays can be sized
                    // exactly. Every non-zero entry is counted, but titles below are filled only
                    // for values 1 and 2.
                    for (int i4 = 0; i4 < flags.length; i4++) {
                        if (flags[i4] != 0) {
                            i3++;
                        }
                    }
                    if (i3 == 0) {
                        String[] s5 = new String[1];
                        s5[0] = "没有任务";
                        blankMenuA.show(null, s5, 22, 5, 7, 1, 80, 0);
                        return;
                    }
                    String[] items3 = new String[i3];
                    int i5 = 0;
                    for (int i6 = 0; i6 < flags.length; i6++) {
                        if (flags[i6] == 1) {
                            items3[i5] = missionTitles[i6];
                            i5++;
                        }
                        if (flags[i6] == 2) {
                            items3[i5] = missionTitles[i6];
                            i5++;
                        }
                    }
                    // Descriptions are stored in the same order as the titles, so a menu index can
                    // be used to look up its text.
                    filteredDescs = null;
                    filteredDescs = new String[i3];
                    int i7 = 0;
                    for (int i8 = 0; i8 < flags.length; i8++) {
                        if (flags[i8] != 0) {
                            filteredDescs[i7] = missionTexts[i8];
                            i7++;
                        }
                    }
                    blankMenuA.show(null, items3, 22, 5, 7, 1, 80, 0);
                    // The cursor starts on the last listed mission, the one with the highest
                    // index.
                    blankMenuA.selectedIndex = i3 - 1;
                    blankMenuA.layout();
                    return;
                }
                // The counters list is built the same way as the flags list, using mission2Titles
                // and mission2Texts.
                int i9 = 0;
                for (int i10 = 0; i10 < counters.length; i10++) {
                    if (counters[i10] != 0) {
                        i9++;
                    }
                }
                if (i9 == 0) {
                    String[] s5Temp = new String[1];
                    s5Temp[0] = "没有任务";
                    blankMenuA.show(null, s5Temp, 22, 5, 7, 1, 80, 0);
                    return;
                }
                String[] items4 = new String[i9];
                int i11 = 0;
                for (int i12 = 0; i12 < counters.length; i12++) {
                    if (counters[i12] == 1) {
                        items4[i11] = mission2Titles[i12];
                        i11++;
                    }
                    if (counters[i12] == 2) {
                        items4[i11] = mission2Titles[i12];
                        i11++;
                    }
                }
                filteredNames = null;
                filteredNames = new String[i9];
                int i13 = 0;
                for (int i14 = 0; i14 < counters.length; i14++) {
                    if (counters[i14] != 0) {
                        filteredNames[i13] = mission2Texts[i14];
                        i13++;
                    }
                }
                blankMenuA.show(null, items4, 22, 5, 7, 1, 80, 0);
                blankMenuA.selectedIndex = i9 - 1;
                blankMenuA.layout();
                return;
            case 5:
                mainMenuIndex = 0;
                return;
            default:
                return;
        }
    }

    // Checks the tiles beside the player and returns the side that is free, or -1.
    int probeCollision() {
        int probeWidth = 0;
        int probeHeight = 0;
        int probeX1 = 0;
        int probeX2 = 0;
        int probeY1 = 0;
        int probeY2 = 0;
        int probeX3 = 0;
        int probeY3 = 0;
        int probeOffset = 32;
        if (player.dir == 0 || player.dir == 1) {
            // The probe row is 16 pixels above the centre for direction 0 and 16 pixels below it
            // for direction 1.
            boolean isFreeA = tileMap.isFree((player.posX + (player.sprite.width / 2)) - probeOffset, (player.posY + (player.sprite.height / 2)) - (player.dir == 0 ? probeOffset / 2 : -(probeOffset / 2)));
            boolean isFreeB = tileMap.isFree((player.posX + (player.sprite.width / 2)) - (probeOffset / 2), (player.posY + (player.sprite.height / 2)) - (player.dir == 0 ? probeOffset / 2 : -(probeOffset / 2)));
            boolean isFreeC = tileMap.isFree((player.posX + (player.sprite.width / 2)) + probeOffset, (player.posY + (player.sprite.height / 2)) - (player.dir == 0 ? probeOffset / 2 : -(probeOffset / 2)));
            boolean isFreeD = tileMap.isFree((player.posX + (player.sprite.width / 2)) + (probeOffset / 2), (player.posY + (player.sprite.height / 2)) - (player.dir == 0 ? probeOffset / 2 : -(probeOffset / 2)));
            boolean isFreeE = tileMap.isFree((player.posX + (player.sprite.width / 2)) - probeOffset, player.posY + (player.sprite.height / 2));
            boolean isFreeF = tileMap.isFree((player.posX + (player.sprite.width / 2)) - (probeOffset / 2), player.posY + (player.sprite.height / 2));
            boolean isFreeG = tileMap.isFree((player.posX + (player.sprite.width / 2)) + probeOffset, player.posY + (player.sprite.height / 2));
            boolean isFreeH = tileMap.isFree((player.posX + (player.sprite.width / 2)) + (probeOffset / 2), player.posY + (player.sprite.height / 2));
            if (isFreeA && isFreeE && isFreeB && isFreeF) {
                return 2;
            }
            if (isFreeC && isFreeG && isFreeD && isFreeH) {
                return 3;
            }
        } else if (player.dir == 2 || player.dir == 3) {
            // The probe column is 16 pixels right of the centre for direction 3 and 16 pixels left
            // of it for direction 2.
            boolean isFreeA2 = tileMap.isFree(player.posX + (player.sprite.width / 2) + (player.dir == 3 ? probeOffset / 2 : -(probeOffset / 2)), (player.posY + (player.sprite.height / 2)) - probeOffset);
            boolean isFreeB2 = tileMap.isFree(player.posX + (player.sprite.width / 2) + (player.dir == 3 ? probeOffset / 2 : -(probeOffset / 2)), (player.posY + (player.sprite.height / 2)) - (probeOffset / 2));
            boolean isFreeC2 = tileMap.isFree(player.posX + (player.sprite.width / 2) + (player.dir == 3 ? probeOffset / 2 : -(probeOffset / 2)), (player.posY + (player.sprite.height / 2)) + probeOffset);
            boolean isFreeD2 = tileMap.isFree(player.posX + (player.sprite.width / 2) + (player.dir == 3 ? probeOffset / 2 : -(probeOffset / 2)), (player.posY + (player.sprite.height / 2)) + (probeOffset / 2));
            boolean isFreeE2 = tileMap.isFree(player.posX + (player.sprite.width / 2), (player.posY + (player.sprite.height / 2)) - probeOffset);
            boolean isFreeF2 = tileMap.isFree(player.posX + (player.sprite.width / 2), (player.posY + (player.sprite.height / 2)) - (probeOffset / 2));
            boolean isFreeG2 = tileMap.isFree(player.posX + (player.sprite.width / 2), (player.posY + (player.sprite.height / 2)) + probeOffset);
            boolean isFreeH2 = tileMap.isFree(player.posX + (player.sprite.width / 2), (player.posY + (player.sprite.height / 2)) + (probeOffset / 2));
            if (isFreeA2 && isFreeE2 && isFreeB2 && isFreeF2) {
                return 0;
            }
            if (isFreeC2 && isFreeG2 && isFreeD2 && isFreeH2) {
                return 1;
            }
        }
        return -1;
    }

    public void returnToMainMenu() {
        // Images are loaded before the menu is refreshed, because the menu is built on them.
        loadImages2();
        menuMode2 = (byte) 5;
        refreshMenu();
    }

    static void drawTiledFrame(Graphics g, Image img, int x, int y, int w, int h, boolean corners) {
        // The image holds two cells side by side: the left one is the corner and the right one is
        // the edge. Example: a 32x16 image gives 16x16 cells.
        int cellW = img.getWidth() / 2;
        int cellH = img.getHeight();
        // A frame no larger than one cell in either direction is not drawn at all.
        if (w > cellW && h > cellH) {
            // Edges fill from cell 1 to w/cellW - 1, and corners are drawn over both ends.
            // Transforms rotate or flip one edge cell so it serves all four sides.
            for (int i = 1; i < w / cellW; i++) {
                Drawer.drawRegion(g, img, cellW, 0, cellW, cellH, 0, x + (cellW * i), y);
                Drawer.drawRegion(g, img, cellW, 0, cellW, cellH, 3, x + (cellW * i), (y + h) - cellH);
            }
            for (int i2 = 1; i2 < h / cellH; i2++) {
                Drawer.drawRegion(g, img, cellW, 0, cellW, cellH, 6, x, y + (cellH * i2));
                Drawer.drawRegion(g, img, cellW, 0, cellW, cellH, 5, (x + w) - cellW, y + (cellH * i2));
            }
            // Corners are drawn after the edges so they cover any edge tile that overlaps them.
            Drawer.drawRegion(g, img, 0, 0, cellW, cellH, 0, x, y);
            Drawer.drawRegion(g, img, 0, 0, cellW, cellH, 2, (x + w) - cellW, y);
            Drawer.drawRegion(g, img, 0, 0, cellW, cellH, 1, x, (y + h) - cellH);
            Drawer.drawRegion(g, img, 0, 0, cellW, cellH, 3, (x + w) - cellW, (y + h) - cellH);
            if (corners) {
                // Extra corner art is placed at the two bottom corners, with the right-hand one
                // mirrored.
                Drawer.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 0, x, (y + h) - cornerImage.getHeight());
                Drawer.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, (x + w) - cornerImage.getWidth(), (y + h) - cornerImage.getHeight());
            }
        }
    }
}
