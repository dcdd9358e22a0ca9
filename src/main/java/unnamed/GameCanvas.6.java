package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas
        implements Runnable {

    public static int globalCounter;

    public static boolean globalFlag;

    public Image backImage = null;

    int animFrame = 200;

    public int countdown = 47;

    boolean active = false;

    int[] frameIndexes;

    static byte curState;

    public static byte gameState = -1;

    int tick = 0;

    public static int selectedIndex2 = 0;

    long lastTime = 0L;

    /**
     * 是否有低等级
     */
    boolean hasLowLevel = false;

    public static final Font smallFont;

    public static final Font defaultFont;

    static final int fontHeight2;

    public static SoundPlayer musicPlayer;

    static byte menuMode2;

    static byte gameState2;

    static int pendingState;

    static int pageIndex;

    static int scrollOffset;

    static int levelCap = 50;

    int mapOffsetX;

    int lineGap;

    int charIndex;

    int animRow;

    int elapsedTime;

    int height;

    static boolean inGame;

    String playerName2;

    String[] menuItems;

    static final String[] soundLabels = {"音效："};

    static String[] saveSlotInfo = new String[2];

    static String[] saveSlotPrefixes = {"存档一：", "存档二："};

    boolean limitReached;

    static boolean divineWalkUnlocked = false;

    byte difficulty;

    int doubleGoldState;

    static String bgmName;

    static Vector actors;
    static Vector activeEffects;

    static Vector heroes;

    static int textColor;

    static int shadowColor;

    static int[][] heroStats;

    byte heroIndex;
    byte skillIndex;
    static byte[][] equipIds;
    static byte[] itemList;
    static int[] itemCounts2;
    static int[] itemCounts3;
    Menu itemMenu;

    Menu confirmMenu;
    Menu battleMenu;
    Menu saveSlotMenu;
    Menu loadMenu;
    Menu bonusMenu;
    Menu purchaseMenu;
    Menu recoverMenu;
    Menu pauseMenu;
    Game game;
    Grid battleScreen;
    Assets assets;
    public static Hashtable imageCache;
    boolean helpShown;
    static Image focusBorderImage;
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
    static Image cImage;
    static Image changeRoleImage;
    static Image[] heroImages;
    static Menu blankMenuA;
    static Menu blankMenuB;

    static Popup infoBox;

    static boolean menuOpen = false;

    static boolean firstFrame = true;

    Image armIcon;

    public static boolean canBattle = false;

    public boolean isPaused;

    public boolean isGameOver;

    String leftLabel;

    String rightLabel;

    /**
     * Returns from an overlay to the state saved in curState. State 112 either refreshes the main
     * menu on page 0 or rebuilds it and goes to 109. The save-slot screen (6) always returns to
     * 18. Any other state is restored as is, and its menu is refreshed when one belongs to it.
     */
    void resetState() {
        if (battleScreen.dialog != null) {
            battleScreen.dialog.refresh();
            battleScreen.dialog.dismissed = true;
        }

        battleMenu = null;
        elapsedTime = 0;
        // Outside a game the mode is reset to 3 before memory is released.
        if (!inGame) {
            game.setMode(3);
        }

        Painter.releaseMemory();
        if (curState == 112) {
            if (assets.currentPage == 0) {
                gameState = 112;
                assets.mainMenu.refresh();
                if (limitReached) {
                    limitReached = false;
                }
            } else {
                assets.mainMenu = null;
                gameState = 109;
                assets.rebuild();
            }
        } else if (curState == 6) {
            saveSlotMenu = null;
            gameState = 18;
        } else {
            System.out.println("b_PreState" + curState);
            gameState = curState;
            if (curState == 115) {
                purchaseMenu.refresh();
            }

            if (curState == 125) {
                pauseMenu.refresh();
            }

            if (curState == 111) {
                assets.subMenu.refresh();
            }
        }

        // Per-state animation counters start again from zero after every return.
        tick = 0;
        height = 0;
    }

    static {
        smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
        defaultFont = Font.getFont(0, 0, 0);
        // smallFont is static, so reaching it through a null-typed reference does not dereference
        // null. This line must stay after the smallFont assignment above, or it reads an unset
        // field.
        fontHeight2 = ((GameCanvas) null).smallFont.getHeight();
        actors = new Vector();
        activeEffects = new Vector();
        textColor = 16777215;
        shadowColor = 0;
        heroStats = new int[4][11];
        equipIds = new byte[4][6];
        imageCache = new Hashtable();
        heroes = new Vector();
    }

    /**
     * Reads the player name from record 1 of store "huanjing"+i, creating the store if absent. An
     * empty store gives a "no save" label. Any exception is swallowed, leaving saveSlotInfo[i]
     * unchanged.
     */
    public void loadSlotInfo(int i) {
        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("huanjing").append(i).toString(), true);

            if (store.getNumRecords() <= 0) {
                saveSlotInfo[i] = new StringBuffer().append(saveSlotPrefixes[i]).append(" ").append("没有存档").toString();
                store.closeRecordStore();
                return;
            }

            byte data[] = store.getRecord(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);

            // The save record must begin with the name written as modified UTF-8.
            playerName2 = dataStream.readUTF();

            saveSlotInfo[i] = new StringBuffer().append(saveSlotPrefixes[i]).append("  ").append(playerName2).toString();
            dataStream.close();
            store.closeRecordStore();
            byteStream.close();
            dataStream.close();
            RecordStore staleStore = null;
            Object staleStream = null;
            Object staleData = null;
            Painter.releaseMemory();
        } catch (Exception exception) {
        }
    }

    /**
     * Uses item j on hero i. Types 4 and 5 add stat 7 and stat 8 as flat amounts to
     * heroStats[i][0] and [1]. Types 6 and 7 add them as a percentage of the maxima in [6] and
     * [7]. For example, a max of 200 with value 30 gives 200*30/100 = +60.
     */
    void applyItemEffect(int i, int j) {
        System.out.println(new StringBuffer().append("类型：").append(GameCanvas.getItemStat(j, 2)).toString());
        System.out.println(new StringBuffer().append("血量：").append(GameCanvas.getItemStat(j, 7)).toString());

        if (GameCanvas.getItemStat(j, 2) == 4 || GameCanvas.getItemStat(j, 2) == 5) {
            heroStats[i][0] += GameCanvas.getItemStat(j, 7);
            heroStats[i][1] += GameCanvas.getItemStat(j, 8);
        }

        if (GameCanvas.getItemStat(j, 2) == 6 || GameCanvas.getItemStat(j, 2) == 7) {
            heroStats[i][0] += (GameCanvas.getItemStat(j, 7) * heroStats[i][6]) / 100;
            heroStats[i][1] += (GameCanvas.getItemStat(j, 8) * heroStats[i][7]) / 100;
        }

        // Healing never exceeds the hero's maximum, whichever branch applied.
        if (heroStats[i][0] > heroStats[i][6]) {
            heroStats[i][0] = heroStats[i][6];
        }

        if (heroStats[i][1] > heroStats[i][7]) {
            heroStats[i][1] = heroStats[i][7];
        }

        if (!inGame) {
            gameState = 7;
        }

        // One unit is consumed per use. When the count reaches zero the list is rebuilt and
        // skillIndex is pulled back so it still points inside the shorter list.
        itemCounts2[j]--;
        if (itemCounts2[j] <= 0) {
            itemList = findSpecialItems();
            if (itemList != null && skillIndex > itemList.length - 1) {
                skillIndex = (byte) (itemList.length - 1);
            }
        }
    }

    /**
     * itemCounts3 is the owned count minus the copies currently equipped. A negative equipIds
     * entry means an empty slot. Only slots 0 to 4 of each hero's six are subtracted.
     */
    void updateAvailableCounts() {
        for (int i = 0; i < itemCounts3.length; i++) {
            itemCounts3[i] = itemCounts2[i];
        }

        // Items already equipped by a hero are not available
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                if (equipIds[i][j] >= 0) {
                    itemCounts3[equipIds[i][j]]--;
                }
            }
        }
    }

    /**
     * Clears every UI image reference so memory can be freed. loadImages2 reloads only those left
     * null.
     */
    void releaseImages() {
        menuBorderImage = null;
        focusBorderImage = null;
        number0Image = null;
        goldSheet = null;
        barSheet = null;
        rowSheet = null;
        changeRoleImage = null;
        boxSheet = null;
        expBorderImage = null;
        buttonSheetLeft = null;
        buttonSheetRight = null;
        boyImage = null;
        pointerImage = null;
        arrowSheet = null;
        menuItem0Image = null;
        menuItem1Image = null;
        armIcon = null;
        menuBgImage = null;
        cImage = null;

        // Release hero face images
        if (heroImages != null) {
            for (int i = 0; i < heroImages.length; i++) {
                heroImages[i] = null;
            }
            heroImages = null;
        }

        Painter.releaseMemory();
    }

    /**
     * Each image is loaded only if currently null, so a repeat call reloads nothing already held.
     * The menus and state are reset on every call, ending in state 7 with 18 as the return state.
     */
    void loadImages2() {
        if (menuBorderImage == null) {
            menuBorderImage = GameCanvas.loadImage("menuBorder", 4, null);
        }

        if (focusBorderImage == null) {
            focusBorderImage = GameCanvas.loadImage("focusBorder", 4, null);
        }

        if (number0Image == null) {
            number0Image = GameCanvas.loadImage("number0", 4, null);
        }

        if (goldSheet == null) {
            goldSheet = GameCanvas.loadImage("number1", 4, null);
        }

        if (barSheet == null) {
            barSheet = GameCanvas.loadImage("roleNames", 4, null);
        }

        if (rowSheet == null) {
            rowSheet = GameCanvas.loadImage("state0", 4, null);
        }

        if (changeRoleImage == null) {
            changeRoleImage = GameCanvas.loadImage("changerole", 4, null);
        }

        if (boxSheet == null) {
            boxSheet = GameCanvas.loadImage("state1", 4, null);
        }

        if (expBorderImage == null) {
            expBorderImage = GameCanvas.loadImage("expBorder", 4, null);
        }

        if (buttonSheetLeft == null) {
            buttonSheetLeft = GameCanvas.loadImage("corn", 4, null);
        }

        if (buttonSheetRight == null) {
            buttonSheetRight = GameCanvas.loadImage("corn1", 4, null);
        }

        if (boyImage == null) {
            boyImage = GameCanvas.loadImage("boy", 4, null);
        }

        if (pointerImage == null) {
            pointerImage = GameCanvas.loadImage("pointer", 4, null);
        }

        if (arrowSheet == null) {
            arrowSheet = GameCanvas.loadImage("opera", 4, null);
        }

        if (menuItem0Image == null) {
            menuItem0Image = GameCanvas.loadImage("menuItem0", 4, null);
        }

        if (menuItem1Image == null) {
            menuItem1Image = GameCanvas.loadImage("menuItem1", 4, null);
        }

        if (menuBgImage == null) {
            menuBgImage = GameCanvas.loadImage("menuBg", 4, null);
        }

        if (cImage == null) {
            cImage = GameCanvas.loadImage("c", 4, null);
        }

        if (armIcon == null) {
            armIcon = GameCanvas.loadImage("armicon", 1, null);
        }

        // Load hero face images
        if (heroImages == null) {
            heroImages = new Image[4];
            for (int i = 0; i < heroImages.length; i++) {
                heroImages[i] = GameCanvas.loadImage(new StringBuffer().append("rolehead").append(i).toString(), 4, null);
            }
        }

        blankMenuA = new Menu(null, null, 0, 0, 1, 1, 10);
        blankMenuB = new Menu(null, null, 0, 0, 1, 1, 10);
        infoBox = new Popup("                   ", 95, 165, smallFont.getHeight(), 1, smallFont);
        menuOpen = false;
        firstFrame = true;
        GameCanvas.curState = 18;
        GameCanvas.gameState = 7;
        menuMode2 = 0;
        heroIndex = 0;
    }

    /**
     * Records the current state in curState before switching to 6, so resetState can return to it.
     */
    void showSlotMenu() {
        isPaused = false;
        for (int i = 0; i < 3; i++) {
            loadSlotInfo(i);
        }
        String[] saveSlots=new String[]{saveSlotInfo[0],saveSlotInfo[1]};
        saveSlotMenu = new Menu(null,saveSlots , 0, 0, 3, 1, 215);
        saveSlotMenu.slotLayout = true;
        saveSlotMenu.prepare();
        saveSlotMenu.layout();
        saveSlotMenu.refresh();
        saveSlotMenu.framed = true;
        curState = gameState;
        gameState = 6;
    }

    void showHelpMenu() {
        confirmMenu = new Menu(null, soundLabels, 0, 0, 1, 1, 110);
        updateSoundLabel();
        confirmMenu.framed = true;
        confirmMenu.prepare();
        confirmMenu.layout();
        confirmMenu.refresh();
        curState = gameState;
        gameState = 33;
    }

    void showIntro() {
        helpShown = true;
        curState = gameState;
        gameState = 33;
    }

    /**
     * gameState is changed without saving curState, unlike the slot and help menus.
     */
    void showReviveMenu() {
        recoverMenu = new Menu(null, new String[]{"即时复活", "退出游戏"}, 0, 40, 2, 1, 100);
        recoverMenu.popup = true;
        recoverMenu.layout();
        gameState = 116;
    }

    /**
     * Does nothing until divine walk is unlocked. Label 1 is set only for difficulty 0, 1 or 2,
     * and label 2 only for doubleGoldState 0 or 1.
     */
    void showBonusMenu() {
        GameCanvas canvas;
        canvas = this;
        if (!divineWalkUnlocked) {
            return;
        }

        Object obj = null;
        String[] labels = new String[4];

        labels[0] = new StringBuffer().append("购买神行").toString();
        if (!canvas.canBattle) {
            labels[0] = new StringBuffer().append("购买神行").toString();
        } else {
            labels[0] = new StringBuffer().append("神行已获得").toString();
        }

        if (canvas.difficulty == 0) {
            labels[1] = new StringBuffer().append("双倍经验").toString();
        } else if (canvas.difficulty == 1) {
            labels[1] = new StringBuffer().append("四倍经验").toString();
        } else if (canvas.difficulty == 2) {
            labels[1] = new StringBuffer().append("四倍经验已获得").toString();
        }

        // hasLowLevel is overwritten for each hero, so the last hero in the list decides the level
        // label. Level 50 matches levelCap's starting value.
        for (int i = 0; i < heroes.size(); i++) {
            if (heroStats[((HeroEntry) heroes.elementAt(i)).roleId][8] < 50) {
                hasLowLevel = true;
            } else {
                hasLowLevel = false;
            }
        }

        if (hasLowLevel) {
            labels[3] = new StringBuffer().append("连升3级").toString();
        } else {
            labels[3] = new StringBuffer().append("角色等级已满").toString();
        }

        if (canvas.doubleGoldState == 0) {
            labels[2] = new StringBuffer().append("购买2倍金钱奖励").toString();
        } else if (canvas.doubleGoldState == 1) {
            labels[2] = new StringBuffer().append("2倍金钱(已购买)").toString();
        }

        canvas.bonusMenu =
                new Menu(null, labels, 70, 40, 4, 1, 100);
        canvas.bonusMenu.popup = true;

        canvas.bonusMenu.layout();
        gameState = 114;
    }

    void showLoadMenu() {
        isGameOver = false;
        for (int i = 0; i < 3; i++) {
            loadSlotInfo(i);
        }
        if (GameCanvas.curState == 1) {
            loadMenu = new Menu(null, GameCanvas.saveSlotInfo, 0, 0, 3, 1, 215);
        } else {
            loadMenu = new Menu(null, GameCanvas.saveSlotInfo, 0, 0, 3, 1, 215);
        }
        loadMenu.framed = true;
        loadMenu.slotLayout = true;
        loadMenu.prepare();
        loadMenu.layout();
        loadMenu.refresh();
        GameCanvas.curState = GameCanvas.gameState;
        GameCanvas.gameState = 5;
    }

    void showItemMenu() {
        itemMenu = new Menu(null, menuItems, 0, 40, menuItems.length, 1, 130);
        itemMenu.layout();
        itemMenu.popup = true;
        gameState = 101;
    }

    /**
     * Returns equipment (item type 3 or less) that has a free copy, belongs to the current hero's
     * role or to 99 (any role), and fits slot i. Slots 0 to 3 match the item type directly; slot 4
     * matches type -1. Returns null, not an empty array, when nothing matches.
     */
    byte[] getMatchingItems(int i) {
        updateAvailableCounts();
        int j = ((HeroEntry) heroes.elementAt(heroIndex)).roleId;
        int k = 0;
        byte result[] = null;
        Object obj = null;
        // At most 8 matches are collected; a ninth would overflow this buffer.
        byte buffer[] = new byte[8];

        for (int itemId = 0; itemId < itemCounts2.length; itemId++) {
            if (GameCanvas.getItemStat(itemId, 2) <= 3
                    && itemCounts3[itemId] > 0) {
                // Role 4 uses the same equipment as role 0.
                if (j == 4) {
                    j = 0;
                }

                if (GameCanvas.getItemStat(itemId, 1) == j
                        || GameCanvas.getItemStat(itemId, 1) == 99) {
                    if ((GameCanvas.getItemStat(itemId, 2) == i && i < 4)
                            || (GameCanvas.getItemStat(itemId, 2) == -1 && i == 4)) {

                        buffer[k] = (byte) itemId;
                        k++;
                    }
                }
            }
        }

        if (k > 0) {
            result = new byte[k];
            for (int n = 0; n < k; n++) {
                result[n] = buffer[n];
            }
        }

        return result;
    }

    void performAction(Actor actor) {
        actor.face(actor.direction);
    }

    /**
     * Moves forward if the tile is free; otherwise turns once at random and retries. If that also
     * fails the actor stays put this step.
     */
    void tryAction(Actor actor) {
        if (canMoveTo(actor)) {
                    actor.move(actor.direction);
                    return;
        } else {
            turnRandom(actor, 1);
            if (canMoveTo(actor)) {
                    actor.move(actor.direction);
                    return;
            }
        }
    }

    /**
     * Draws the width by height sub-rectangle at (offsetX, offsetY) of image onto (x, y). Anchor
     * 20 is TOP|LEFT. The clip is left set for later drawing.
     */
    public static void drawClippedImage(
            Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
    }

    void refreshScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * Plays only when gameState2 is above zero. The old player is stopped and dropped first, so
     * two tunes never overlap.
     */
    void playMusic(int type) {
        GameCanvas canvas = this;

        if (canvas.gameState2 > 0) {
            if (canvas.musicPlayer != null) {
                canvas.musicPlayer.stop();
                canvas.musicPlayer = null;
            }

            String name = null;
            switch (type) {
                case 1:
                    name = canvas.bgmName;
                    break;

                case 2:
                    if (canvas.battleScreen.specialBattle) {
                        name = "/zhandou.mid";
                    } else {
                        name = "/zhandou.mid";
                    }
                    break;

                case 3:
                    name = "/logo.mid";
                    break;
            }
            // The logo tune plays once, the others loop
            if (type == 3) {
                canvas.musicPlayer = new SoundPlayer(name, 1);
            } else {
                canvas.musicPlayer = new SoundPlayer(name, -1);
            }
            canvas.musicPlayer.play();
        }
    }

    /**
     * Builds a resource path from resourceType (0 root, 1 gameRes, 2 map, 3 action, 4 Ui, 5
     * fightUi, 6 logo) and lowercases names first. On any exception it returns a blank 2x2 image
     * rather than null, so callers can always draw the result.
     */
    public static Image loadImage(String fileName, int resourceType, String animationName) {
        Object image = null;
        String imagePath = null;
        String animationPath = null;
        if (fileName != null) {
            fileName = fileName.toLowerCase();
        }

        if (animationName != null) {
            animationName = animationName.toLowerCase();
        }
        try {
            switch (resourceType) {
                case 0:
                    imagePath = new StringBuffer()
                            .append("/")
                            .append(fileName)
                            .append(".p")
                            .toString();
                    break;
                case 1:
                    imagePath = new StringBuffer()
                            .append("/gameRes/")
                            .append(fileName)
                            .append(".p")
                            .toString();
                    break;
                case 2:
                    // Map images get no ".p" suffix, unlike every other type.
                    imagePath = new StringBuffer()
                            .append("/map")
                            .append(fileName)
                            .toString();
                    break;
                case 3:
                    imagePath = new StringBuffer()
                            .append("/action/")
                            .append(fileName)
                            .append(".p")
                            .toString();
                    break;
                case 4:
                    imagePath = new StringBuffer()
                            .append("/Ui/")
                            .append(fileName)
                            .append(".p")
                            .toString();
                    break;
                case 5:
                    imagePath = new StringBuffer()
                            .append("/fightUi/")
                            .append(fileName)
                            .append(".p")
                            .toString();
                    break;
                case 6:
                    imagePath = new StringBuffer()
                            .append("/logo/")
                            .append(fileName)
                            .append(".p")
                            .toString();
                    break;
            }

            // Only types 0 to 4 have a palette path. For other types animationPath stays null even
            // when a name is given.
            if (animationName != null) {
                switch (resourceType) {
                    case 0:
                        animationPath = new StringBuffer()
                                .append("/")
                                .append(animationName)
                                .append(".pt")
                                .toString();
                        break;
                    case 1:
                        animationPath = new StringBuffer()
                                .append("/gameRes/")
                                .append(animationName)
                                .append(".pt")
                                .toString();
                        break;
                    case 2:
                        animationPath = new StringBuffer()
                                .append("/map")
                                .append(animationName)
                                .append(".pt")
                                .toString();
                        break;
                    case 3:
                        animationPath = new StringBuffer()
                                .append("/action/")
                                .append(animationName)
                                .append(".pt")
                                .toString();
                        break;
                    case 4:
                        animationPath = new StringBuffer()
                                .append("/Ui/")
                                .append(animationName)
                                .append(".pt")
                                .toString();
                        break;
                }
            }

            String cacheKey = null;
            if (animationName == null) {
                cacheKey = imagePath;
            } else {
                cacheKey = new StringBuffer()
                        .append(imagePath)
                        .append(animationPath)
                        .toString();
            }
            // A key present with a null value counts as evicted. The image is read again and put
            // back under the same key.
            if (GameCanvas.imageCache.containsKey(cacheKey)) {
                image = (Image) GameCanvas.imageCache.get(cacheKey);
                if (image == null) {
                    if (animationName == null) {
                        image = Painter.readImage(imagePath);
                    } else {
                        image = Painter.readPalettedImage(imagePath, animationPath);
                    }

                    GameCanvas.imageCache.put(cacheKey, image);
                }
            } else {
                System.out.println(imagePath + "  asdf fdfd ");
                if (animationName == null) {
                    image = Painter.readImage(imagePath);
                } else {
                    image = Painter.readPalettedImage(imagePath, animationPath);
                }

                // Only action images are cached
                if (resourceType == 3) {
                    GameCanvas.imageCache.put(cacheKey, image);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return Image.createImage(2, 2);
        }

        return ((Image) (image));
    }

    /**
     * Loads an animation from "/action/<name>.an". When animationKeys is null the frames are plain
     * images; otherwise frame i is paletted with animationKeys[i].
     */
    static Animation loadAnimation(String name, String[] imageKeys, String[] animationKeys) {
        Animation animation = null;
        String cacheKey = new StringBuffer()
                .append("/action/")
                .append(name.toLowerCase())
                .append(".an")
                .toString();
        // The key appends the animationKeys array reference, not its contents. Only a call with
        // the same array instance (or null both times) finds the cached entry.
        if (GameCanvas.imageCache.containsKey((new StringBuffer()).append(cacheKey).append(animationKeys).toString())) {
            animation = (Animation) GameCanvas.imageCache.get((new StringBuffer()).append(cacheKey).append(animationKeys).toString());

            // A cached entry may have had its frames dropped. They are rebuilt here from the
            // action resources (type 3), leaving the other animation data untouched.
            if (animation.frames == null) {
                animation.frames = new Image[imageKeys.length];
                for (int i = 0; i < imageKeys.length; i++) {
                    if (animationKeys == null) {
                        animation.frames[i] = GameCanvas.loadImage(imageKeys[i], 3, null);
                    } else {
                        animation.frames[i] =
                                GameCanvas.loadImage(imageKeys[i], 3, animationKeys[i]);
                    }
                }
            }
        } else {
            animation = Animation.load(cacheKey, imageKeys, animationKeys);
            // The entry is stored under the same cacheKey plus array reference used in the lookup
            // above, so this instance hits on the next call.
            GameCanvas.imageCache.put(cacheKey + animationKeys, animation);
        }

        return animation;
    }

    /**
     * Actors are disposed before the vector is emptied. Clearing imageCache also drops cached
     * animations, so they are read again on next use.
     */
    void clearCaches() {

        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            ((Actor) GameCanvas.actors.elementAt(i)).dispose();
        }
        GameCanvas.actors.removeAllElements();
        GameCanvas.activeEffects.removeAllElements();
        GameCanvas.imageCache.clear();
        Painter.releaseMemory();
    }

    /**
     * Draws yes/no (34) or confirm/quit (35) at the bottom corners of a 240x320 screen. Each label
     * is outlined in green or red.
     */
    void drawConfirmButtons(Graphics graphics) {
        rightLabel = null;
        leftLabel = null;
        graphics.setClip(0, 0, 240, 320);
        int y = 320 - fontHeight2;
        switch (gameState) {
            case 34:
                rightLabel = "是";
                leftLabel = "否";
                drawOutlinedText(graphics, leftLabel, 2, y - 5, 0xFF00, 0x0, smallFont);
                drawOutlinedText(graphics, rightLabel, 240 - smallFont.stringWidth(rightLabel) - 2, y - 5, 0xFF0000, 0x0, smallFont);
                break;

            case 35:
                rightLabel = "退出";
                leftLabel = "确定";
                drawOutlinedText(graphics, leftLabel, 2, y - 5, 0xFF0000, 0x0, smallFont);
                drawOutlinedText(graphics, rightLabel, 240 - smallFont.stringWidth(rightLabel) - 2, y - 5, 0xFF00, 0x0, smallFont);
                break;
        }
    }

    /**
     * Chooses soft-key labels for the current state. Each label is drawn twice: first in
     * shadowColor, one pixel up and left, then in textColor.
     */
    void drawSoftKeys(Graphics graphics) {
        leftLabel = null;
        rightLabel = null;
        graphics.setClip(0, 0, 240, 320);
        switch (gameState) {
            case 3:
            case 5:
            case 6:
            case 33:
            case 101:
            case 108:
            case 109:
            case 111:
            case 112:
            case 126:
                rightLabel = "返回";
                break;

            case 7:
                rightLabel = "返回";
                break;

            case 15:
                if (Grid.subState == 2
                        || Grid.subState == 6
                        || Grid.subState == 18) {
                    rightLabel = "返回";
                }
                break;

            case 18:
                leftLabel = "商城";
                rightLabel = "菜单";

                if (!divineWalkUnlocked) {
                    leftLabel = "";
                }
                break;

            case 24:
            case 25:
                rightLabel = "继续";
                break;

            case 36:
                rightLabel = "返回";
                leftLabel = "确定";
                break;


            case 39:
                rightLabel = "返回";
                leftLabel = "确定";
                break;

            case 114:
            case 115:
                leftLabel = "确定";
                rightLabel = "返回";
                break;

        }
        int softKeyY = 320 - fontHeight2;
        // During play the keys are raised 35 pixels, presumably above the in-game footer, except
        // in state 126.
        if (inGame && gameState != 126) {
            softKeyY -= 35;
        }

        graphics.setColor(shadowColor);
        if (leftLabel != null) {
            graphics.drawString(leftLabel, 2, softKeyY - 2, 20);
        }

        if (rightLabel != null) {
            // A right "返回" label is drawn as text only in states 114, 115 and 39. Elsewhere the
            // footer is drawn in its place.
            if (!rightLabel.equals("返回")
                    || gameState == 114
                    || gameState == 115
                    || gameState == 39) {
                graphics.drawString(rightLabel,
                        240 - smallFont.stringWidth(rightLabel) - 2,
                        softKeyY - 2, 20);
            }
        }

        graphics.setColor(textColor);
        if (leftLabel != null) {
            graphics.drawString(leftLabel, 3, softKeyY - 1, 20);
        }

        if (rightLabel != null) {
            if (!rightLabel.equals("返回")
                    || gameState == 114
                    || gameState == 115
                    || gameState == 39) {
                graphics.drawString(rightLabel,
                        240 - smallFont.stringWidth(rightLabel) - 1, softKeyY - 1, 20);
            } else {
                drawFooter(graphics);
            }
        }
    }
}
