package unnamed;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static int picNumber;
    public static int messageId;
    public static boolean paused;
    public Image bufferImage = null;
    public Image backImage = null;
    /**
     * This is an instance counter that starts at 200. It is separate from the static frameCount.
     */
    int animFrame = 200;
    public boolean dirty2 = false;
    public int countdown = 47;
    boolean active = false;
    int fieldWidth;
    int fieldHeight;
    short[] itemCounts;
    short[] maskLayerB;
    int[] frameIndexes;
    int[] frameDelays;
    int frame = 0;
    boolean alive = false;
    static byte curState;
    public static byte gameState = -1;
    int tick = 0;
    static boolean flashing = false;
    Image background;
    Image gamelogoImage;
    static boolean debugMode = false;
    static boolean skipIntro = false;
    Image helpImage;
    /**
     * These are the x positions of three lanes. An index into this array must be 0, 1 or 2.
     */
    int[] laneX = { 35, 88, 140 };
    Image pauseImage = null;
    Image[] digitImages;
    Image cursorImage = null;
    Image hudImage = null;
    public static boolean frameLoopRunning = true;
    /**
     * This is read when each GameCanvas is built, to fill the delay column of stageTable.
     * Assigning it later only affects instances created afterwards.
     */
    public static int frameDelayMs = 40;
    public static int tickCount = 0;
    long lastTime = 0L;

    /**
     * The stageTable initializer reads this array by index up to 6, so it must keep at least seven
     * entries and be declared before stageTable. Field initializers run in textual order, so
     * moving it below the table would throw a NullPointerException during construction.
     */
    int[] stepOffsets = { 16, 14, 5, 1, -3, -2, 2 };
    int[] offsetValues = { 16, 12, 2, -8, -12 };
    /**
     * The stageTable initializer reads indexes 0 to 3 of this array. It must stay declared above
     * the table and keep at least four entries.
     */
    int[] actionCodes = { 18, 15, -2, 0 };
    int blockSize = 72;

    /**
     * Each row has seven entries, read in pairs plus a delay: three (code, value) pairs, then a
     * delay in ms as the seventh element. Two rows carry an eighth element (2 on the fourth row, 1
     * on the eleventh), so code reading this table must check row length before reading index 7.
     */
    int[][] stageTable = {
            { 2, stepOffsets[6], 0, stepOffsets[6], 1, stepOffsets[6], 500 },
            { 2, stepOffsets[2], 0, stepOffsets[2], 1, stepOffsets[2], frameDelayMs },
            { 2, stepOffsets[1], 0, stepOffsets[1], 1, stepOffsets[1], frameDelayMs },
            { 2, stepOffsets[0], 0, stepOffsets[0], 1, stepOffsets[0], frameDelayMs,
                    2 },
            { -1, actionCodes[0], -1, actionCodes[0], -1, actionCodes[0], frameDelayMs },
            { -1, actionCodes[0], 5, actionCodes[0], -1, actionCodes[0], frameDelayMs },
            { -1, actionCodes[0], 5, actionCodes[1], -1, actionCodes[0], frameDelayMs },
            { -1, actionCodes[0], 5, actionCodes[2], -1, actionCodes[0], frameDelayMs },
            { -1, actionCodes[0], 5, actionCodes[3], -1, actionCodes[0], frameDelayMs },
            { -1, actionCodes[0], 5, actionCodes[0], -1, actionCodes[0], frameDelayMs },
            { -1, actionCodes[0], 5, actionCodes[1], 5, actionCodes[0], frameDelayMs,
                    1 },
            { -1, actionCodes[0], 5, actionCodes[2], 5, actionCodes[1], frameDelayMs },
            { 5, actionCodes[0], 5, actionCodes[3], 5, actionCodes[2], frameDelayMs },
            { 5, actionCodes[1], 5, actionCodes[0], 5, actionCodes[3], frameDelayMs },
            { 5, actionCodes[2], 5, actionCodes[1], 5, actionCodes[0], frameDelayMs },
            { 5, actionCodes[3], 5, actionCodes[2], 5, actionCodes[1], frameDelayMs },
            { 5, actionCodes[0], 5, actionCodes[3], 5, actionCodes[2], frameDelayMs },
            { 5, actionCodes[1], 5, actionCodes[0], 5, actionCodes[3], frameDelayMs },
            { 5, actionCodes[2], 2, stepOffsets[0], 5, actionCodes[0], frameDelayMs },
            { 5, actionCodes[3], 2, stepOffsets[1], 5, actionCodes[1], frameDelayMs },
            { 5, actionCodes[0], 2, stepOffsets[2], 5, actionCodes[2], frameDelayMs },
            { 5, actionCodes[1], 2, stepOffsets[3], 5, actionCodes[3], frameDelayMs },
            { 5, actionCodes[2], 2, stepOffsets[4], 5, actionCodes[0], frameDelayMs },
            { 5, actionCodes[3], 2, stepOffsets[5], 5, actionCodes[1], frameDelayMs },
            { 3, stepOffsets[0], 2, stepOffsets[6], 5, actionCodes[2], frameDelayMs },
            { 3, stepOffsets[1], 2, stepOffsets[6], 5, actionCodes[3], frameDelayMs },
            { 3, stepOffsets[2], 2, stepOffsets[6], 5, actionCodes[0], frameDelayMs },
            { 3, stepOffsets[3], 2, stepOffsets[6], 5, actionCodes[1], frameDelayMs },
            { 3, stepOffsets[4], 2, stepOffsets[6], 5, actionCodes[2], frameDelayMs },
            { 3, stepOffsets[5], 2, stepOffsets[6], 5, actionCodes[3], frameDelayMs },
            { 4, stepOffsets[0], 2, stepOffsets[6], 3, stepOffsets[6], frameDelayMs },
            { 4, stepOffsets[1], 2, stepOffsets[6], 3, stepOffsets[6], frameDelayMs },
            { 4, stepOffsets[2], 2, stepOffsets[6], 3, stepOffsets[6], frameDelayMs },
            { 4, stepOffsets[6], 2, stepOffsets[6], 3, stepOffsets[6], 1000 } };
    boolean hasLowLevel = false;
    public static boolean loadingScreen = false;
    int scrollOffset = 0;
    static byte lastGameState = 0;

    /**
     * These fonts are created when the class loads, before any instance exists. Every field that
     * derives from them, such as fontHeight2, must be declared after them.
     */
    static public final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static public final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static public final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * This is computed once, at class initialization, from the system small font. The value stays
     * fixed even if the device changes fonts later.
     */
    final static int fontHeight2 = smallFont.getHeight();
    Popup taskInfo;
    Thread gameThread;
    public static GameMidlet instance;

    /**
     * There are five key slots, and -1 appears to mark a slot that holds no key. Code that indexes
     * this array must stay in the range 0 to 4.
     */
    byte[] keyStates = new byte[] { -1, -1, -1, -1, -1 };
    byte menuMode;

    byte moveSpeed = 1;

    static byte menuMode2;

    byte sceneStep;

    static byte gameState2;

    int pageCount;
    final int startPage;
    static int cursor;

    static int frameCount;

    /**
     * These three seeds are static, so they are shared by every instance and are not reset when a
     * new canvas is created.
     */
    static int seedA = -1996496005;
    static int seedB = -2013265920;
    static int seedC = -1996496004;

    static int songid;
    static int barLength = 50;
    int intervalX;
    int intervalY;
    int mapOffsetX;
    int lineGap;
    int charIndex;
    int lineOffset;
    int animRow;
    int blinkCounter;
    int posY;

    byte cycleIndex;
    byte cycleLength;

    int maxHits;
    boolean isTurning;
    boolean chasing;
    boolean blocked;
    boolean isBlocked;
    static boolean hasFooter;
    boolean pageStarted;
    boolean introDone;
    boolean battleOver;
    int coinCount;
    boolean needsRedraw;
    boolean confirmed;
    boolean awaitingInput;
    static boolean key0Pressed;
    static boolean downPressed;
    static boolean key2Pressed;
    static boolean key3Pressed;
    public static String playerName;
    String pendingText;
    String playerName2;
    String message;
    String label;
    int idx;

    String firstLevelKey;
    static String secondLevelKey;
    String[] menuItems;
    String[] messages;
    static String[] pageLines;
    static String[] tipLines;
    // text wrapped to a width of 210
    static String[] testLines = wrapText("asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 210);
    private boolean dirty;

    static final String[] introTexts = {
            " \n\n-游戏简介:\n幻境世界波诡云谲。放荡不羁的墓地挖坟人无意间卷入至宝“圣灵宝石”的风波中。机缘巧合下他不仅发现了诡异虚幻的异次元空间,情场上更是春风得意左右逢源......\n- 操作方法 -\n人物移动：\n    导航键 及 2,4,6,8键\n\n确定：\n    左软键\n\n游戏菜单及取消：\n  右软键\n\n对话：\n数字键5及确定键",
            "  \n示例发行商\n中国地区独家发行\n客服电话：4000000000\n客服邮箱：support@publisher.example" };

    static String taskStatusText = "暂无任务";

    static String taskStatusTextAlt = "暂无任务";

    static final String[] soundLabels = { "音效：" };

    /**
     * Index 0 is the off label and index 1 is the on label, so a boolean maps to an index as on ?
     * 1 : 0.
     */
    static final String[] onOffLabels = { "关", "开" };

    /**
     * There are two save slots, matching the two labels in saveSlotPrefixes. Entries stay null
     * until they are filled in.
     */
    static String[] saveSlotInfo = new String[2];

    static String[] saveSlotPrefixes = { "存档一：", "存档二：" };

    static final String[] equipMenuLabels = { "购买装备", "卖出装备" };
    static final String[] itemMenuLabels = { "购买道具", "卖出道具" };

    static final String[] shopActions = { "购买", "说明", "取消" };

    static final String[] sellActions = { "卖出", "说明", "取消" };

    static final String[] equipActions = { "选择装备", "卸下装备" };

    /**
     * These two messages are for a retreat that failed and a retreat that is not allowed, in that
     * order.
     */
    static final String[] retreatMessages = { "撤退失败！", "无法撤退！" };

    /**
     * Index 0 is the double-experience offer and index 1 is the quadruple one. expBonusOffers and
     * expBonusResults use the same order, so one index selects matching entries in all three
     * arrays.
     */
    static final String[] expBonusLabels = { "双倍战斗经验奖励", "四倍战斗经验奖励" };

    static final String[] uiCoinMenuLabels = { "如何获得UI币", "UI币的作用",
            "UI币数量", "已发送短信", "返回" };

    static final String[] buyMenuLabels = { "购买", "说明", "返回" };

    /**
     * The six purchase labels come first, followed by the info and back options. A selection below
     * 6 therefore picks an element.
     */
    static final String[] elementShopLabels = { "购买地之极", "购买水之极",
            "购买火之极", "购买金之极", "购买光之极",
            "购买暗之极", "说明", "返回" };

    static final String[] enterMenuLabels = { "进入", "说明", "离开" };

    static final String[] expBonusOffers = { "发送一条短信将战斗获得的经验值调整为初始设定值的2倍！",
            "发送一条短信将战斗获得的经验值调整为初始设定值的4倍！" };

    static final String[] expBonusResults = { "经验已调整为初始设定值的2倍，请继续游戏",
            "经验已调整为初始设定值的4倍，请继续游戏" };

    boolean limitReached;

    static boolean divineWalkUnlocked = false;
    String serviceCode;
    String operatorCode;
    String channelCode;
    String[] menuLabels2;
    static boolean musicOn = true;
    int cursorY;
    int currentStage;
    byte difficulty;
    int secondLevelId;

    String footerText;
    final String smsPromptText;
    String pendingMessage;
    String sendNumber;
    String smsCommand;
    static String bgmName;
    Image backdropImage;

    Image screenImage;

    static Image arrowDownImage, backImage2;

    Image leftButton;

    Image overlayImageB;

    Image leftButtonAlt;

    Image overlayImageD;

    Image overlayImageC;

    static Image tileImage;
    static Image frameImage;

    static Image cornerImage;

    final int centerPos;
    int animY, animX, bx, by;
    static short[] npcIds;
    static int[][] enemyStats;
    static short[][] itemStats;
    int cellCount;
    /**
     * These counts are bytes, so each is limited to 127. The names suggest they set the width of
     * each row in enemyStats and itemStats.
     */
    static byte enemyStatCount = 9;
    static byte itemStatCount = 15;
    static byte skillStatCount = 9;
    static int rollCounter;

    Image optionImage;

    Image arrowLeftImage;
    TileMap tileMap;
    static int resetCounter = 0;
    static Actor player;
    /**
     * These vectors are static and shared across all canvases. Clearing them in one place affects
     * all users, and they are not reset automatically between games.
     */
    static Vector actors = new Vector<Object>();
    static Vector activeEffects = new Vector<Object>();
    static int cameraX2, cameraY2;
    String mapName;
    static boolean inputLocked;
    String blockerName;
    String pickupName;
    boolean hitFlag;
    boolean shakeActive;
    boolean flashActive;
    int flashTimer;
    int currentTile;
    int lastX;
    int lastY;
    int playerWidth;

    int playerHeight;

    byte direction;

    int saveX;

    int saveY;
    static Random random = new Random();
    /**
     * Each group holds one sprite name, and the groups match spriteNames in order.
     */
    static final String[][] spriteGroups = {
            { "r011" },
            { "r0031" },
            { "r0021" }, };
    static final String[] spriteNames = { "r011", "r0031", "r0021" };
    static final String[] spriteNamesB = { "r1_h", "r1_h" };

    static final String[][] spriteGroupsB = {
            { "r1_h" },
            { "r1_h" }, };

    static String[] itemNames;

    static String[] itemDescs;

    static int highlightColor = 0xFF9126;
    static int greenColor = 0x00FF00;
    static int blueColor = 0x0000FF;
    static int textColor = 0xFFFFFF;
    static int shadowColor = 0x000000;
    static int colorYellow = 0xffff00;
    /**
     * 16711680 is 0xFF0000, which is red.
     */
    static int redColor = 16711680;
    /**
     * This is indexed as [hero][stat], with four heroes and eleven stats. It lines up with
     * characterNames, which has four entries, and with the outer size of heroExp and equipIds.
     */
    static int[][] heroStats = new int[4][11];
    /**
     * Each hero has two long values here, indexed by the same hero index as heroStats.
     */
    static long[][] heroExp = new long[4][2];

    boolean[][] skillLearned;
    int gold;
    byte heroIndex;
    byte skillIndex;

    int[][] slotPositions;

    int[][] slotOffsets;

    /**
     * Each of the four heroes has six equipment slots. The ids are bytes, so any id must fit in
     * the range -128 to 127.
     */
    static byte[][] equipIds = new byte[4][6];
    byte[] bagItems;
    byte bagPage;

    static byte[] itemList;
    static int[] itemCounts2;
    static int[] itemCounts3;
    static byte[] itemIndex;
    static int[] itemCost;

    static int[] availableKeys;

    boolean inBattle;

    boolean inShop;

    int pendingItem;
    int pendingIndex;
    Image[] icons;
    Image endImage;
    boolean isMoving;
    int scrollDeltaX;
    int scrollDeltaY;
    int scrollSpeed;
    static int battleLevel = 0;
    Menu itemMenu;
    Menu bottomPanel;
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
    public static Hashtable imageCache = new Hashtable();
    String serverUrl;
    boolean soundEnabled;
    boolean encounterEnabled;
    boolean encounterOn;
    int spawnTimer;
    int milestoneTimer;
    int retryCount;
    int heroLevel;
    static boolean keyHeld = false;

    int elapsedTicks;
    /**
     * Each entry is a packed 0xRRGGBB colour written in decimal. For example, 16777215 is
     * 0xFFFFFF, which is white.
     */
    static int[] colorPalette = { 11456494, 12879693, 16763955, 16685312,
            15792546, 16777215 };
    /**
     * This static initializer runs loadImage while the class is loading. Any static state that
     * loadImage reads must therefore be declared above this line, or it will still hold its
     * default value.
     */
    public static Image borderImage = loadImage("border", 5,
            null);

    boolean helpShown;

    static Vector heroes = new Vector();
    static Image focusBorderImage;

    static Image menuBorderImage, number0Image, goldSheet, barSheet, rowSheet,
            boxSheet, expBorderImage, buttonSheetLeft, buttonSheetRight, boyImage,
            pointerImage, arrowSheet, menuItem0Image, menuItem1Image, menuBgImage,
            cImage, changeRoleImage;

    int[][] barSrcX;

    int[][] barSrcW;
    static Vector equipment = new Vector();
    static Image[] heroImages;

    /**
     * This array holds a single entry, so index 0 is the only valid index.
     */
    static final int[] fixedColorCode = { 136215 };
    static String[] characterNames = { "菲碧", "布莱特", "修恩", "莉莉奥" };

    /**
     * This is the panel rectangle in pixels. It spans x from 18 to 221 and y from 40 to 278.
     */
    static int panelX = 18, panelY = 40, panelWidth = 203, panelHeight = 238;

    static Menu blankMenuA;

    static Menu blankMenuB;

    static Popup infoBox;

    static int mainMenuIndex = 0;

    static boolean menuOpen = false;

    static boolean bagOpen = false;

    static boolean equipMode = false;

    static boolean firstFrame = true;

    static int equipSlot = 0;
    static int equipAction = 0;
    int selectedSkill;
    int pageIndex;
    Image armIcon;

    static boolean loaded = false;

    static boolean soundMenuOpen = false;
    static boolean musicMenuOpen = false;
    String[] menuLabels;

    public static String[] missionTitles;

    public static String[] missionTexts;

    public static String[] filteredDescs;

    public static String[] mission2Titles;

    public static String[] mission2Texts;

    public static String[] filteredNames;

    public static int[] flags;

    public static int[] counters;

    public static boolean autoFight = false;

    public static boolean canMove = true;

    public static String[] hintTexts = {
            "可以从头上有黄色惊叹号的人那里接到支线任务，完成支线任务可以得到很多额外的奖励 。",
            " 一个人的快乐，不是因为他拥有的多，而是因为他计较的少。", " 可以从头上有黄色问号的人 那里完成支线任务。",
            "情生智隔。",
            "当打不过某些怪物时，请通过 及时从商人处购买并更换装备来提升战斗力。",
            " 征服世界， 并不伟大，一个人能征服自己，才是世界上最伟大的人。 ",
            " 仔细阅读任务提示，就知道该去哪里。",
            "生气，就是拿别人的过错来惩罚自己。原谅别人，就是善待自己。",
            "有些怪物物防低，有些怪物法 防低。可以通过不同类型的攻击打击怪物弱点。",
            "把自己的欲望降到最低点，把自己的理性升华到最高点，就是圣人。",
            "1级、10级、15级、20级、25 级左右可以更换一次装备。", };
    public static int bgIndex = 0;
    public static Popup v_gong;
    public static Popup hintBox;
    public static int scrollMarginX = 30;
    public static int scrollMarginY = 30;

    public static boolean menuOpen2 = false;
    public static boolean hideOverlay = false;
    public static boolean canBattle = false;

    /**
     * This starts at -60 and is read together with fadeTimer while fadeActive is set.
     */
    public static int fadeOffset = -60;

    public static int fadeTimer = 0;

    public static boolean fadeActive = false;

    public static String spaceText = " ";
    public static int marginX = 30;
    public static int marginY = 30;

    public boolean isPaused;
    public boolean isGameOver;

    public int pendingSlot;

    public Menu overwriteMenu;

    public Menu readConfirmMenu;
    int shakeTimer;
    public static int pendingCount = 0;
    public static boolean tradeActive = false;
    public static int tradeCount = 0;

    int loadFlag;
    boolean backgroundActive;
    public Scene animSprite;
    static boolean sceneReady;
    int encounterLimit;
    static String serverName;
    String leftLabel;
    String rightLabel;
    public int selectedIndex;
    public Scene menuState;
}
