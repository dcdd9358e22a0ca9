/*
 * Runs the whole game screen as a full-screen Canvas with its own thread. run() repeats
 * updateLogic (key handling for the current screen), the deferred key-release step, Drawer.update,
 * updateGame (timers, actor movement and per-screen animation) and a synchronous repaint whose
 * paint goes through drawScreen. The static byte gameState selects the screen in all three passes,
 * while curState and lastGameState remember where a dialog, menu or the pause screen returns to.
 * The constructor reads the data tables from .tbd resources, settings and two save slots live in
 * record stores, and images go through loadImage and the shared imageCache. Menus, popups, the
 * tile map, actors and the battle screen are separate objects that this class drives and draws
 * every frame.
 */
package unnamed;
import com.dobetter.client.GameMidlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends Canvas implements Runnable {
    public static int picNumber;
    public static int messageId;
    public static boolean paused;
    public Image bufferImage = null;
    public Image backImage = null;
    /**
     * Title animation counter read by drawSplashScreen. It rises by one per painted title frame up
     * to 200. The ripple plays only while it is at most 80, the option strip fades in from 81 to
     * 95, and updateLogic ignores title input until it passes 96. Because it starts at 200, the
     * title opens on its still frame.
     */
    int animFrame = 200;
    /**
     * Set while a map change is running; updateGame then counts countdown down and drawScreen
     * paints only the transition.
     */
    public boolean mapTransition = false;
    /**
     * Frames left in a map transition. drawScreen shows the title scene while it is 19 or more,
     * updateGame takes the snapshot at 20, the wipe runs below 19, and at 0 the transition ends.
     */
    public int countdown = 47;
    boolean active = false;
    /**
     * Size of the ripple field, taken from backdropImage in prepareStage. Each of the four arrays
     * below holds fieldWidth * fieldHeight entries, indexed y * fieldWidth + x.
     */
    int fieldWidth;
    int fieldHeight;
    /**
     * Two height buffers for the title ripple. diffuseRipple writes the next heights into
     * itemCounts from maskLayerB and then swaps the references, so maskLayerB always holds the
     * newest heights.
     */
    short[] itemCounts;
    short[] maskLayerB;
    /**
     * frameIndexes receives the refracted pixels that drawSplashScreen passes to drawRGB;
     * frameDelays holds the unchanged backdrop pixels, read once with getRGB.
     */
    int[] frameIndexes;
    int[] frameDelays;
    int frame = 0;
    boolean alive = false;
    /**
     * Screen to return to when a dialog, menu or message closes. The show* methods copy gameState
     * here before switching, and resetState and several back-key handlers restore it.
     */
    static byte curState;
    /**
     * Current screen code, read by updateLogic, updateGame and drawScreen. It stays -1 until
     * loadImages sets 0 at the end of construction, so the loop, which is already running, does
     * nothing screen-specific before that.
     */
    public static byte gameState = -1;
    int tick = 0;
    static boolean flashing = false;
    Image background;
    Image gamelogoImage;
    static boolean debugMode = false;
    static boolean skipIntro = false;
    Image helpImage;
    /**
     * X positions of the three lanes in the logo animation; paintLogo adds 32 to each.
     */
    int[] laneX = { 35, 88, 140 };
    Image pauseImage = null;
    Image[] digitImages;
    Image cursorImage = null;
    Image hudImage = null;
    public static boolean frameLoopRunning = true;
    /**
     * Target frame length in milliseconds for the blocking logo loop in updateGame state 37. It is
     * also copied into the delay column of most stageTable rows.
     */
    public static int frameDelayMs = 40;
    public static int tickCount = 0;
    long lastTime = 0L;

    /**
     * Vertical offsets for logo images. paintLogo adds the value in a row's odd column to y 100 +
     * 55, so 16 draws an image 16 pixels lower than 0.
     */
    int[] stepOffsets = { 16, 14, 5, 1, -3, -2, 2 };
    int[] offsetValues = { 16, 12, 2, -8, -12 };
    /**
     * Codes that, paired with image 5 in stageTable, pick what paintLogo draws: actionCodes[0]
     * draws cursorImage, [1] draws digitImages[5] and [2] draws hudImage. actionCodes[3] matches
     * none of these tests, so that pairing draws nothing.
     */
    int[] actionCodes = { 18, 15, -2, 0 };
    int blockSize = 72;

    /**
     * Logo animation script of 34 rows. Columns 0–5 are three (image, value) pairs, one per lane.
     * Image -1 leaves the lane empty, 3 and 4 are placed at the x of lane 0 and lane 2, and 5
     * takes its form from actionCodes. Any other index draws that digitImages entry with the value
     * as a y offset. Column 6 is how long updateGame sleeps after showing the row, so the first
     * row is held 500 ms and the last 1000 ms.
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
    /**
     * Screen that was showing when hideNotify switched to the pause screen 126; the fire key in
     * state 126 returns to it.
     */
    static byte lastGameState = 0;

    static public final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static public final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static public final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Line height of the small font, used for line spacing and text centring throughout.
     */
    final static int fontHeight2 = smallFont.getHeight();
    Popup taskInfo;
    Thread gameThread;
    public static GameMidlet instance;

    byte[] keyStates = new byte[] { -1, -1, -1, -1, -1 };
    byte menuMode;

    byte moveSpeed = 1;

    /**
     * Active tab of the in-game menu, 0 to 5, wrapping in handleInput; drawPage, drawTabBar and
     * refreshMenu switch on it.
     */
    static byte menuMode2;

    byte sceneStep;

    /**
     * Sound choice, 0 for off or 1 for on. It indexes onOffLabels and is the first value
     * saveSettings writes; playMusic does nothing while it is 0.
     */
    static byte soundSetting;

    int pageCount;
    final int startPage;
    static int cursor;

    static int frameCount;

    static int seedA = -1996496005;
    static int seedB = -2013265920;
    static int seedC = -1996496004;

    static int songid;
    /**
     * Frame time in milliseconds. frameDelay is set from it, and the timers use it in place of a
     * frameDelay of 1.
     */
    static int barLength = 50;
    int intervalX;
    int intervalY;
    int mapOffsetX;
    int lineGap;
    int charIndex;
    int lineOffset;
    int animRow;
    int blinkCounter;
    int closeTime;

    /**
     * cycleIndex counts from 0 to cycleLength - 1, once per world tick, and then wraps to 0.
     */
    byte cycleIndex;
    byte cycleLength;

    int maxHits;
    boolean isTurning;
    boolean chasing;
    boolean blocked;
    boolean isBlocked;
    static boolean battleActive;
    boolean pageStarted;
    boolean exitConfirmed;
    boolean battleOver;
    int coinCount;
    boolean needsRedraw;
    boolean confirmed;
    boolean awaitingInput;
    /**
     * Direction keys held on the map. updateLogic sets them and run() clears them when it handles
     * a key release; handleMovementKeys moves the player while one is set.
     */
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    public static String playerName;
    String pendingText;
    String playerName2;
    String message;
    String label;
    int idx;

    /**
     * Name of the actor whose scripted walk the game is waiting for; when that walk ends,
     * updateGame calls game.setMode(3). awaitedAnimator does the same for an animation run.
     */
    String awaitedWalker;
    static String awaitedAnimator;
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

    static final String[] onOffLabels = { "关", "开" };

    static String[] saveSlotInfo = new String[2];

    static String[] saveSlotPrefixes = { "存档一：", "存档二：" };

    static final String[] equipMenuLabels = { "购买装备", "卖出装备" };
    static final String[] itemMenuLabels = { "购买道具", "卖出道具" };

    static final String[] shopActions = { "购买", "说明", "取消" };

    static final String[] sellActions = { "卖出", "说明", "取消" };

    static final String[] equipActions = { "选择装备", "卸下装备" };

    static final String[] retreatMessages = { "撤退失败！", "无法撤退！" };

    static final String[] expBonusLabels = { "双倍战斗经验奖励", "四倍战斗经验奖励" };

    static final String[] uiCoinMenuLabels = { "如何获得UI币", "UI币的作用",
            "UI币数量", "已发送短信", "返回" };

    static final String[] buyMenuLabels = { "购买", "说明", "返回" };

    static final String[] elementShopLabels = { "购买地之极", "购买水之极",
            "购买火之极", "购买金之极", "购买光之极",
            "购买暗之极", "说明", "返回" };

    static final String[] enterMenuLabels = { "进入", "说明", "离开" };

    static final String[] expBonusOffers = { "发送一条短信将战斗获得的经验值调整为初始设定值的2倍！",
            "发送一条短信将战斗获得的经验值调整为初始设定值的4倍！" };

    static final String[] expBonusResults = { "经验已调整为初始设定值的2倍，请继续游戏",
            "经验已调整为初始设定值的4倍，请继续游戏" };

    boolean notEnoughGold;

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
     * Every actor on the current map, the player included. drawActors draws them in depth order
     * and clearCaches empties the list.
     */
    static Vector actors = new Vector<Object>();
    /**
     * Actors with a running timed effect; updateGame removes each one once its effect has lapsed.
     */
    static Vector activeEffects = new Vector<Object>();
    /**
     * Camera offset added to world positions when drawing. centerCamera keeps it at zero or below:
     * for example, -400 when the view starts 400 pixels into the map.
     */
    static int cameraX2, cameraY2;
    String mapName;
    /**
     * While set, the direction and pause helpers return false, and isFirePressed and
     * isLeftSoftKeyPressed work only in state 126.
     */
    static boolean inputLocked;
    /**
     * Name of the actor the player last bumped into, or was bumped by; the menu key on the map
     * runs that actor's script.
     */
    String blockerName;
    String pickupName;
    boolean hitFlag;
    boolean shakeActive;
    boolean flashActive;
    int flashTimer;
    int currentTile;
    int lastX;
    int lastY;
    int resumeX;

    int resumeY;

    byte resumeFacing;

    int saveX;

    int saveY;
    static Random random = new Random();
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
    static int redColor = 16711680;
    /**
     * Per-hero stats: four heroes by 11 fields. Index 0 is current life with maximum 6, and index
     * 1 is current magic with maximum 7; drawPage and paintItemPanel show them as pairs. Index 8
     * is the level. Indexes 2, 3, 4, 9 and 10 are the other stats, which levelUp scales and
     * equipment shifts.
     */
    static int[][] heroStats = new int[4][11];
    /**
     * Per-hero experience: index 0 is the experience gathered at this level and index 1 the amount
     * needed for the next. startGame sets index 1 to 1 and levelUp sets it to getUpgradeCost, so
     * drawPage can divide by it.
     */
    static long[][] heroExp = new long[4][2];

    boolean[][] skillLearned;
    int gold;
    byte heroIndex;
    byte skillIndex;

    int[][] slotPositions;

    int[][] slotOffsets;

    /**
     * Equipment per hero: six slot bytes holding item ids, -1 for empty. Slots 0 to 3 are shown
     * and chosen in the menu, slots 0 to 4 add stat bonuses, and all six are saved.
     */
    static byte[][] equipIds = new byte[4][6];
    /**
     * Equipment candidates for the current slot, from getMatchingItems; drawItemGrid also
     * overwrites it while drawing its rows.
     */
    byte[] bagItems;
    byte bagPage;

    static byte[] itemList;
    /**
     * Owned count per item id, sized by the item table; it is saved and loaded as a whole.
     */
    static int[] itemCounts2;
    /**
     * Owned count minus what heroes have equipped, rebuilt by updateAvailableCounts. Menus list
     * these counts, and selling is capped by them.
     */
    static int[] itemCounts3;
    /**
     * Maps shop positions to item ids; itemCost, itemIndex and the goods menu share the same
     * index. startGame also writes the ids 33 to 47 whose stat 4 is 0 into its first entries.
     */
    static byte[] itemIndex;
    /**
     * Price per shop position, using the same index as itemIndex.
     */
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
    Menu optionsMenu;
    Menu messageBox;
    Menu saveSlotMenu;
    Menu loadMenu;
    Menu bonusMenu;
    Menu purchaseMenu;
    Menu recoverMenu;
    Menu pauseMenu;
    Game game;
    Grid battleScreen;
    Assets assets;
    /**
     * Cache keyed by resource path. loadImage stores only action images (type 3), and
     * loadAnimation stores animations. clearCaches clears it, and so does the end of a map
     * transition while menuState is set.
     */
    public static Hashtable imageCache = new Hashtable();
    String serverUrl;
    boolean soundEnabled;
    boolean encounterEnabled;
    boolean encounterOn;
    int spawnTimer;
    int milestoneTimer;
    int encounterSteps;
    int encounterJitter;
    static boolean keyReleasePending = false;

    int releasedKey;
    static int[] colorPalette = { 11456494, 12879693, 16763955, 16685312,
            15792546, 16777215 };
    /**
     * Border pieces used by drawFrame2, loaded while the class is initialised.
     */
    public static Image borderImage = loadImage("border", 5,
            null);

    boolean helpShown;

    /**
     * Party members in order. Entry 0 is the leader, whose id selects the player actor in
     * loadGame.
     */
    static Vector heroes = new Vector();
    static Image focusBorderImage;

    static Image menuBorderImage, number0Image, goldSheet, barSheet, rowSheet,
            boxSheet, expBorderImage, buttonSheetLeft, buttonSheetRight, boyImage,
            pointerImage, arrowSheet, menuItem0Image, menuItem1Image, menuBgImage,
            cImage, changeRoleImage;

    /**
     * Source position (barSrcX) and size (barSrcW) of each hero's strip in barSheet, indexed by
     * hero id.
     */
    int[][] barSrcX;

    int[][] barSrcW;
    static Vector equipment = new Vector();
    static Image[] heroImages;

    static final int[] fixedColorCode = { 136215 };
    static String[] characterNames = { "菲碧", "布莱特", "修恩", "莉莉奥" };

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

    /**
     * Main mission state, one entry per mission: 0 hides the mission, while 1 and 2 list it in the
     * quest tab.
     */
    public static int[] flags;

    /**
     * Side mission state, one entry per mission, with the same meaning as flags.
     */
    public static int[] counters;

    /**
     * True while the mode switched by setMoving is on. Switching it on also raises the player's
     * speed by 2.
     */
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
     * Slide position of the map caption in message. drawScreen adds 2 per frame; x uses it while
     * it is below 3, and y lifts the caption once it passes 100.
     */
    public static int fadeOffset = -60;

    /**
     * Frames without key input on the map; at 50, updateLogic restarts the caption slide.
     */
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

    public static int sharedValue;
    public static SoundPlayer musicPlayer;
    /**
     * Frame length in milliseconds for run() and the timers, set from barLength (50).
     */
    static int frameDelay;
    int height;
    int hintCount;
    int doubleGoldState;
    int cursorX;
    int cursorY2;
    static int loadStep;
    int encounterBase;
    int encounterRange;
    /**
     * Frame counter for the mode toast. setMoving sets it to 0, updateGame raises it back to 20,
     * and drawScreen shows the toast while it is below 10.
     */
    int fontHeight;
    /**
     * clipWidth and frameCounter size the bands of drawWipe; frameCounter grows by 2 per wipe
     * frame.
     */
    public static int clipWidth;
    public static int frameCounter;
    /**
     * Set while the transition snapshot exists; drawWipe clears it when the wipe is done.
     */
    public static boolean bufferReady;
    /**
     * Index of the stageTable row the logo animation is currently showing.
     */
    public static int selectedIndex2;
    Popup priceMenu;
    int elapsedTime;
    int cameraX;
    int cameraY;
    /**
     * Shared frame counter whose range depends on the screen: 0–30 on the logo, 0–10 on the title,
     * steps of 3 up to 60 while loading, and 0–3 on the map.
     */
    static int phase;
    public static int              displayMode;
    public static int              displayOption;
    public Image                   backgroundImage     = null;
    static boolean                 introShown          = false;
    Image[]                        clipImages;
    static int                     levelIndex;
    static int                     stepCount;
    static int                     barMax              = 50;
    int                            textIndex;
    int                            bonusOption;
    byte                           expLevel;
    int                            goldBonus;
    Image                          overlayImage;
    static int                     powerBonus          = 0;
    Menu                           bonusDetailMenu;
    boolean                        encounterSwitchBought;
    boolean                        encounterSwitchOn;
    boolean                        optionsReady;
    public static int globalCounter;
    public static boolean globalFlag;
    static int pendingState;
    static int levelCap = 50;
    static String[] messageLines;
    static String[] creditsLines = wrapText("asdsadsadasdsadasdsadsadsadsadsadsadasdsadsadasdsadsadsadsadsadasdsadsadsadsadsa", 210);
    public static Popup tipBox;
    public static Popup scrollBox;
    /**
     * introFade counts down the opening darkening of the intro screen; introTimer then counts up
     * until the intro closes itself above 600.
     */
    public static int introFade=30;
    public static int introTimer = 30;
    public static  boolean showHitbox=false;
    public static  int targetW=30;
    public static int targetH=30;
    public static  int stage=0;
    public static int sharedState;
    int tickDelay = 200;
    static byte screenState;
    int subState = 0;
    Image[] images;
    byte textPhase;
    int typedChars;
    int auxTimer;
    int auxLimit;
    int arrowOffset;
    /**
     * Index of the first line on the current dialog page; pages advance two lines at a time.
     */
    int dialogLine;
    int altDirection;
    boolean usingAltDirection;
    /**
     * Set while the player is pressed against an actor of type 2 or 3. Together with encounterOn,
     * it lets the menu key talk to blockerName.
     */
    boolean touchingNpc;
    boolean npcTouchingPlayer;
    boolean inEvent;
    boolean pageComplete;
    String loadedName;
    String speakerName;
    int portraitSide;
    static String[] dialogLines;
    static final String[] soundLabel = {"\u97f3\u6548\uff1a"};
    Image sceneImage;
    Image speakerPortrait;
    Image speakerPortraitRight;
    Image listenerPortraitLeft;
    Image listenerPortrait;
    static int eventStep = 0;
    String eventActorName;
    boolean collidedFlag;
    /**
     * Tile under the player's centre at the last movePlayer call, so a tile script loads only when
     * a new tile is entered.
     */
    int lastTileIndex;
    Menu mainMenu;
    Menu subMenu;
    public static Hashtable track = new Hashtable();
    boolean eventsDisabled;
    static boolean portraitLeft = false;
    static boolean twoPortraits = false;
    int[] frameSequence;
    public static int frameSpeedMs = 40;
    int counter = 0;
    int delay = 200;
    boolean triggered = false;
    Image soundAskImage;

    /**
     * Sets defaults, creates the helper objects, starts the game thread and then loads the data
     * tables and the first images. The loop runs alongside the loading but stays on no screen
     * until loadImages sets gameState to 0.
     */
    public GameCanvas() {
        this.animFrame = 200;
        this.countdown = 47;
        this.frame = 0;
        this.alive = false;
        this.tick = 0;
        this.pauseImage = null;
        this.cursorImage = null;
        this.hudImage = null;
        this.scrollOffset = 0;
        this.startPage = 2;
        this.mapOffsetX = 0;
        this.lineGap = 60;
        this.height = 0;
        this.coinCount = 0;
        this.playerName2 = "";
        this.hintCount = 0;
        this.notEnoughGold = false;
        this.serviceCode = "99";
        this.operatorCode = "013";
        this.channelCode = "Z600";
        this.menuLabels2 = new String[4];
        this.currentStage = 1;
        this.smsPromptText = "\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)";
        this.pendingMessage = "";
        this.sendNumber = "";
        this.smsCommand = "";
        this.gold = 500;
        this.slotPositions = new int[5][2];
        this.slotOffsets = new int[5][2];
        this.inBattle = false;
        this.inShop = false;
        this.soundEnabled = true;
        this.encounterEnabled = false;
        this.encounterOn = false;
        this.encounterSteps = 0;
        this.encounterJitter = 0;
        this.encounterBase = 50;
        this.encounterRange = 30;
        this.releasedKey = 0;
        this.barSrcX = new int[][] {{0, 0}, {31, 0}, {71, 0}, {102, 0}};
        this.barSrcW = new int[][] {{30, 13}, {41, 13}, {31, 13}, {42, 13}};
        this.selectedSkill = 0;
        this.pageIndex = 0;
        this.menuLabels = new String[] {"\u8fd4\u56de\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u50a8\u5b58\u8fdb\u5ea6", "\u58f0\u97f3\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
        this.isPaused = false;
        this.isGameOver = false;
        this.shakeTimer = 0;
        this.loadFlag = 0;
        this.backgroundActive = false;
        // fontHeight is set to 20 before the thread starts. A value below 10 would make drawScreen
        // draw the mode toast on the first frames.
        this.fontHeight = 20;
        this.selectedIndex = 0;
        this.menuState = null;
        setFullScreenMode(true);
        // battleScreen has to exist before loadSkillData, which sizes its skillLevels array.
        this.game = new Game(this);
        this.battleScreen = new Grid(this);
        this.assets = new Assets(this);
        cursor = 56;
        frameCount = 96;
        panelX = 18;
        panelY = 40;
        panelWidth = 203;
        panelHeight = 238;
        // (203 >> 1) - 3 = 98, near the middle of the panel width.
        int center = (panelWidth >> 1) - 3;
        this.centerPos = center;
        this.cursorY2 = center;
        this.cursorX = center;
        // Application properties are read only when divineWalkUnlocked is set. A failure is logged
        // and leaves the fields at their earlier values.
        if (divineWalkUnlocked) {
            try {
                if (this.alive) {
                    this.sendNumber = "13900000000";
                } else {
                    this.sendNumber = GameMidlet.getProperty("SendNo");
                }

                this.smsCommand = GameMidlet.getProperty("smsCMD");
                this.serverUrl = GameMidlet.getProperty("URL");
            } catch (Exception e) {
                Drawer.logError(e);
            }
        }

        frameDelay = barLength;
        this.gameThread = new Thread(this);
        this.gameThread.start();
        // Tables are read in this order: items, NPCs, enemies, skills, missions. loadImages comes
        // last because it switches gameState to 0.
        this.loadItemData();
        this.loadNpcData();
        this.loadEnemyData();
        this.loadSkillData();
        this.loadMissionData();
        this.loadImages();
    }

    /**
     * Whole seconds since startMillis, truncated: 1999 ms gives 1.
     */
    long elapsedSeconds(long startMillis) {
        return (System.currentTimeMillis() - startMillis) / 1000L;
    }

    /**
     * Writes one settings record in this order: byte soundSetting, int loadFlag, boolean canBattle,
     * byte difficulty, boolean encounterEnabled, int doubleGoldState. Any reader must use the same
     * order and types. Errors are logged and the save is dropped.
     */
    void saveSettings() {
        System.out.println("\u5b58\u6863");

        try {
            RecordStore store = RecordStore.openRecordStore("GameSet_huanjing01", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // With music off, loadFlag is forced to 1 before it is written; startGame later passes
            // loadFlag to scripts as isST.
            if (!musicOn) {
                this.loadFlag = 1;
            }

            System.out.println(this.loadFlag + "]]]]]]]");
            out.writeByte(soundSetting);
            out.writeInt(this.loadFlag);
            out.writeBoolean(canBattle);
            out.writeByte(this.difficulty);
            out.writeBoolean(this.encounterEnabled);
            out.writeInt(this.doubleGoldState);
            byte[] data = bytes.toByteArray();
            // Record 1 is the only record. It is replaced when present; in an empty store it is
            // added and receives id 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
            bytes.close();
            out.close();
        } catch (Exception e) {
            Drawer.logError(e);
        }

    }

    protected void hideNotify() {
        System.out.println("asdsads");
        // States 126 (pause) and 124 (sending) are skipped, so a second hide does not overwrite
        // lastGameState with the pause screen. Nothing pauses while backgroundActive is set.
        if (gameState != 126 && gameState != 124 && !this.backgroundActive) {
            lastGameState = gameState;
            gameState = 126;
            // The player is stopped and dropped only when soundSetting is non-zero. Music has to be
            // recreated later before it can be used again.
            if (soundSetting != 0) {
                musicPlayer.stop();
                musicPlayer = null;
            }

        }
    }

    protected void showNotify() {
    }

    /**
     * Reads item.tbd: an int count, then for each item a short, the UTF name, 14 more shorts and
     * the UTF description. The count is kept in cellCount and also sizes the owned, available,
     * shop-index and cost arrays. A read failure is printed and leaves the arrays filled only as
     * far as the read got.
     */
    void loadItemData() {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
            this.cellCount = stream.readInt();
            itemStats = new short[this.cellCount][itemStatCount];
            itemNames = new String[this.cellCount];
            itemDescs = new String[this.cellCount];
            itemCounts2 = new int[this.cellCount];
            itemCounts3 = new int[this.cellCount];
            itemIndex = new byte[this.cellCount];
            itemCost = new int[this.cellCount];

            for(int row = 0; row < this.cellCount; ++row) {
                itemStats[row][0] = stream.readShort();
                itemNames[row] = stream.readUTF();

                for(int col = 1; col < itemStatCount; ++col) {
                    itemStats[row][col] = stream.readShort();
                }

                itemDescs[row] = stream.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads npc.tbd: an int count, then for each NPC a short id, three UTF texts and two bytes,
     * spread over npcIds and the Actor tables.
     */
    void loadNpcData() {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/npc.tbd"));
            int count = stream.readInt();
            npcIds = new short[count];
            Actor.names = new String[count];
            Actor.descriptions = new String[count];
            Actor.dialogues = new String[count];
            Actor.types = new byte[count];
            Actor.variants = new byte[count];

            for(int row = 0; row < count; ++row) {
                npcIds[row] = stream.readShort();
                Actor.names[row] = stream.readUTF();
                Actor.descriptions[row] = stream.readUTF();
                Actor.dialogues[row] = stream.readUTF();
                Actor.types[row] = stream.readByte();
                Actor.variants[row] = stream.readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads enemy.tbd. Each row holds an int, the UTF name, eight more ints, two UTF texts and an
     * int stored in EnemyData.gold. getTableValue reads this table, and startGame takes rows 0 to
     * 3 as the starting stats of the four heroes.
     */
    void loadEnemyData() {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/enemy.tbd"));
            EnemyData.count = stream.readInt();
            enemyStats = new int[EnemyData.count][enemyStatCount];
            EnemyData.names = new String[EnemyData.count];
            EnemyData.descriptions = new String[EnemyData.count];
            EnemyData.notes = new String[EnemyData.count];
            EnemyData.gold = new int[EnemyData.count];

            for(int row = 0; row < EnemyData.count; ++row) {
                enemyStats[row][0] = stream.readInt();
                EnemyData.names[row] = stream.readUTF();

                for(int col = 1; col < enemyStatCount; ++col) {
                    enemyStats[row][col] = stream.readInt();
                }

                EnemyData.descriptions[row] = stream.readUTF();
                EnemyData.notes[row] = stream.readUTF();
                EnemyData.gold[row] = stream.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads skill.tbd: per skill a short, the name, eight more shorts and three texts. It also
     * sizes the per-hero skill arrays, so it must run after battleScreen exists.
     */
    void loadSkillData() {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
            Grid.skillCount = stream.readInt();
            Grid.skillStats = new short[Grid.skillCount][skillStatCount];
            this.battleScreen.skillLevels = new byte[4][Grid.skillCount];
            this.skillLearned = new boolean[4][Grid.skillCount];
            SkillText.names = new String[Grid.skillCount];
            SkillText.descriptions = new String[Grid.skillCount];
            SkillText.details = new String[Grid.skillCount];
            SkillText.notes = new String[Grid.skillCount];

            for(int row = 0; row < Grid.skillCount; ++row) {
                Grid.skillStats[row][0] = stream.readShort();
                SkillText.names[row] = stream.readUTF();

                for(int col = 1; col < skillStatCount; ++col) {
                    Grid.skillStats[row][col] = stream.readShort();
                }

                SkillText.descriptions[row] = stream.readUTF();
                SkillText.details[row] = stream.readUTF();
                SkillText.notes[row] = stream.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads mission.tbd and mission2.tbd, each an int count followed by title/text pairs. The
     * counts size flags and counters, which saveGame and loadGame walk in full.
     */
    void loadMissionData() {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/mission.tbd"));
            int count = stream.readInt();
            missionTitles = new String[count];
            missionTexts = new String[count];
            flags = new int[count];

            for(int row = 0; row < count; ++row) {
                missionTitles[row] = stream.readUTF();
                missionTexts[row] = stream.readUTF();
            }

            // The first stream is closed here; the finally block closes only the second one.
            stream.close();
            stream = new DataInputStream(this.getClass().getResourceAsStream("/mission2.tbd"));
            int count2 = stream.readInt();
            mission2Titles = new String[count2];
            mission2Texts = new String[count2];
            counters = new int[count2];

            for(int row = 0; row < count2; ++row) {
                mission2Titles[row] = stream.readUTF();
                mission2Texts[row] = stream.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Loads the logo screen images and sets gameState 0, which starts the logo countdown in
     * updateGame.
     */
    void loadImages() {
        this.background = this.loadImage("flogo", 6, null);
        this.gamelogoImage = this.loadImage("gamelogo", 6, null);
        backImage2 = this.loadImage("back", 0, null);
        tileImage = this.loadImage("tile", 1, null);
        frameImage = this.loadImage("bgframe", 1, null);
        this.arrowLeftImage = this.loadImage("arrow_l", 1, null);
        loadStep = 0;
        bgmName = "/kaishi.mid";
        gameState = 0;
    }

    /**
     * Drops the logo images, loads any missing title images, starts the title tune and switches to
     * the title screen 1.
     */
    void prepareStage() {
        this.helpShown = false;
        this.background = null;
        this.gamelogoImage = null;
        this.pauseImage = null;
        this.cursorImage = null;
        this.hudImage = null;
        this.digitImages = null;
        this.soundAskImage = null;
        bgmName = "/kaishi.mid";
        if (this.backdropImage == null) {
            this.backdropImage = this.loadImage("cover", 0, null);
        }

        if (this.optionImage == null) {
            this.optionImage = this.loadImage("option", 0, null);
        }

        if (this.arrowLeftImage == null) {
            this.arrowLeftImage = this.loadImage("arrow_l", 1, null);
        }

        if (frameImage == null) {
            frameImage = this.loadImage("bgframe", 1, null);
        }

        if (arrowDownImage == null) {
            arrowDownImage = this.loadImage("arrow_d", 1, null);
        }

        if (tileImage == null) {
            tileImage = this.loadImage("tile", 1, null);
        }

        if (backImage2 == null) {
            backImage2 = this.loadImage("back", 0, null);
        }

        this.playMusic(1);
        loadStep = 0;
        this.needsRedraw = false;
        this.animRow = 0;
        gameState = 1;
        // The ripple buffers are built only when animFrame is 0. With its starting value of 200,
        // the title goes straight to its still frame.
        if (this.animFrame == 0) {
            this.fieldWidth = this.backdropImage.getWidth();
            this.fieldHeight = this.backdropImage.getHeight();
            this.itemCounts = new short[this.fieldWidth * this.fieldHeight];
            this.maskLayerB = new short[this.fieldWidth * this.fieldHeight];
            this.frameIndexes = new int[this.fieldWidth * this.fieldHeight];
            this.frameDelays = new int[this.fieldWidth * this.fieldHeight];
            Image image = Image.createImage(this.fieldWidth, this.fieldHeight);
            Graphics graphics = image.getGraphics();
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.fieldWidth, this.fieldHeight);
            Drawer.drawImage(graphics, this.backdropImage, 0, 0, 0);
            // Copies the backdrop as ARGB into frameDelays once; refractRipple samples from it on
            // every frame.
            image.getRGB(this.frameDelays, 0, this.fieldWidth, 0, 0, this.fieldWidth, this.fieldHeight);
        }

    }

    /**
     * Clears the title state, then either loads a save (isGroup true, slot isScore) or starts a
     * new game with a fresh entity list.
     */
    void resetStage(boolean isGroup, int isScore) {
        this.fieldWidth = 0;
        this.fieldHeight = 0;
        this.itemCounts = null;
        this.maskLayerB = null;
        this.frameIndexes = null;
        this.frameDelays = null;
        this.needsRedraw = false;
        // gameState -1 keeps the loop idle until startGame sets state 2.
        gameState = -1;
        this.backdropImage = null;
        this.optionImage = null;
        Drawer.reset();
        if (isGroup) {
            this.startGame(isGroup, isScore);
        } else {
            Game.entities = new Vector(90);
            this.game.reset(3);
            this.mapOffsetX = 0;
            this.battleOver = false;
            this.coinCount = 0;
            this.startGame(false, 0);
            loadStep = 0;
        }

    }

    /**
     * The loop runs until exitConfirmed is set, then exits the application. Any exception in a frame
     * is printed and the loop continues with the next frame.
     */
    public void run() {
        while(!this.exitConfirmed) {
            // Example: with frameDelay 50, a frame that took 12 ms sleeps 38 ms, and one that took
            // 60 ms does not sleep.
            long frameStart = System.currentTimeMillis();

            try {
                // Input is handled first. A key pressed and released within one frame can
                // therefore set the direction flags here and have them cleared by the release step
                // below before updateGame moves anything.
                this.updateLogic();
                // keyReleasePending is consumed only once: it releases releasedKey, clears the turn and
                // key flags, and resets releasedKey.
                if(keyReleasePending) {
                    keyReleasePending = false;
                    Battle.releaseKey(releasedKey);
                    Battle.refresh();
                    isTurning = false;
                    keyLeft = false;
                    keyRight = false;
                    keyDown = false;
                    keyUp = false;
                    this.releasedKey = 0;
                }
                Drawer.update();
                this.updateGame();
                this.refreshScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // sleep out the rest of the frame time
            long elapsed = System.currentTimeMillis() - frameStart;
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep((long)frameDelay - elapsed);
                } catch (Exception e) {
                }
            }
        }

        // Reached only after exitConfirmed is set, which the isFirePressed branch of state 35
        // does.
        GameMidlet.exitApp();
    }


    static {
        // Runs during class initialisation, after the static field initialisers above it, and
        // writes the same values they already hold.
        musicOn = true;
        canBattle = false;
        frameDelayMs = 40;
        enemyStatCount = 9;
        itemStatCount = 15;
        skillStatCount = 9;
        barLength = 50;
        panelX = 18;
        panelY = 40;
        panelWidth = 203;
        panelHeight = 238;
    }

  /**
   * One logic tick. It ticks the price popup, advances the Game script, updates map actors and
   * effects, runs the per-screen timers, and finally counts down the shake, flash and toast
   * timers.
   */
  void updateGame() {
    if (priceMenu != null)
      priceMenu.tick();
    // game.update runs on the logo, loading, battle and map screens.
    switch (gameState) {
      case 0:
      case 2:
      case 15:
      case 18:
        game.update();
        break;
    }
    // World update for map-like screens numbered above 9. It is skipped during battle and in
    // states 114, 115, 24, 11 and 33, so those overlays freeze the map.
    if (gameState > 9 && !battleActive && gameState != 114 && gameState != 115 && gameState != 24 && gameState !=
      11 && gameState != 33) {
      // expire timed effects after 60 seconds
      for (int i = 0; i < activeEffects.size(); i++) {
        Actor effect = (Actor)activeEffects.elementAt(i);
        // elapsedSeconds counts from effectStart + effectDuration, so an effect started at t ms
        // with duration d is removed once more than 60 whole seconds have passed after t + d.
        if (elapsedSeconds(effect.effectStart + effect.effectDuration) > 60L) {
          effect.state = 1;
          effect.effectDuration = 0L;
          activeEffects.removeElementAt(i);
          effect = null;
        }
      }
      // On the map, phase cycles 0, 1, 2, 3, 0.
      if (gameState != 33)
        phase = (phase < 3) ? (phase + 1) : 0;
      cycleIndex = (cycleIndex < cycleLength - 1) ? (byte)(cycleIndex + 1) : 0;
      // moved is cleared for every actor before anything moves, so the moved flag read below
      // reflects only this tick.
      for (int i = 0; i < actors.size(); i++)
        ((Actor)actors.elementAt(i)).moved = false;
      // The player walks only on the map (state 18), in Game.mode 5, outside player state 4 and
      // when input is not locked.
      if (gameState == 18 && Game.mode == 5 && player.state !=
        4 && !inputLocked)
        handleMovementKeys();
      // handleMovementKeys can reach battleScreen.encounter() through movePlayer; if battleActive
      // is set by then, the actor pass is skipped for this tick.
      if (battleActive)
        return;
      for (int i = 0; i < actors.size(); i++) {
        Actor a = (Actor)actors.elementAt(i);
        // Timed actors lose one frame's time per tick: with timeLeft 120 and frameDelay 50, it
        // goes to 70, then 20, then 0 with timed cleared.
        if (a.timed)
          if (a.timeLeft >= ((frameDelay == 1) ? barLength : frameDelay)) {
            a.timeLeft -= (frameDelay == 1) ? barLength : frameDelay;
          } else {
            a.timeLeft = 0;
            a.timed = false;
          }
        if (a.scripted) {
          // scripted walk: one step per tick until the script length is reached
          if (a.scriptStep++ <= a.scriptLength) {
            if (a.name != player.name) {
              // Outside mode 5 the blocking actor stands still. A looping walker gives its step
              // back, so its walk is only paused.
              if (Game.mode != 5 && a.name == blockerName) {
                if (a.loopScript)
                  a.scriptStep--;
              } else {
                a.setDirection(a.scriptDirection);
                // A blocked looping walker also gives the step back and retries next tick; a
                // non-looping one loses the step.
                if (canMoveTo(a)) {
                  a.move(a.facing);
                } else if (a.loopScript) {
                  a.scriptStep--;
                }
              }
            } else {
              stepPlayer(a.scriptDirection);
            }
          } else if (!a.loopScript) {
            // A finished one-off walk stops the actor and resets its frame.
            if (a.name == player.name);
            a.scripted = false;
            a.frame = 0;
            if (a.name.equals(awaitedWalker))
              game.setMode(3);
          } else {
            // A looping walk turns to the actor's next direction and starts again from step 0.
            a.scriptDirection = a.nextDirection(a.scriptDirection);
            a.scriptStep = 0;
          }
        } else {
          // Free actors in state 1 head for a set target, or chase a visible nearby player in mode
          // 5. Otherwise they turn when Drawer.random(0, 20) returns 0, or keep walking.
          if (a.state == 1 && !a.frozen)
            if (a.hasTarget()) {
              a.aimAt(a.targetX, a.targetY);
              tryAction(a);
            } else if (a.isNear(player) && a.canSee(player) && Game.mode == 5 && !inEvent && !encounterOn) {
              // With chaseInterval 3, the counter runs from 0 to 3 and the aim is refreshed on
              // every fourth tick, at the centre of the player's sprite; tryAction still moves the
              // actor on every tick.
              if (a.chaseCounter >= a.chaseInterval) {
                a.chaseCounter = 0;
                a.aimAt(player.posX + (player.sprite.width >> 1), player.posY + (player.sprite.height >> 1));
              } else {
                a.chaseCounter++;
              }
              tryAction(a);
            } else if (Drawer.random(0, 20) == 0) {
              a.setDirection(Drawer.random(0, 4));
            } else {
              tryAction(a);
            }
          // State 6 actors walk, and after every actionInterval ticks they call turnRandom(a, 4),
          // which turns them only when random.nextInt() % 4 is 0.
          if (a.state == 6 && a.actionInterval > 0) {
            tryAction(a);
            a.actionTimer++;
            if (a.actionTimer >= a.actionInterval) {
              a.actionTimer = 0;
              turnRandom(a, 4);
            }
          }
          if (a.state == 10)
            tryAction(a);
          if (a.state == 9 && a.actionInterval > 0)
            performAction(a);
        }
        // Repeats are counted only when the last frame has run its full duration, so each pass
        // through the animation counts once.
        if (a.playingAnimation) {
          short barrierCount = a.sprite.animations[a.animation].frameCount;
          if (a.frame == barrierCount - 1) {
            if (a.frameTimer == a.frameDuration)
              a.animationRepeats--;
            // When the repeats run out, the actor goes back to its rest animation and takes that
            // number as its facing. An actor a script is waiting for releases it with
            // game.setMode(3).
            if (a.animationRepeats <= 0) {
              a.playingAnimation = false;
              a.animation = (byte)a.restAnimation;
              a.facing = (byte)a.restAnimation;
              a.frame = 0;
              if (a.name.equals(awaitedAnimator))
                game.setMode(3);
            }
          }
        }
        // Only actors that moved this tick and are not in state 4 get the walking animation.
        if (a.moved && a.state != 4) {
          a.animateMove(a.facing);
        } else {
          a.animateIdle(a.facing);
        }
        a = null;
      }
    }
    switch (gameState) {
      case 0:
        // The logo lasts 30 ticks, about 1.5 s at 50 ms per frame, before the sound prompt (38)
        // appears.
        if (phase < 30) {
          if (phase == 30)
            background = loadImage("flogo", 6, null);
          phase++;
        } else {
          gameState = 38;
        }
        break;
      case 1:
        // Title arrows use phase 0 to 10, then restart at 0.
        if (phase < 10) {
          phase++;
          break;
        }
        phase = 0;
        break;
      case 2:
        // The loading-screen phase runs 0, 3, ... 60, then back to 0.
        phase += 3;
        if (phase > 60)
          phase = 0;
        break;
      case 10:
        // blinkCounter runs from 0 to 4 on the dialog screen.
        if (gameState == 10 && blinkCounter++ > 3)
          blinkCounter = 0;
        break;
      case 11:
        // elapsedTime adds up milliseconds. With closeTime 800 and 50 ms frames, the message
        // closes itself on the 16th tick.
        elapsedTime += (frameDelay == 1) ? barLength : frameDelay;
        if (closeTime > 0 && elapsedTime >= closeTime)
          resetState();
        break;
      case 15:
        battleScreen.update();
        break;
      case 18:
        // Transition timeline from 47: while countdown is above 19, the wipe is kept at full width
        // and zero height; at 0, the map regains control.
        if (mapTransition) {
          if (countdown > 0) {
            if (countdown > 19) {
              if (clipWidth != 240)
                clipWidth = 240;
              if (frameCounter != 0)
                frameCounter = 0;
            }
            if (countdown == 20) {
              // snapshot the current scene once while counting down
              if (bufferImage == null) {
                bufferReady = true;
                bufferImage = Image.createImage(240, 320);
                Graphics g = bufferImage.getGraphics();
                if (!hideOverlay && tileMap != null)
                  tileMap.drawBelow(g, 0, 0);
                drawActors(g);
                if (!hideOverlay && tileMap != null)
                  tileMap.drawAbove(g, 0, 0);
              }
            }
          } else {
            System.out.println("\u91cd\u7f6e");
            if (Game.mode != 5)
              game.setMode(3);
            this.mapTransition = false;
            // Restoring 47 here lets the next mapTransition trigger replay the whole countdown. The
            // countdown-- below then runs once more, so the value stored after this tick is 46.
            this.countdown = 47;
            this.bufferImage = null;
            if (this.menuState != null) {
              System.out.println("\u56de\u6536");
              imageCache.clear();
              this.menuState = null;
            }
          }
          countdown--;
        }
        break;
      case 23:
        // Camera pan: scrollDeltaX and scrollDeltaY hold the distance still to move and shrink by
        // scrollSpeed each tick. When both reach 0, the map screen and mode 3 return.
        if (scrollDeltaX == 0 && scrollDeltaY == 0) {
          game.setMode(3);
          gameState = 18;
          break;
        }
        if (scrollDeltaX > 0) {
          // Example: a delta of 25 with speed 10 moves 10, then 10, then the remaining 5, so the
          // camera ends exactly 25 pixels further.
          if (scrollDeltaX >= scrollSpeed) {
            scrollDeltaX -= scrollSpeed;
            cameraX -= scrollSpeed;
            cameraX2 -= scrollSpeed;
          } else {
            cameraX -= scrollDeltaX;
            cameraX2 -= scrollDeltaX;
            scrollDeltaX = 0;
          }
        }
        if (scrollDeltaX < 0) {
          if (scrollDeltaX <= -scrollSpeed) {
            scrollDeltaX += scrollSpeed;
            cameraX += scrollSpeed;
            cameraX2 += scrollSpeed;
          } else {
            // Subtracting a negative remainder moves the camera by the distance that is left.
            cameraX -= scrollDeltaX;
            cameraX2 -= scrollDeltaX;
            scrollDeltaX = 0;
          }
        }
        if (scrollDeltaY > 0) {
          if (scrollDeltaY >= scrollSpeed) {
            scrollDeltaY -= scrollSpeed;
            cameraY -= scrollSpeed;
            cameraY2 -= scrollSpeed;
          } else {
            cameraY -= scrollDeltaY;
            cameraY2 -= scrollDeltaY;
            scrollDeltaY = 0;
          }
        }
        if (scrollDeltaY < 0) {
          if (scrollDeltaY <= -scrollSpeed) {
            scrollDeltaY += scrollSpeed;
            cameraY += scrollSpeed;
            cameraY2 += scrollSpeed;
            break;
          }
          cameraY -= scrollDeltaY;
          cameraY2 -= scrollDeltaY;
          scrollDeltaY = 0;
        }
        break;
      case 24:
        this.elapsedTime += (this.frameDelay == 1) ? this.barLength : this.frameDelay;
        if (this.closeTime > 0 && this.elapsedTime >= this.closeTime)
          resetState();
        break;
      case 25:
        // tick stops at 20; drawScreen keeps the credits screen black while it is below 2.
        if (this.tick < 20)
          this.tick++;
        this.elapsedTime += (this.frameDelay == 1) ? this.barLength : this.frameDelay;
        break;
      case 37:
        // The logo plays inside this case. The loop repaints each stageTable row, sleeps for its
        // delay and pads out to frameDelayMs, holding the game thread until all 34 rows have been
        // shown. paintLogo then sees frameLoopRunning false and calls prepareStage.
        loadLogo();
        while (frameLoopRunning) {
          repaint();
          serviceRepaints();
          try {
            Thread.sleep(stageTable[selectedIndex2][6]);
          } catch (Exception exception) {}
          selectedIndex2++;
          // The first row only stamps lastTime. Each later row also waits out the rest of
          // frameDelayMs since the previous row, on top of its own delay.
          if (lastTime == 0L) {
            lastTime = System.currentTimeMillis();
          } else {
            long diff = System.currentTimeMillis() - lastTime;
            if (diff < frameDelayMs)
              try {
                Thread.sleep(frameDelayMs - diff);
              } catch (Exception exception) {}
            lastTime = System.currentTimeMillis();
          }
          if (selectedIndex2 >= stageTable.length)
            frameLoopRunning = false;
        }
        break;
      default:
        break;
    }
    // Shake lasts while tileMap.shakeTime counts down, and flash while flashTimer does.
    if (this.shakeActive)
      if (this.tileMap.shakeTime > 0) {
        this.tileMap.shakeTime--;
      } else {
        this.shakeActive = false;
      }
    if (this.flashActive)
      if (this.flashTimer > 0) {
        this.flashTimer--;
      } else {
        this.flashActive = false;
      }
    // fontHeight climbs back to 20 after setMoving resets it; drawScreen shows the toast during
    // its first 10 ticks.
    if (this.fontHeight < 20)
      this.fontHeight++;
  }

  /**
   * Draws s with a one-pixel outline by stamping it at the four neighbouring positions in
   * outlineColor and then once in fillColor on top. The clip is set to the text box plus a margin
   * and is not restored.
   */
  static void drawOutlinedText(Graphics g, String s, int x, int y, int outlineColor, int fillColor, Font anchor) {
    g.setClip(x - 1, y - 1, anchor.stringWidth(s) + 5, anchor.getHeight() + 5);
    g.setColor(outlineColor);
    g.drawString(s, x - 1, y, 20);
    g.drawString(s, x + 1, y, 20);
    g.drawString(s, x, y - 1, 20);
    g.drawString(s, x, y + 1, 20);
    g.setColor(fillColor);
    g.drawString(s, x, y, Drawer.textAnchor);
  }

  /**
   * Title screen painter whose stage follows animFrame: first the ripple, then the fade-in of the
   * option strip, then the full menu with bobbing arrows.
   */
  void drawSplashScreen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    // optionImage holds seven option labels stacked vertically; animRow (0–6) picks which strip is
    // drawn.
    int DH = this.optionImage.getWidth();
    int DDH = this.optionImage.getHeight() / 7;
    // Subtraction binds before the shift, so this is (240 - DH) / 2, the centred x. For the same
    // reason, DH - DH >> 1 below evaluates to 0.
    int leftx = 240 - DH >> 1;
    int lefty = 277;
    int left = leftx - 18 - 10;
    int right = leftx + DH + 10;
    int l, r;
    // The arrows bob with phase: at phase 3 they sit 3 pixels outward, and at phase 7 2 pixels
    // inward.
    if (this.phase % 10 < 5) {
      l = left - this.phase % 5;
      r = right + this.phase % 5;
    } else {
      l = left + this.phase % 5;
      r = right - this.phase % 5;
    } 
    if (this.animFrame < 200)
      this.animFrame++; 
    int rx = 120, ry = 35;
    // Three drops land at frames 10, 20 and 40, each a disc of radius 5 pressed to a depth between
    // 20 and 50.
    if (this.animFrame == 10)
      addRipple(rx - 50, ry + 30, 5, 30); 
    if (this.animFrame == 40)
      addRipple(rx - 10, ry + 50, 5, 20); 
    if (this.animFrame == 20)
      addRipple(rx + 50, ry + 40, 5, 50); 
    if (this.animFrame <= 80) {
      diffuseRipple();
      refractRipple();
      g.drawRGB(this.frameIndexes, 0, this.fieldWidth, 0, 0, this.fieldWidth, this.fieldHeight, true);
    } else if (this.animFrame < 96) {
      // From frame 81 to 95, Drawer.fade receives (animFrame - 80) * 11, for example 110 at frame
      // 90.
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.backdropImage, 0, 0, 20);
      Drawer.drawRegion(g, 
          Drawer.fade(this.optionImage, (this.animFrame - 80) * 11), DH - DH >> 1, this.animRow * DDH, DH, DDH, 0, 240 - DH >> 1, 
          lefty - 2);
    } else {
      // Once the still frame is reached, the ripple buffers are dropped, since nothing reads them
      // again.
      if (this.frameDelays != null)
        this.frameDelays = null; 
      if (this.frameIndexes != null)
        this.frameIndexes = null; 
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.backdropImage, 0, 0, 20);
      Drawer.drawRegion(g, this.optionImage, DH - DH >> 1, this.animRow * DDH, DH, 
          DDH, 0, 240 - DH >> 1, lefty - 2);
      Drawer.drawRegion(g, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), 
          this.arrowLeftImage.getHeight(), 2, l, lefty - 2 + 
          (DDH - this.arrowLeftImage.getHeight() >> 1));
      Drawer.drawRegion(g, this.arrowLeftImage, 0, 0, this.arrowLeftImage.getWidth(), 
          this.arrowLeftImage.getHeight(), 0, r, lefty - 2 + 
          (DDH - this.arrowLeftImage.getHeight() >> 1));
    } 
  }

  /**
   * One wave step over the interior rows. Each new height is half the sum of the four neighbours
   * in the newest buffer, minus the older height, then damped by 1/32. Example: neighbours all at
   * -30 with an old height of 0 give -60, damped to -58 because -60 >> 5 is -2. The two buffers
   * then swap.
   */
  void diffuseRipple() {
    for (int i = this.fieldWidth; i < this.fieldWidth * this.fieldHeight - this.fieldWidth; i++) {
      this.itemCounts[i] = 
        (short)((this.maskLayerB[i - 1] + this.maskLayerB[i + 1] + this.maskLayerB[i - this.fieldWidth] + this.maskLayerB[i + this.fieldWidth] >> 1) - this.itemCounts[i]);
      this.itemCounts[i] = (short)(this.itemCounts[i] - (this.itemCounts[i] >> 5));
    } 
    short[] temp = this.maskLayerB;
    this.maskLayerB = this.itemCounts;
    this.itemCounts = temp;
  }

  /**
   * Shifts each pixel of rows 1 to fieldHeight - 2 by the height slope around it. The horizontal
   * difference offsets x, the vertical one offsets y, and the backdrop pixel found there is copied
   * into frameIndexes. Pixels whose offset would leave the field keep their previous value.
   */
  void refractRipple() {
    int k = this.fieldWidth;
    for (int y = 1; y < this.fieldHeight - 1; y++) {
      for (int x = 0; x < this.fieldWidth; x++) {
        int x1 = this.maskLayerB[k - 1] - this.maskLayerB[k + 1];
        int y1 = this.maskLayerB[k - this.fieldWidth] - this.maskLayerB[k + this.fieldWidth];
        if (y + y1 < 0) {
          k++;
        } else if (y + y1 > this.fieldHeight) {
          k++;
        } else if (x + x1 < 0) {
          k++;
        } else if (x + x1 > this.fieldWidth) {
          k++;
        } else {
          int x2 = x + x1;
          int y2 = y + y1;
          int m = this.fieldWidth * y2 + x2;
          int n = this.fieldWidth * y + x;
          if (n < this.frameIndexes.length - 1 && m < 
            this.frameDelays.length - 1) {
            this.frameIndexes[n++] = 
              this.frameDelays[m++];
          } else if (n > this.frameIndexes.length - 1 && m > 
            this.frameDelays.length - 1) {
            this.frameIndexes[n++ - this.frameIndexes.length] = 
              this.frameDelays[m++ - this.frameDelays.length];
          } 
          k++;
        } 
      } 
    } 
  }

  /**
   * Presses a disc of radius width into maskLayerB at height -depth. For example, addRipple(70,
   * 65, 5, 30) sets every pixel closer than 5 to (70, 65) to -30. A disc whose bounding square
   * would cross the field edge is ignored.
   */
  void addRipple(int x, int y, int width, int depth) {
    if (x + width > this.fieldWidth || y + width > this.fieldHeight || x - width < 0 || y - width < 0)
      return; 
    for (int i = x - width; i < x + width; i++) {
      for (int j = y - width; j < y + width; j++) {
        if ((i - x) * (i - x) + (j - y) * (j - y) < width * width)
          this.maskLayerB[this.fieldWidth * j + i] = (short)-depth; 
      } 
    } 
  }

  /**
   * Black screen with a centred status text, drawn in state 124.
   */
  void drawSendingScreen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.setColor(16777215);
    String s = "发送中...";
    g.drawString(s, (240 - smallFont.stringWidth(s) >> 1), (320 - fontHeight2 >> 1), 20);
  }

  /**
   * Scrolls messages upward 3 pixels per frame until the bottom of the text is above y 257, then
   * lets the player scroll: coinCount 1 moves back toward the top and 2 moves further down.
   */
  private void drawScrollingText(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    int bx = 28;
    int by = 30;
    int borderSize = 63;
    drawFrame2(g, 0, 0, 240, 320);
    int speed = 3;
    // While needsRedraw is set, the automatic scroll waits.
    if (!this.battleOver && !this.needsRedraw) {
      // Example with fontHeight2 12 and 20 lines (320 pixels): the offset steps 0, -3, ... and
      // stops at -66, where 320 - 66 = 254 is under 257.
      if (this.messages.length * (fontHeight2 + 4) + this.mapOffsetX >= 257) {
        this.mapOffsetX -= speed;
      } else {
        this.battleOver = true;
      }
    }
    if (this.battleOver) {
      if (this.coinCount == 1 && this.mapOffsetX < 0)
        this.mapOffsetX += speed; 
      if (this.coinCount == 2 && 
        this.messages.length * (fontHeight2 + 4) + this.mapOffsetX >= 257)
        this.mapOffsetX -= speed; 
    } 
    g.setColor(16777215);
    g.setClip(0, by, 240, 320 - borderSize);
    for (int i = 0; i < this.messages.length; i++) {
      int y = i * (fontHeight2 + 4) + 30;
      g.drawString(this.messages[i], bx, y + this.mapOffsetX, 20);
    } 
    if (this.battleOver) {
      // Arrows appear only after the automatic scroll: one at the top while text is scrolled past
      // the top edge, one at the bottom while more text lies below.
      if (this.mapOffsetX < 0)
        Drawer.drawRegion(g, arrowDownImage, 0, 0, arrowDownImage.getWidth(), 
          arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10); 
      if (this.messages.length * (fontHeight2 + 4) + this.mapOffsetX >= 257) {
        Drawer.drawTransformed(g, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
      } 
    } 
  }

  /**
   * Help text inside the menu frame. It scrolls up 3 pixels per frame and jumps back to the top
   * once its bottom passes y 30, so it loops.
   */
  private void drawHelpPanel(Graphics g) {
    int speed = 3;
    if (!this.battleOver && !this.needsRedraw) {
      if (this.messages.length * (fontHeight2 + 4) + this.mapOffsetX >= 30) {
        this.mapOffsetX -= speed;
      } else {
        this.battleOver = true;
      }
    }
    if (this.battleOver) {
      this.battleOver = false;
      this.mapOffsetX = 0;
    }
    if (this.battleOver) {
      if (this.coinCount == 1 && this.mapOffsetX < 0)
        this.mapOffsetX += speed; 
      if (this.coinCount == 2 && 
        this.messages.length * (fontHeight2 + 4) + this.mapOffsetX >= 257)
        this.mapOffsetX -= speed; 
    } 
    // The frame, tab bar and both buttons are redrawn every frame around the clipped text box.
    drawFrame(g, panelX, panelY, panelWidth, panelHeight);
    drawTabBar(g, 28, 255);
    drawBorderBox(g, panelX + 27, panelY + 25, 150, 135);
    drawBorderBox(g, panelX + 27, panelY + 165, 70, 30);
    drawBorderBox(g, panelX + 108, panelY + 165, 70, 30);
    
    g.setClip(0, 0, 240, 320);
    Drawer.drawText(g, "确定", panelX + 48, panelY + 170, highlightColor, shadowColor);
    Drawer.drawText(g, "返回", panelX + 130, panelY + 170, highlightColor, shadowColor);
    
    g.setClip(panelX + 29, panelY + 30, 145, 125);
    g.setColor(textColor);
    for (int i = 0; i < this.messages.length; i++) {
      int y = i * (fontHeight2 + 4) + 30;
      g.drawString(this.messages[i], 50, y + this.mapOffsetX, 20);
    } 
  }

  static void drawFooter(Graphics g) {
    int leftY = 17;
    // The footer image sits 84 pixels from the bottom when battleActive is set, and 17 pixels
    // otherwise.
    if (battleActive)
      leftY = 84; 
    g.setClip(0, 320 - leftY, 240, backImage2.getHeight());
    g.drawImage(backImage2, 240 - backImage2.getWidth() - 10, 320 - leftY, 20);
  }

  private void handleTextScreenInput() {
    // Key 10 leaves. When dirty is set the text came from the title and state 1 returns; otherwise
    // the in-game menu (state 7) returns, rebuilt by refreshMenu.
    if (Battle.isKeyPressed(10, true)) {
      Drawer.reset();
      if (this.dirty) {
        gameState = 1;
      } else {
        gameState = 7;
        refreshMenu();
      } 
    } 
    // Up and down steer only after the automatic scroll has ended. keyReleased resets coinCount to
    // 0 in state 3, which stops the manual scroll.
    if (this.battleOver) {
      if (isUpPressed()) {
        this.coinCount = 1;
      } else if (isDownPressed()) {
        this.coinCount = 2;
      } 
    }
  }

  // splits text into lines of at most maxWidth pixels; text inside {...} takes no width
  public static String[] wrapText(String mainText, int maxWidth) {
    // pi is the pixel width of the current line, flag is where the current line starts, and posj
    // is the last break position.
    int pi = 0;
    int posj = 0;
    int flag = 0;
    // needAddr is true between '{' and '}', where characters add no width. rIndex makes the first
    // character outside braces add none either.
    boolean needAddr = false;
    boolean rIndex = false;
    Vector v = new Vector(90);
    for (int i = 0; i < mainText.length(); i++) {
      if (mainText.charAt(i) == '{')
        needAddr = true; 
      if (!needAddr)
        if (!rIndex) {
          rIndex = true;
        } else {
          pi += 
            smallFont.charWidth(mainText.charAt(i));
        }  
      if (mainText.charAt(i) == '}')
        needAddr = false; 
      // A line ends before the character that reached maxWidth or before a '\n', and that
      // character starts the next line; a leading '\n' is stripped below. Example: "ab\ncd" gives
      // "ab" and "cd".
      if (pi >= maxWidth || mainText.charAt(i) == '\n') {
        posj = i;
        v.addElement(new String(mainText.substring(flag, posj)));
        flag = i;
        pi = 0;
      } 
    } 
    // The text after the last break becomes the last line. Empty text returns an empty array.
    if (posj < mainText.length()) {
      if (mainText.charAt(posj) == '\n')
        posj++; 
      v.addElement(new String(mainText.substring(posj, mainText.length())));
    } 
    String[] ret = new String[v.size()];
    for (int j = 0; j < v.size(); j++) {
      ret[j] = (String)v.elementAt(j);
      // Every line except the last loses a leading '\n'; the last one already had it skipped by
      // the posj++ above.
      if (j != v.size() - 1 && ret[j].startsWith("\n"))
        ret[j] = ret[j].substring(1, ret[j].length()); 
    } 
    return ret;
  }

	/**
	 * Resets the session and then either builds a new game or loads save slot saveNum. Game begin
	 * and the "key" and "isST" vars are set in both paths, after the state is in place.
	 */
	void startGame(boolean fromSave, int saveNum) {
		autoFight = false;
		loaded = false;
		gameState = 2;
		tickCount = 0;
		this.game.continuing = fromSave;
		heroes.removeAllElements();
		equipment.removeAllElements();
		cameraY2 = 0;
		cameraX2 = 0;
		int keyCount = 0;

		// Collects the ids 33 to 47 whose stat 4 is 0 into the front of itemIndex and copies them
		// to availableKeys. When none are found, availableKeys keeps its old value.
		for (int item = 33; item <= 47; ++item) {
			if (getItemStat(item, 4) == 0) {
				itemIndex[keyCount] = (byte) item;
				++keyCount;
			}
		}

		if (keyCount > 0) {
			availableKeys = new int[keyCount];

			for (int i = 0; i < keyCount; ++i) {
				availableKeys[i] = itemIndex[i];
			}
		}

		// game.resetState runs before either branch fills in the new state.
		this.game.resetState();
		if (!fromSave) {
			// New game: hero 0 leads and is also the only equipment entry.
			player = new Actor(0);
			player.action = 0;
			HeroEntry entry = new HeroEntry();
			entry.id = 0;
			heroes.addElement(entry);
			equipment.addElement(entry);
			this.encounterEnabled = false;
			this.encounterOn = false;
			battleLevel = 1;

			int hero;
			// Base stats come from rows 0–3 of the enemy table. Fields 2 and 3 fill both the
			// current and maximum life and magic, fields 4–8 fill the other stats, and the level
			// starts at 1.
			for (hero = 0; hero < 4; ++hero) {
				heroStats[hero][6] = heroStats[hero][0] = getTableValue(hero, 2);
				heroStats[hero][7] = heroStats[hero][1] = getTableValue(hero, 3);
				heroStats[hero][2] = getTableValue(hero, 4);
				heroStats[hero][3] = getTableValue(hero, 5);
				heroStats[hero][4] = getTableValue(hero, 6);
				heroStats[hero][9] = getTableValue(hero, 7);
				heroStats[hero][10] = getTableValue(hero, 8);
				heroStats[hero][8] = 1;
				heroStats[hero][5] = 0;
			}

			// Experience starts at 0, with 1 needed for the next level.
			for (hero = 0; hero < heroExp.length; ++hero) {
				heroExp[hero][0] = 0L;
				heroExp[hero][1] = 1L;
			}

			// -1 marks an empty skill slot; paintSkillPanel stops listing at the first one.
			for (hero = 0; hero < 4; ++hero) {
				for (int skill = 0; skill < Grid.skillCount; ++skill) {
					this.battleScreen.skills[hero][skill] = -1;
				}

				this.battleScreen.selectedSkill[hero] = -1;
				this.battleScreen.skillCounts[hero] = 0;
			}

			// All six equipment slots start empty (-1).
			for (hero = 0; hero < 4; ++hero) {
				for (int slot = 0; slot < 6; ++slot) {
					equipIds[hero][slot] = -1;
				}
			}

			for (hero = 0; hero < 4; ++hero) {
				for (int skill = 0; skill < Grid.skillCount; ++skill) {
					this.skillLearned[hero][skill] = false;
				}
			}

			for (hero = 0; hero < flags.length; ++hero) {
				flags[hero] = 0;
			}

			for (hero = 0; hero < counters.length; ++hero) {
				counters[hero] = 0;
			}

			// Item counts are rebuilt at the size of the item table, so nothing is owned.
			this.gold = 5500;
			itemCounts2 = null;
			itemCounts3 = null;
			itemCounts2 = new int[this.cellCount];
			itemCounts3 = new int[this.cellCount];
			// Hero 0 starts knowing skill 25, then the start script runs.
			this.battleScreen.learnSkill(0, (byte) 25, false);
			this.game.load("/start.s");
		} else {
			this.loadGame(saveNum);
		}

		// begin runs after the world is built in both branches. The isST variable passes loadFlag
		// to scripts, and a set loadFlag also turns musicOn off.
		this.game.begin();
		Game.setVar("key", 2);
		Game.setVar("isST", this.loadFlag);
		if (this.loadFlag > 0) {
			System.out.println("读档");
			musicOn = false;
		}

	}

	/**
	 * Restores a save written by saveGame into the current state. An empty store only sets
	 * Game.mode to 3 and returns. Any read or storage exception is swallowed, which can leave
	 * the state partly loaded.
	 */
	void loadGame(int slot) {
		try {
			RecordStore store = RecordStore.openRecordStore("huanjing" + slot, true);
			if (store.getNumRecords() <= 0) {
				Game.mode = 3;
				store.closeRecordStore();
				return;
			}

			// Game.mode is 5 during the read and 3 once it is done; the early repaint shows a
			// blank caption while reading.
			Game.mode = 5;
			Game.pendingEvents.removeAllElements();
			Drawer.reset();
			this.game.caption = " ";
			this.refreshScreen();
			byte[] record = store.getRecord(1);
			ByteArrayInputStream input = new ByteArrayInputStream(record);
			DataInputStream reader = new DataInputStream(input);
			this.playerName2 = reader.readUTF();
			// The save title is also kept in message, which saveGame writes back for slots other
			// than 2.
			this.message = this.playerName2;

			// record layout mirrors saveGame
			int heroCount = reader.readInt();
			for (int i = 0; i < heroCount; ++i) {
				HeroEntry entry = new HeroEntry();
				entry.id = reader.readInt();
				heroes.addElement(entry);
			}

			int equipCount = reader.readInt();
			for (int i = 0; i < equipCount; ++i) {
				HeroEntry entry = new HeroEntry();
				entry.id = reader.readInt();
				equipment.addElement(entry);
			}

			// Game.vars must have room for the stored count.
			short varTotal = reader.readShort();
			for (int i = 0; i < varTotal; ++i) {
				Game.vars[i] = reader.readInt();
			}

			// The leader's id selects the player actor.
			int leaderId = ((HeroEntry) heroes.elementAt(0)).id;
			player = new Actor(leaderId);
			player.action = 0;
			cameraX2 = reader.readShort();
			cameraY2 = reader.readShort();
			player.posX = reader.readShort();
			player.posY = reader.readShort();
			player.facing = reader.readByte();
			this.lastX = cameraX2;
			this.lastY = cameraY2;
			this.mapName = reader.readUTF();
			this.gold = reader.readInt();

			int hero;
			// itemCounts2 is read at its current size, so the item table must match the one the
			// save was written with. The same holds for the skill count and the two mission
			// counts.
			for (hero = 0; hero < itemCounts2.length; ++hero) {
				itemCounts2[hero] = reader.readInt();
			}

			for (hero = 0; hero < 4; ++hero) {
				int index;
				for (index = 0; index < 6; ++index) {
					equipIds[hero][index] = reader.readByte();
				}

				for (index = 0; index < Grid.skillCount; ++index) {
					this.battleScreen.skills[hero][index] = reader.readByte();
					this.skillLearned[hero][index] = reader.readBoolean();
				}
				// the record keeps the skills, not how many there are: count the learnt ones
				this.battleScreen.skillCounts[hero] = (byte) this.battleScreen.learnt(hero);

				this.battleScreen.selectedSkill[hero] = reader.readByte();

				for (index = 0; index < 11; ++index) {
					heroStats[hero][index] = reader.readInt();
				}

				for (index = 0; index < 2; ++index) {
					heroExp[hero][index] = reader.readLong();
				}
			}

			this.cameraX = reader.readInt();
			this.cameraY = reader.readInt();

			for (hero = 0; hero < flags.length; ++hero) {
				flags[hero] = reader.readInt();
			}

			for (hero = 0; hero < counters.length; ++hero) {
				counters[hero] = reader.readInt();
			}

			// The restored position and camera are copied to the resume fields before the map
			// script loads.
			this.resumeX = player.posX;
			this.resumeY = player.posY;
			this.resumeFacing = player.facing;
			this.saveX = this.cameraX;
			this.saveY = this.cameraY;
			// The map named in the save is loaded last, after all other state is restored.
			this.game.load(this.mapName);
			reader.close();
			store.closeRecordStore();
			Drawer.reset();
			Game.mode = 3;
		} catch (Exception e) {
		}

	}

	/**
	 * Writes the whole game to record store "huanjing" + slot, in the order loadGame reads it. On
	 * any exception it prints and returns without showing the saved message.
	 */
	public void saveGame(int slot) {
		System.out.println("sadsadsa");

		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(output);
			// Slot 2 stores a completion text instead of the current title: Game.getVar("ST") *
			// 100 / 92 percent in integer maths, so 46 gives 50.
			if (slot == 2) {
				writer.writeUTF("完成度 " + Game.getVar("ST") * 100 / 92 + "%");
			} else {
				writer.writeUTF(this.message);
			}

			int size = heroes.size();
			writer.writeInt(size);

			int i;
			for (i = 0; i < size; ++i) {
				writer.writeInt(((HeroEntry) heroes.elementAt(i)).id);
			}

			size = equipment.size();
			writer.writeInt(size);

			for (i = 0; i < size; ++i) {
				writer.writeInt(((HeroEntry) equipment.elementAt(i)).id);
			}

			// The variable count is written as a short, and loadGame reads it back as a short, so
			// Game.varCount must fit in a signed 16-bit value.
			writer.writeShort(Game.varCount);

			for (i = 0; i < Game.varCount; ++i) {
				writer.writeInt(Game.vars[i]);
			}

			// Positions are written as shorts, so map coordinates must stay within -32768 to
			// 32767.
			writer.writeShort(cameraX2);
			writer.writeShort(cameraY2);
			writer.writeShort(player.posX);
			writer.writeShort(player.posY);
			writer.writeByte(player.facing);
			writer.writeUTF(this.mapName);
			writer.writeInt(this.gold);

			// itemCounts2, the skill rows and the mission arrays are written at full length with
			// no count, so loadGame must read them at the same sizes.
			for (i = 0; i < itemCounts2.length; ++i) {
				writer.writeInt(itemCounts2[i]);
			}

			for (i = 0; i < 4; ++i) {
				int index;
				for (index = 0; index < 6; ++index) {
					writer.writeByte(equipIds[i][index]);
				}

				for (index = 0; index < Grid.skillCount; ++index) {
					writer.writeByte(this.battleScreen.skills[i][index]);
					writer.writeBoolean(this.skillLearned[i][index]);
				}

				writer.writeByte(this.battleScreen.selectedSkill[i]);

				// heroStats rows have 11 entries, which matches the fixed 11 that loadGame reads.
				for (index = 0; index < heroStats[i].length; ++index) {
					writer.writeInt(heroStats[i][index]);
				}

				for (index = 0; index < heroExp[i].length; ++index) {
					writer.writeLong(heroExp[i][index]);
				}
			}

			writer.writeInt(this.cameraX);
			writer.writeInt(this.cameraY);

			for (i = 0; i < flags.length; ++i) {
				writer.writeInt(flags[i]);
			}

			for (i = 0; i < counters.length; ++i) {
				writer.writeInt(counters[i]);
			}

			RecordStore store = RecordStore.openRecordStore("huanjing" + slot, true);
			byte[] data = output.toByteArray();
			// Record 1 is replaced when the slot already holds one.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}

			store.closeRecordStore();
			output.close();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		this.game.showMessage("游戏已保存", 800, true, false);
	}

	/**
	 * True when the slot's store holds a record. Opening creates an empty store if none exists,
	 * and any error reports false.
	 */
	boolean hasSave(int slot) {
		boolean exists = false;

		try {
			RecordStore store = RecordStore.openRecordStore("huanjing" + slot, true);
			if (store.getNumRecords() > 0)
				exists = true;
			else
				exists = false;

			store.closeRecordStore();
		} catch (Exception e) {
		}

		return exists;
	}

	/**
	 * Switches the mode announced by the toast. On sets autoFight and encounterOn and raises the
	 * player's speed by 2; off clears both. Setting fontHeight to 0 restarts the toast timer in
	 * both cases.
	 */
	public void setMoving(boolean moving) {
		if (moving) {
			autoFight = true;
			this.encounterOn = true;
			this.fontHeight = 0;
			player.resetMotion();
			player.speed += 2;
		} else {
			this.fontHeight = 0;
			autoFight = false;
			this.encounterOn = false;
			player.resetMotion();
		}

	}

	/**
	 * Experience needed to reach the next level from the current level in index 8, using integer
	 * division. For example, level 5 gives 120 * 7 / 5 + 400 = 568. The divisors stay positive in
	 * each band up to level 50 (51 - level), and heroes stop at levelCap (50, Grid.gainExp), so no
	 * higher level asks for a cost.
	 */
	long getUpgradeCost(int hero) {
		long cost;
		// More bands: level 12 gives 1200 * 15 / 8 + 700 = 2950, level 25 gives 4000 * 25 / 5 +
		// 1000 = 21000, and level 40 gives 20000 * 50 / 10 + 10000 = 110000. Levels 9, 19 and 29
		// use fixed values.
		if (heroStats[hero][8] == 0)
			cost = 100L;
		else if (heroStats[hero][8] == 1)
			cost = 300L;
		else if (heroStats[hero][8] < 9)
			cost = (120 * (heroStats[hero][8] + 2) / (10 - heroStats[hero][8]) + 400);
		else if (heroStats[hero][8] == 9)
			cost = 1300L;
		else if (heroStats[hero][8] < 19)
			cost = (1200 * (heroStats[hero][8] + 3) / (20 - heroStats[hero][8]) + 700);
		else if (heroStats[hero][8] == 19)
			cost = 15500L;
		else if (heroStats[hero][8] < 29)
			cost = (4000 * heroStats[hero][8] / (30 - heroStats[hero][8]) + 1000);
		else if (heroStats[hero][8] == 29)
			cost = 170000L;
		else if (heroStats[hero][8] <= 49)
			cost = (20000 * (heroStats[hero][8] + 10) / (50 - heroStats[hero][8]) + 10000);
		else
			cost = (80000 * (heroStats[hero][8] + 10) / (51 - heroStats[hero][8]) + 10000);

		return cost;
	}

	/**
	 * Raises a hero by one level. It sets the next cost from the level before the increase, scales
	 * the stats by a per-hero growth table, and refills life and magic.
	 */
	void levelUp(int hero) {
		// getUpgradeCost still sees the old level, so going from 5 to 6 sets the need to 568.
		heroExp[hero][1] = this.getUpgradeCost(hero);
		heroExp[hero][0] = 0L;
		heroStats[hero][8]++;
		int[] growth = new int[7];

		// take equipment bonuses off before scaling the base stats
		for (int slot = 0; slot < 5; ++slot) {
			applyStatBonus(hero, equipIds[hero][slot], -1);
		}

		// Growth is a percentage over divisor 100 below level 40: for example, maximum life 200
		// with growth 104 becomes 208, and 205 becomes 213 after truncation. Levels 40–49 use 101;
		// levels 50–59 use 108 over 105.
		int divisor = 100;
		if (heroStats[hero][8] < 40) {
			switch (hero) {
				case 0:
					growth[0] = 104;
					growth[1] = 103;
					growth[2] = 104;
					growth[3] = 103;
					growth[4] = 104;
					growth[5] = 103;
					growth[6] = 103;
					break;
				case 1:
				case 2:
					growth[0] = 108;
					growth[1] = 103;
					growth[2] = 108;
					growth[3] = 104;
					growth[4] = 100;
					growth[5] = 101;
					growth[6] = 101;
					break;
				case 3:
					growth[0] = 105;
					growth[1] = 105;
					growth[2] = 105;
					growth[3] = 105;
					growth[4] = 105;
					growth[5] = 105;
					growth[6] = 105;
					break;
				case 4:
					growth[0] = 106;
					growth[1] = 103;
					growth[2] = 106;
					growth[3] = 103;
					growth[4] = 102;
					growth[5] = 104;
					growth[6] = 102;
					break;
				case 5:
					growth[0] = 102;
					growth[1] = 108;
					growth[2] = 106;
					growth[3] = 102;
					growth[4] = 100;
					growth[5] = 110;
					growth[6] = 103;
			}
		} else if (heroStats[hero][8] < 50) {
			for (int i = 0; i < 7; ++i) {
				growth[i] = 101;
			}
		} else if (heroStats[hero][8] < 60) {
			for (int i = 0; i < 7; ++i) {
				growth[i] = 108;
			}

			divisor = 105;
		}

		heroStats[hero][6] = heroStats[hero][6] * growth[0] / divisor;
		heroStats[hero][7] = heroStats[hero][7] * growth[1] / divisor;
		heroStats[hero][2] = heroStats[hero][2] * growth[2] / divisor;
		heroStats[hero][3] = heroStats[hero][3] * growth[3] / divisor;
		heroStats[hero][4] = heroStats[hero][4] * growth[4] / divisor;
		heroStats[hero][9] = heroStats[hero][9] * growth[5] / divisor;
		heroStats[hero][10] = heroStats[hero][10] * growth[6] / divisor;

		// Bonuses go back on after scaling, so equipment values are not scaled.
		for (int slot = 0; slot < 5; ++slot) {
			applyStatBonus(hero, equipIds[hero][slot], 1);
		}

		// A level up refills current life and magic to the new maximums.
		heroStats[hero][0] = heroStats[hero][6];
		heroStats[hero][1] = heroStats[hero][7];
		// Heroes 0 and 1 learn fixed skills on reaching levels 5 and 10.
		switch (hero) {
			case 0:
				if (heroStats[hero][8] == 5) {
					this.battleScreen.learnSkill(hero, (byte) 1, true);
					this.battleScreen.learnSkill(hero, (byte) 3, true);
				}

				if (heroStats[hero][8] == 10) {
					this.battleScreen.learnSkill(hero, (byte) 0, true);
				}
				break;
			case 1:
				if (heroStats[hero][8] == 5) {
					this.battleScreen.learnSkill(hero, (byte) 6, true);
				}

				if (heroStats[hero][8] == 10) {
					this.battleScreen.learnSkill(hero, (byte) 23, true);
				}
		}

	}

	/**
	 * Switches to map mapId. It clears messages, the camera, and every cached actor and image,
	 * adds the player back, loads or reloads the tile map, and restores mode 3. Mode 4 is set
	 * while loading.
	 */
	boolean enterMap(String mapId) {
		this.game.messages.removeAllElements();
		menuOpen2 = false;
		this.encounterSteps = 0;
		this.game.setMode(4);
		cameraY2 = 0;
		cameraX2 = 0;
		this.cameraY = 0;
		this.cameraX = 0;
		this.clearCaches();
		this.isMoving = false;
		cameraY2 = 0;
		cameraX2 = 0;
		this.pendingItem = 0;
		this.encounterOn = false;
		this.encounterSteps = 0;
		canMove = true;
		this.icons = null;
		this.mapName = Game.currentMap;
		// clearCaches above emptied actors, so the player is added back as the first actor.
		actors.addElement(player);
		if (this.tileMap == null)
			this.tileMap = new TileMap("/map" + mapId, 240, 320, true);
		else
			this.tileMap.load("/map" + mapId, false);

		player.onMapEnter();
		// If the mode set by setMoving was on, it is switched on again for the new map.
		if (canMove && autoFight) {
			this.setMoving(true);
		}

		this.game.setMode(3);
		return true;
	}

	/**
	 * Key events are passed to Battle, which holds the key state the is*Pressed helpers read.
	 */
	public void keyPressed(int keyCode) {
		Battle.pressKey(keyCode);
		Battle.updateKeys();
	}

	/**
	 * The release is only recorded here; run() applies it on the game thread after the next
	 * updateLogic. If several keys are released within one frame, only the last is kept.
	 */
	public void keyReleased(int keyCode) {
		keyReleasePending = true;
		this.releasedKey = keyCode;
		// Releasing a key on the text screen stops its manual scroll.
		if (gameState == 3) {
			this.coinCount = 0;
		}

	}

	/**
	 * The two soft keys still work while input is locked, but only when gameState is 126.
	 */
	public static boolean isLeftSoftKeyPressed() {
		return Battle.isKeyPressed(9, true) && (!inputLocked || gameState == 126);
	}

	public static boolean isFirePressed() {
		return Battle.isKeyPressed(10, true) && (!inputLocked || gameState == 126);
	}

	/**
	 * Confirm action: the left soft key, or Battle keys 4 and 16. Keys 4 and 16 are not checked
	 * against inputLocked.
	 */
	public static boolean isMenuPressed() {
		return isLeftSoftKeyPressed() || Battle.isKeyPressed(4, true) || Battle.isKeyPressed(16, true);
	}

	/**
	 * Each direction accepts two Battle key indices and is ignored while input is locked.
	 */
	public static boolean isUpPressed() {
		return (Battle.isKeyPressed(0, true) || Battle.isKeyPressed(13, true)) && !inputLocked;
	}

	public static boolean isDownPressed() {
		return (Battle.isKeyPressed(1, true) || Battle.isKeyPressed(19, true)) && !inputLocked;
	}

	public static boolean isLeftPressed() {
		return (Battle.isKeyPressed(2, true) || Battle.isKeyPressed(15, true)) && !inputLocked;
	}

	public static boolean isRightPressed() {
		return (Battle.isKeyPressed(3, true) || Battle.isKeyPressed(17, true)) && !inputLocked;
	}

	public static boolean isPausePressed() {
		return Battle.isKeyPressed(20, true) && !inputLocked;
	}

    /**
     * Called with the menu that reported a selection. Only key 0 is handled, and the menu object
     * decides the action.
     */
    void onMenuSelect(Object menu, int key, int index) {
        switch (key) {
            case 0:
                // Choosing buy or sell stores the mode and opens the goods list.
                if (menu == assets.modeMenu) {
                    assets.mode = index;
                    assets.openGoods();
                    break;
                }
                // The first confirm on a good opens the quantity picker (tradeActive); the second
                // confirm carries out the trade for tradeCount units.
                if (menu == assets.goodsMenu) {
                    assets.selectedItem = assets.goodsMenu.getSelectedIndex();
                    assets.noticeMenu = null;
                    gameState = 112;
                    if (!tradeActive) {
                        tradeActive = true;
                        break;
                    }
                    // Example: with gold 500 and a price of 120, buying 4 units leaves 20 and goes
                    // through, while 5 units would leave -100 and is refused.
                    if (assets.mode == 0) {
                        // buying
                        if (gold - itemCost[assets.selectedItem] * tradeCount < 0) {
                            game.showMessage("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, true, false);
                            tradeActive = false;
                            tradeCount = 0;
                            break;
                        }
                        // Each unit is paid for and added one at a time.
                        for (int i = 0; i < tradeCount; i++) {
                            game.addGold(-itemCost[assets.selectedItem], false);
                            game.addItem(itemIndex[assets.selectedItem], 1, false);
                        }
                        if (tradeCount != 0) {
                            game.showMessage("\u8d2d\u4e70\u6210\u529f\uff01", 0, true, false);
                        }
                        tradeActive = false;
                        tradeCount = 0;
                        break;
                    }
                    // selling
                    for (int i = 0; i < tradeCount; i++) {
                        // Selling pays the price back per unit and lowers the owned count
                        // directly.
                        game.addGold(itemCost[assets.selectedItem], false);
                        itemCounts2[itemIndex[assets.selectedItem]]--;
                    }
                    if (tradeCount != 0) {
                        game.showMessage("\u5356\u51fa\u6210\u529f\uff01", 0, true, false);
                    }
                    tradeActive = false;
                    tradeCount = 0;
                    break;
                }
                if (menu == loadMenu) {
                    // Only a slot that holds a save opens the confirm dialog; isGameOver marks
                    // that the dialog is showing.
                    if (hasSave(index)) {
                        pendingSlot = index;
                        isGameOver = true;
                        String[] items = {"\u8bfb\u53d6", "\u53d6\u6d88"};
                        readConfirmMenu = new Menu(null, items, 0, 40, items.length, 1, 130);
                        readConfirmMenu.init();
                        readConfirmMenu.modal = true;
                    }
                    break;
                }
                if (menu == readConfirmMenu) {
                    // Confirming loads the save: images and caches are freed first, then
                    // resetStage starts a game from pendingSlot.
                    if (index == 0) {
                        releaseImages();
                        loadMenu = null;
                        clearCaches();
                        resetStage(true, pendingSlot);
                        break;
                    }
                    // Cancel returns to the slot list.
                    isGameOver = false;
                    loadMenu.activate();
                    break;
                }
                // Confirming the overwrite saves to the slot chosen in saveSlotMenu.
                if (menu == overwriteMenu) {
                    if (index == 0) {
                        saveGame(saveSlotMenu.selectedIndex);
                        releaseImages();
                        break;
                    }
                    isPaused = false;
                    saveSlotMenu.activate();
                    break;
                }
                if (menu == saveSlotMenu) {
                    try {
                        // An empty slot is saved at once; the store is opened here only to count
                        // its records.
                        RecordStore rs = RecordStore.openRecordStore("huanjing" + index, true);
                        int empty = rs.getNumRecords();
                        rs.closeRecordStore();
                        if (empty <= 0) {
                            saveGame(index);
                            releaseImages();
                            break;
                        }
                        // the slot already holds a save: ask before overwriting it
                        isPaused = true;
                        String[] items = {"\u786e\u5b9a\u8986\u76d6\u5b58\u6863", "\u53d6\u6d88\u8986\u76d6\u5b58\u6863"};
                        overwriteMenu = new Menu(null, items, 0, 120, items.length, 1, 130);
                        overwriteMenu.init();
                        overwriteMenu.modal = true;
                        break;
                    } catch (RecordStoreFullException e) {
                        e.printStackTrace();
                        break;
                    } catch (RecordStoreNotFoundException e) {
                        e.printStackTrace();
                        break;
                    } catch (RecordStoreException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // The chosen option index is passed to the script as optionIndex before
                // pendingText runs.
                if (menu == itemMenu) {
                    int optionIndex = itemMenu.getSelectedIndex();
                    itemMenu = null;
                    gameState = 18;
                    Game.setVar("optionIndex", optionIndex);
                    game.runScript(pendingText);
                    break;
                }
                if (menu == battleScreen.menu) {
                    battleScreen.onMenuItem(index);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame input handling for the current screen. It returns at once when no key is down,
     * after updating the map caption timer.
     */
    void updateLogic() {
        if (!Battle.hasKeyInput()) {
            if (gameState == 18) {
                // After 50 idle frames on the map, fadeOffset jumps to minus the caption width, so
                // drawScreen slides the caption back in from the right.
                fadeTimer++;
                if (fadeTimer == 50) {
                    fadeOffset = -smallFont.stringWidth(message);
                }
            }
            return;
        }

        switch (gameState) {
            case 1:
                // main menu
                if (animFrame <= 96) {
                    // No title input is taken until the fade-in has finished (animFrame above 96).
                    return;
                }
                // animRow walks the seven options with wrap-around: left from 0 gives 6, and right
                // from 6 gives 0.
                if (isLeftPressed()) {
                    lineOffset = animRow;
                    animRow--;
                    if (animRow < 0) {
                        animRow = 6;
                    }
                } else if (isRightPressed()) {
                    lineOffset = animRow;
                    animRow++;
                    if (animRow > 6) {
                        animRow = 0;
                    }
                }
                if (isMenuPressed()) {
                    // Options: 0 new game, 1 load, 2 exit, 3 sound settings, 4 and 5 the two intro
                    // texts, 6 the exit confirmation (34).
                    switch (animRow) {
                        case 0:
                            resetStage(false, 0);
                            break;
                        case 1:
                            showLoadMenu();
                            break;
                        case 2:
                            flashing = true;
                            GameMidlet.instance.release();
                            GameMidlet.exit();
                            break;
                        case 3:
                            showHelpMenu();
                            break;
                        case 4:
                        case 5:
                            // Text is wrapped to 240 - lineGap = 180 pixels; dirty makes the back
                            // key return to the title.
                            messages = wrapText(introTexts[animRow - 4], 240 - lineGap);
                            mapOffsetX = 0;
                            battleOver = false;
                            coinCount = 0;
                            dirty = true;
                            gameState = 3;
                            break;
                        case 6:
                            gameState = 34;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
            case 4:
                handleTextScreenInput();
                break;
            case 5:
                // isGameOver means the read confirmation is open. Key 10 closes it and reactivates
                // the slot list.
                if (isGameOver) {
                    readConfirmMenu.update();
                    if (isFirePressed()) {
                        isGameOver = false;
                        loadMenu.activate();
                    }
                    break;
                }
                loadMenu.update();
                if (isFirePressed()) {
                    // Leaving the slot list returns to curState, and rebuilds the in-game menu
                    // when that is where it came from.
                    gameState = curState;
                    if (gameState == 7) {
                        refreshMenu();
                    }
                }
                break;
            case 6:
                // isPaused means the overwrite confirmation is open.
                if (isPaused) {
                    overwriteMenu.update();
                } else {
                    saveSlotMenu.update();
                }
                if (isFirePressed()) {
                    gameState = curState;
                    if (gameState == 7) {
                        refreshMenu();
                    }
                }
                break;
            case 7:
                handleInput();
                break;
            case 10:
                if (isMenuPressed()) {
                    if (!pageComplete) {
                        // The first press completes the page at once.
                        pageComplete = true;
                        // Pages advance two lines at a time: with 5 lines and dialogLine 2, 5 - 2 = 3
                        // still leaves at least two lines, so textPhase 2 is used; with dialogLine 4
                        // only one line remains and textPhase 1 is used.
                        if (dialogLines.length - dialogLine >= 2) {
                            textPhase = 2;
                            break;
                        }
                        textPhase = 1;
                        break;
                    }
                    // Once fewer than two lines remain past dialogLine, the next press closes the text
                    // and returns to state 18.
                    if (dialogLine < dialogLines.length - 2) {
                        pageComplete = false;
                        dialogLine += 2;
                        textPhase = 0;
                        typedChars = 0;
                        break;
                    }
                    curState = 10;
                    if (Game.mode != 5) {
                        game.setMode(3);
                    }
                    musicMenuOpen = false;
                    speakerPortrait = null;
                    speakerPortraitRight = null;
                    listenerPortraitLeft = null;
                    listenerPortrait = null;
                    gameState = 18;
                    System.gc();
                }
                break;
            case 11:
                if (isMenuPressed() && closeTime <= 0) {
                    resetState();
                }
                break;
            case 15:
                battleScreen.update();
                break;
            case 18:
                fadeTimer = 0;
                // Direction keys set both the facing and a held flag; the flags drive movement in
                // updateGame.
                if (Game.mode == 5) {
                    // direction keys
                    if (isUpPressed()) {
                        player.setDirection(0);
                        keyUp = true;
                    }
                    if (isDownPressed()) {
                        player.setDirection(1);
                        keyDown = true;
                    }
                    if (isLeftPressed()) {
                        player.setDirection(2);
                        keyLeft = true;
                    }
                    if (isRightPressed()) {
                        player.setDirection(3);
                        keyRight = true;
                    }
                    // The pause key acts only while autoFight is set: it turns the mode off when
                    // canBattle is set, and calls setMoving(true) otherwise.
                    if (isPausePressed()) {
                        if (!autoFight) {
                            return;
                        }
                        if (canBattle) {
                            setMoving(false);
                        } else {
                            setMoving(true);
                        }
                    }
                    if (isLeftSoftKeyPressed()) {
                        showBonusMenu();
                        break;
                    }
                    // Opening the in-game menu stamps each actor's lastTime with the current time;
                    // resuming from state 39 turns the stamp into the time spent away.
                    if (isFirePressed()) {
                        loadMenuImages();
                        for (int i = 0; i < actors.size(); i++) {
                            ((Actor) actors.elementAt(i)).lastTime = System.currentTimeMillis();
                        }
                        gameState = 7;
                    }
                    // Talking: while in contact with blockerName, the menu key switches a waiting
                    // actor (state 8) to state 5 and runs its script. In mode 5 the actor is
                    // turned toward the player, unless its spriteId is 133.
                    if (isMenuPressed() && (touchingNpc || encounterOn)) {
                        Actor blocker = game.findActor(blockerName);
                        if (blocker != null) {
                            if (blocker.state == 8 && blocker.name == blockerName) {
                                blocker.setDirection(0);
                                blocker.state = 5;
                            }
                            if (blocker.script != null) {
                                if (Game.mode == 5 && blocker.spriteId != 133) {
                                    blocker.setDirection(blocker.directionTo(player.col, player.row, player.facing));
                                }
                                game.runScript(blocker.script);
                            }
                        }
                    }
                }
                break;
            case 24:
                if (isFirePressed() && closeTime <= 0) {
                    resetState();
                }
                break;
            case 25:
                if (isFirePressed()) {
                    resetState();
                }
                break;
            case 33:
                // The screen can be left two ways: isMenuPressed while the panel version is shown,
                // or isFirePressed. Either returns to curState, or to the title when curState is 0
                // or -1.
                if (isMenuPressed() && helpShown) {
                    optionsMenu = null;
                    if (curState != 0 && curState != -1) {
                        gameState = curState;
                        if (gameState == 7) {
                            refreshMenu();
                        }
                    } else {
                        returnToTitle();
                    }
                }
                if (isFirePressed()) {
                    optionsMenu = null;
                    if (curState != 0 && curState != -1) {
                        gameState = curState;
                        if (gameState == 7) {
                            refreshMenu();
                        }
                    } else {
                        returnToTitle();
                    }
                }
                // soundSetting is 0 or 1. Right or up switches it on from 0 and off from 1, and
                // left or down do the same. Each change is saved and relabelled.
                if (isRightPressed() || isUpPressed()) {
                    if (soundSetting < 1) {
                        soundSetting++;
                        if (soundSetting != 0) {
                            playMusic(1);
                        } else {
                            musicPlayer.prepare();
                            musicPlayer.play();
                        }
                    } else {
                        soundSetting = 0;
                        musicPlayer.stop();
                        musicPlayer = null;
                    }
                    saveSettings();
                    updateSoundLabel();
                }
                if (!isLeftPressed() && !isDownPressed()) {
                    break;
                }
                if (soundSetting > 0) {
                    soundSetting--;
                    if (soundSetting > 0) {
                        musicPlayer.prepare();
                        musicPlayer.play();
                    } else {
                        musicPlayer.stop();
                        musicPlayer = null;
                    }
                } else {
                    soundSetting = 1;
                    playMusic(1);
                }
                saveSettings();
                updateSoundLabel();
                break;
            case 34:
                // isFirePressed moves on to the closing screen 35; isMenuPressed returns to the
                // title.
                if (isFirePressed()) {
                    gameState = 35;
                }
                if (isMenuPressed()) {
                    gameState = 1;
                }
                break;
            case 35:
                // On screen 35, isFirePressed ends the run loop, which then calls
                // GameMidlet.exitApp; isMenuPressed releases the midlet and exits directly.
                if (isFirePressed()) {
                    exitConfirmed = true;
                }
                if (isMenuPressed()) {
                    GameMidlet.instance.release();
                    GameMidlet.exit();
                    flashing = true;
                }
                break;
            case 36:
                if (isFirePressed()) {
                    gameState = 1;
                    overlayImage = null;
                }
                if (isMenuPressed()) {
                    gameState = 35;
                    overlayImage = null;
                }
                break;
            case 38:
                // Sound prompt: isFirePressed chooses off and the left soft key chooses on. Both
                // continue to the logo animation (37).
                if (isFirePressed()) {
                    soundSetting = 0;
                    applySoundChoice();
                }
                if (isLeftSoftKeyPressed()) {
                    soundSetting = 1;
                    applySoundChoice();
                }
                break;
            case 39:
                if (isFirePressed()) {
                    // Resuming turns each actor's lastTime, stamped when the menu opened, into the
                    // time spent away.
                    gameState = 18;
                    for (int i = 0; i < actors.size(); i++) {
                        Actor actor = (Actor) actors.elementAt(i);
                        actor.lastTime = System.currentTimeMillis() - actor.lastTime;
                    }
                    overlayImage = null;
                }
                // Confirming leaves the game for the title.
                if (isMenuPressed()) {
                    overlayImage = null;
                    returnToTitle();
                    gameState = 1;
                }
                break;
            case 101:
                itemMenu.update();
                if (isFirePressed()) {
                    itemMenu = null;
                    gameState = 18;
                }
                break;
            case 109:
                assets.modeMenu.update();
                if (isFirePressed()) {
                    assets.modeMenu = null;
                    gameState = 18;
                }
                break;
            case 111:
                assets.noticeMenu.update();
                if (isFirePressed()) {
                    assets.noticeMenu = null;
                    assets.goodsMenu.activate();
                    gameState = 112;
                }
                break;
            case 112:
                // While tradeActive is set, left and right change tradeCount instead of moving the
                // list.
                if (!tradeActive) {
                    assets.goodsMenu.update();
                } else {
                    // choosing how many items to trade
                    if (isLeftPressed()) {
                        // tradeCount never goes below 0.
                        tradeCount--;
                        if (tradeCount < 0) {
                            tradeCount = 0;
                        }
                    }
                    if (isRightPressed()) {
                        tradeCount++;
                        if (assets.mode != 0) {
                            // In sell mode the count is capped at the item's itemCounts3 entry.
                            if (tradeCount > itemCounts3[itemIndex[assets.selectedItem]]) {
                                tradeCount = itemCounts3[itemIndex[assets.selectedItem]];
                            }
                        } else if (gold - itemCost[assets.selectedItem] * tradeCount < 0) {
                            // Buying stops one unit short of running out of gold and sets
                            // notEnoughGold, which the shop screen then reports.
                            tradeCount--;
                            notEnoughGold = true;
                        }
                    }
                    if (isUpPressed()) {}
                    if (isDownPressed()) {}
                    assets.goodsMenu.update();
                }
                // Back closes the goods list, resets the count and returns to the buy/sell choice
                // (109).
                if (isFirePressed()) {
                    assets.goodsMenu = null;
                    tradeCount = 0;
                    assets.modeMenu.activate();
                    gameState = 109;
                }
                break;
            case 115:
                // Bonus detail: choice 1 shows a message that depends on what has already been
                // bought, and choice 2 returns to bonusMenu (114).
                if (isMenuPressed()) {
                    int choice = bonusDetailMenu.getSelectedIndex();
                    switch (bonusOption) {
                        case 1:
                            switch (choice) {
                                case 1:
                                    if (expLevel == 0) {
                                        game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
                                                0, true, false);
                                        break;
                                    }
                                    if (expLevel == 1) {
                                        game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76844\u500d\uff01",
                                                0, true, false);
                                        break;
                                    }
                                    if (expLevel == 2) {
                                        game.showMessage("\u7ecf\u9a8c\u500d\u6570\u5df2\u4e3a\u6700\u9ad8\uff0c\u4e0d\u80fd\u518d\u6b21\u8d2d\u4e70\uff01",
                                                0, true, false);
                                    }
                                    break;
                                case 2:
                                    bonusDetailMenu = null;
                                    bonusMenu.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            switch (choice) {
                                case 1:
                                    if (goldBonus == 0) {
                                        game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u91d1\u94b1\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
                                                0, true, false);
                                        break;
                                    }
                                    if (goldBonus == 1) {
                                        game.showMessage("\u53cc\u500d\u91d1\u94b1\u5df2\u8d2d\u4e70\uff0c\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70\uff01",
                                                0, true, false);
                                    }
                                    break;
                                case 2:
                                    bonusDetailMenu = null;
                                    bonusMenu.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (choice) {
                                case 1:
                                    game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u83b7\u5f97\u7684\u5373\u65f6\u5b58\u6863\u7684\u529f\u80fd\uff01",
                                            0, true, false);
                                    break;
                                case 2:
                                    bonusDetailMenu = null;
                                    bonusMenu.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 4:
                            switch (choice) {
                                case 1:
                                    if (powerBonus == 0) {
                                        game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u6218\u529b\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76842\u500d\uff01",
                                                0, true, false);
                                        break;
                                    }
                                    if (powerBonus == 1) {
                                        game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u6218\u6597\u83b7\u5f97\u7684\u6218\u529b\u8c03\u6574\u4e3a\u521d\u59cb\u8bbe\u5b9a\u503c\u76845\u500d\uff01",
                                                0, true, false);
                                    }
                                    break;
                                case 2:
                                    bonusDetailMenu = null;
                                    bonusMenu.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 5:
                            switch (choice) {
                                case 1:
                                    game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u5168\u4f53\u89d2\u8272\u7b49\u7ea7\u63d0\u53472\u7ea7",
                                            0, true, false);
                                    break;
                                case 2:
                                    bonusDetailMenu = null;
                                    bonusMenu.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 6:
                            switch (choice) {
                                case 1:
                                    game.showMessage("\u8d2d\u4e70\u300a\u9a91\u58eb\u300b\u5e78\u798f\u5927\u793c\u5305\uff0c\u968f\u673a\u83b7\u5f975\u4ef6\u7269\u54c1\u9053\u5177",
                                            0, true, false);
                                    break;
                                case 2:
                                    bonusDetailMenu = null;
                                    bonusMenu.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:
                            switch (choice) {
                                case 0:
                                    // Option 9, choice 0: once the switch has been bought, this
                                    // toggles encounterSwitchOn and updates its label in
                                    // bonusMenu. If it has not been bought, nothing happens.
                                    if (encounterSwitchBought) {
                                        if (encounterSwitchOn) {
                                            encounterSwitchOn = false;
                                            bonusMenu.items[9] = "\u9047\u654c\u5f00\u5173(\u5df2\u5173\u95ed)";
                                        } else {
                                            encounterSwitchOn = true;
                                            bonusMenu.items[9] = "\u9047\u654c\u5f00\u5173(\u5df2\u5f00\u542f)";
                                        }
                                        bonusDetailMenu = null;
                                        bonusMenu.activate();
                                        gameState = 114;
                                    }
                                    break;
                                case 1:
                                    if (encounterSwitchBought) {
                                        game.showMessage("\u5f00\u542f\u9047\u654c\u5f00\u5173\u9047\u5230\u654c\u4eba\u5c06\u4e0d\u4f1a\u8fdb\u5165\u6218\u6597\uff0c\u5173\u95ed\u6062\u590d\u6b63\u5e38",
                                                0, true, false);
                                        break;
                                    }
                                    game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u8d2d\u4e70\u9047\u654c\u5f00\u5173\u529f\u80fd",
                                            0, true, false);
                                    break;
                                case 2:
                                    bonusDetailMenu = null;
                                    bonusMenu.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            switch (choice) {
                                case 1:
                                    game.showMessage("\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u5c06\u5f97\u523020000G", 0, true,
                                            false);
                                    break;
                                case 2:
                                    bonusDetailMenu = null;
                                    bonusMenu.activate();
                                    gameState = 114;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (bonusDetailMenu != null) {
                    bonusDetailMenu.update();
                }
                // Key 10 always returns to bonusMenu.
                if (isFirePressed()) {
                    bonusDetailMenu = null;
                    bonusMenu.activate();
                    gameState = 114;
                }
                break;
            case 116:
                if (isMenuPressed()) {
                    switch (recoverMenu.getSelectedIndex()) {
                        case 0:
                            {
                                // restore every party member from the stored values
                                for (int i = 0; i < 4; i++) {
                                    int slot = i;
                                    heroStats[slot][0] = heroStats[slot][6];
                                    heroStats[slot][1] = heroStats[slot][7];
                                    System.out.println(slot);
                                    System.out.println(heroStats[slot][6]);
                                }
                                battleScreen.refreshParty();
                                game.showMessage("\u5168\u4f53\u590d\u6d3b\uff01", 0, true, false);
                                break;
                            }
                        // Choice 1 resumes the battle (state 15).
                        case 1:
                            gameState = 15;
                            battleScreen.resume();
                            recoverMenu = null;
                            break;
                        default:
                            break;
                    }
                }
                // Choice 1 nulls recoverMenu above, so it is updated only while it still exists.
                if (recoverMenu != null) {
                    recoverMenu.update();
                }
                break;
            case 126:
                if (isFirePressed()) {
                    // When the pause interrupted the credits (25), resetState clears their tick
                    // and line counters before they return.
                    if (lastGameState == 25) {
                        tick = 0;
                        resetState();
                    }
                    gameState = lastGameState;
                    // Music restarts only when sound is on: track 2 in a battle, otherwise
                    // track 1.
                    if (soundSetting != 0) {
                        if (battleActive) {
                            playMusic(2);
                            break;
                        }
                        playMusic(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the current message or dialog and returns to curState, with special cases for the
     * shop and save screens. It then clears tick and height, which is the credits line index.
     */
    void resetState() {
        if (battleScreen.dialog != null) {
            battleScreen.dialog.refresh();
            battleScreen.dialog.dismissed = true;
        }

        messageBox = null;
        elapsedTime = 0;
        // Outside a battle the mode is reset to 3 before memory is released.
        if (!battleActive) {
            game.setMode(3);
        }

        Drawer.releaseMemory();
        // Returning to the shop: in buy mode the goods list stays and is refreshed; in sell mode
        // it is rebuilt and the buy/sell choice returns.
        if (curState == 112) {
            if (assets.mode == 0) {
                gameState = 112;
                assets.goodsMenu.refresh();
                if (notEnoughGold) {
                    notEnoughGold = false;
                }
            } else {
                assets.goodsMenu = null;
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
                assets.noticeMenu.refresh();
            }
        }

        tick = 0;
        height = 0;
    }

    static {
        // Runs after every static field initialiser above it, so these collections and arrays
        // replace the ones created at declaration. The two colours get the values they already
        // hold.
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
     * Builds the menu label for slot i. It is the prefix plus the save's title, which is the first
     * UTF string saveGame writes, or the prefix plus a no-save note. Errors leave the label as it
     * was.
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

            // playerName2 keeps the title of the last slot read.
            playerName2 = dataStream.readUTF();

            saveSlotInfo[i] = new StringBuffer().append(saveSlotPrefixes[i]).append("  ").append(playerName2).toString();
            dataStream.close();
            store.closeRecordStore();
            byteStream.close();
            dataStream.close();
            RecordStore staleStore = null;
            Object staleStream = null;
            Object staleData = null;
            Drawer.releaseMemory();
        } catch (Exception exception) {
        }
    }

    /**
     * Uses item j on hero i. Types 4 and 5 restore flat amounts from fields 7 and 8; types 6 and 7
     * restore that percentage of the maximum. Both are capped at the maximum, and one unit is used
     * up.
     */
    void applyItemEffect(int i, int j) {
        System.out.println(new StringBuffer().append("类型：").append(GameCanvas.getItemStat(j, 2)).toString());
        System.out.println(new StringBuffer().append("血量：").append(GameCanvas.getItemStat(j, 7)).toString());

        if (GameCanvas.getItemStat(j, 2) == 4 || GameCanvas.getItemStat(j, 2) == 5) {
            heroStats[i][0] += GameCanvas.getItemStat(j, 7);
            heroStats[i][1] += GameCanvas.getItemStat(j, 8);
        }

        // Example: a maximum life of 400 and a field 7 value of 25 restore 100.
        if (GameCanvas.getItemStat(j, 2) == 6 || GameCanvas.getItemStat(j, 2) == 7) {
            heroStats[i][0] += (GameCanvas.getItemStat(j, 7) * heroStats[i][6]) / 100;
            heroStats[i][1] += (GameCanvas.getItemStat(j, 8) * heroStats[i][7]) / 100;
        }

        if (heroStats[i][0] > heroStats[i][6]) {
            heroStats[i][0] = heroStats[i][6];
        }

        if (heroStats[i][1] > heroStats[i][7]) {
            heroStats[i][1] = heroStats[i][7];
        }

        // Outside battle, the in-game menu (7) comes back.
        if (!battleActive) {
            gameState = 7;
        }

        itemCounts2[j]--;
        // When the last unit is gone, the usable list is rebuilt and skillIndex is pulled back
        // inside it.
        if (itemCounts2[j] <= 0) {
            itemList = findSpecialItems();
            if (itemList != null && skillIndex > itemList.length - 1) {
                skillIndex = (byte) (itemList.length - 1);
            }
        }
    }

    /**
     * Recomputes itemCounts3 as owned minus equipped over slots 0 to 4. Example: 3 owned with one
     * worn by a hero leaves 2.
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
     * Clears every UI image reference so memory can be freed. loadMenuImages reloads only those left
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

        Drawer.releaseMemory();
    }

    /**
     * Opens the in-game menu. It loads any menu images that releaseImages dropped, builds fresh
     * list menus and a fresh info box, and switches to state 7 with curState 18, the first tab and
     * the first hero.
     */
    void loadMenuImages() {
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
     * Reads both slot titles, builds the save slot list and switches to state 6, remembering the
     * current screen.
     */
    void showSlotMenu() {
        isPaused = false;
        for (int i = 0; i < 2; i++) {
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

    /**
     * Opens the sound option list in state 33; drawScreen draws its arrow form while helpShown is
     * false.
     */
    void showHelpMenu() {
        optionsMenu = new Menu(null, soundLabels, 0, 0, 1, 1, 110);
        updateSoundLabel();
        optionsMenu.framed = true;
        optionsMenu.prepare();
        optionsMenu.layout();
        optionsMenu.refresh();
        curState = gameState;
        gameState = 33;
    }

    /**
     * Shows state 33 in its panel form by setting helpShown.
     */
    void showIntro() {
        helpShown = true;
        curState = gameState;
        gameState = 33;
    }

    /**
     * Two-choice popup in state 116; updateLogic restores the party on choice 0 and resumes the
     * battle on choice 1.
     */
    void showReviveMenu() {
        recoverMenu = new Menu(null, new String[]{"即时复活", "退出游戏"}, 0, 40, 2, 1, 100);
        recoverMenu.popup = true;
        recoverMenu.layout();
        gameState = 116;
    }

    /**
     * Acts only when divineWalkUnlocked is set. It builds four labels from canBattle, difficulty,
     * hero levels and doubleGoldState, and shows them as a popup in state 114.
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

        for (int i = 0; i < heroes.size(); i++) {
            if (heroStats[((HeroEntry) heroes.elementAt(i)).id][8] < 50) {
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

    /**
     * Reads both slot titles, builds the load list and switches to state 5, remembering the
     * current screen.
     */
    void showLoadMenu() {
        isGameOver = false;
        for (int i = 0; i < 2; i++) {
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

    /**
     * Shows menuItems as a popup in state 101; onMenuSelect passes the choice to the script.
     */
    void showItemMenu() {
        itemMenu = new Menu(null, menuItems, 0, 40, menuItems.length, 1, 130);
        itemMenu.layout();
        itemMenu.popup = true;
        gameState = 101;
    }

    /**
     * Lists the equipment for slot type i that the current hero can wear and still has available.
     * The type stat (2) must equal i for i below 4, or be -1 for i 4. The owner stat (1) must
     * equal the hero id or 99, with hero id 4 matched as 0. The buffer has room for eight ids, and
     * the result is null when nothing matches.
     */
    byte[] getMatchingItems(int i) {
        updateAvailableCounts();
        int j = ((HeroEntry) heroes.elementAt(heroIndex)).id;
        int k = 0;
        byte result[] = null;
        byte buffer[] = new byte[8];

        for (int itemId = 0; itemId < itemCounts2.length; itemId++) {
            if (GameCanvas.getItemStat(itemId, 2) <= 3
                    && itemCounts3[itemId] > 0) {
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
        actor.setDirection(actor.facing);
    }

    /**
     * Steps forward if the way is free. Otherwise it calls turnRandom(actor, 1), which always
     * picks a different direction because any int % 1 is 0, and steps once if that way is free.
     */
    void tryAction(Actor actor) {
        if (canMoveTo(actor)) {
                    actor.move(actor.facing);
                    return;
        } else {
            turnRandom(actor, 1);
            if (canMoveTo(actor)) {
                    actor.move(actor.facing);
                    return;
            }
        }
    }

    /**
     * Draws the width×height region at (offsetX, offsetY) of a sheet at (x, y) by clipping, then
     * restores the full-screen clip.
     */
    public static void drawClippedImage(
            Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Requests a repaint and waits for paint to finish, so each frame is drawn before the loop
     * sleeps.
     */
    void refreshScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * Plays only when soundSetting is above zero. The old player is stopped and dropped first, so
     * two tunes never overlap.
     */
    void playMusic(int type) {
        GameCanvas canvas = this;

        if (canvas.soundSetting > 0) {
            if (canvas.musicPlayer != null) {
                canvas.musicPlayer.stop();
                canvas.musicPlayer = null;
            }

            String name = null;
            // Type 1 plays the current bgmName, type 2 the battle tune and type 3 the logo tune.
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
     * Builds a resource path from the lowercased name and resourceType: 0 root, 1 gameRes, 2 map
     * (no extension), 3 action, 4 Ui, 5 fightUi, 6 logo. When animationName is given for types
     * 0–4, it adds a .pt palette path. Drawer then reads the image; for example, ("Back", 0, null)
     * reads "/back.p". A failure prints the error and returns a blank 2×2 image.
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
            if (GameCanvas.imageCache.containsKey(cacheKey)) {
                image = (Image) GameCanvas.imageCache.get(cacheKey);
                if (image == null) {
                    if (animationName == null) {
                        image = Drawer.readImage(imagePath);
                    } else {
                        image = Drawer.readPalettedImage(imagePath, animationPath);
                    }

                    GameCanvas.imageCache.put(cacheKey, image);
                }
            } else {
                System.out.println(imagePath + "  asdf fdfd ");
                if (animationName == null) {
                    image = Drawer.readImage(imagePath);
                } else {
                    image = Drawer.readPalettedImage(imagePath, animationPath);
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
     * Returns the animation for name from imageCache, keyed by its .an path plus animationKeys
     * turned into text. An array turns into text by its identity, so only the same array object
     * finds the entry. If a cached animation's frames were dropped, they are reloaded as action
     * images.
     */
    static Animation loadAnimation(String name, String[] imageKeys, String[] animationKeys) {
        Animation animation = null;
        String cacheKey = new StringBuffer()
                .append("/action/")
                .append(name.toLowerCase())
                .append(".an")
                .toString();
        if (GameCanvas.imageCache.containsKey((new StringBuffer()).append(cacheKey).append(animationKeys).toString())) {
            animation = (Animation) GameCanvas.imageCache.get((new StringBuffer()).append(cacheKey).append(animationKeys).toString());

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
            GameCanvas.imageCache.put(cacheKey + animationKeys, animation);
        }

        return animation;
    }

    /**
     * Disposes every actor, empties the actor and effect lists, clears imageCache and asks Drawer
     * to free memory.
     */
    void clearCaches() {

        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            ((Actor) GameCanvas.actors.elementAt(i)).dispose();
        }
        GameCanvas.actors.removeAllElements();
        GameCanvas.activeEffects.removeAllElements();
        GameCanvas.imageCache.clear();
        Drawer.releaseMemory();
    }

    /**
     * Soft-key labels for the exit prompts 34 and 35, drawn with outlines in the bottom corners;
     * other states draw nothing here.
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
     * Chooses the soft-key labels for the current screen and draws each one twice: a shadow one
     * pixel up and to the left, then the text.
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
        // During a battle the keys are raised 35 pixels, above the footer drawn there, except
        // in state 126.
        if (battleActive && gameState != 126) {
            softKeyY -= 35;
        }

        graphics.setColor(shadowColor);
        if (leftLabel != null) {
            graphics.drawString(leftLabel, 2, softKeyY - 2, 20);
        }

        // A right label reading 返回 is drawn as text only in states 114, 115 and 39; elsewhere the
        // second pass draws the footer image in its place.
        if (rightLabel != null) {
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

	/**
	 * Draws actors back to front by posY + sprite.offsetX; type 7 is forced to -50 so it is drawn
	 * first. A selection sort orders an index array. Types 4, 9 and 11 and off-screen actors are
	 * skipped.
	 */
	void drawActors(Graphics g) {
		int[] a  =new int[actors.size()];
		int[] b =new int[actors.size()];
		for (int i  =0; i<a.length; i++) {
			a[i]=((Actor)actors.elementAt(i)).posY+ ((Actor)actors.elementAt(i)).sprite.offsetX;
			if (((Actor)actors.elementAt(i)).type==7) {
				a[i]=-50;
			}
			b[i]=i;
		}
		
		// selection sort of the draw order by vertical position
		int m,n;
		for (int i=0; i<actors.size()-1; i++) {
			m=a[i];
			n=b[i];
			int p=i;
			for (int j=i+1; j<actors.size(); j++) {
				if (a[j]<m) {
					m=a[j];
					n=b[j];
					p=j;
				}
			}
			a[p]=a[i];
			a[i]=m;
			b[p]=b[i];
			b[i]=n;
		}
		
		for (int i=0; i<b.length; i++) {
			
			Actor actor=(Actor)actors.elementAt(b[i]);
			if (actor.type!=4&&actor.type!=9&&actor.type!=11){  
				if (isOnScreen(actor)) {
					actor.draw(g, actor.posX+cameraX2, actor.posY+cameraY2);
					// Debug view: with showHitbox set, a targetW×targetH box is drawn around each
					// visible actor's centre. In scene state 5, an overlap with the player shows
					// spaceText.
					if(showHitbox && actor.visible){
						g.setClip(0, 0, 240,320);
						int offsetX = actor.width/2;
						int offsetY = actor.height/2;
						  g.setColor(0xff0000); 
						  g.drawRect(actor.posX+offsetX+cameraX2-targetW/2, actor.posY+offsetY+cameraY2-targetH/2, targetW, targetH);
						  if(Game.sceneState==5 && player.overlaps(actor.posX+offsetX-targetW/2,actor.posY+offsetY-targetH/2, targetW, targetH)){
								game.showMessage(spaceText);
					      }
				    }
				}
			}
		}
	}


	
	public void paint(Graphics g) {
		drawScreen(g);
	}
	
	/**
	 * Draws the given frame of the title scene on black. The scene is built once and kept in
	 * menuState until a map transition ends.
	 */
	private void drawTitle(Graphics g,int frame) {
        if (menuState==null) {
            menuState=new Scene(frame);
		    menuState.load("title","title",null);
        }
        
		menuState.setFrame(frame);
	    g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		menuState.draw(g, 115, 130);

	}



	public void drawScreen(Graphics g) {

		// During a scene transition (state 18 with mapTransition set), this branch paints alone and
		// returns early, so none of the layers below are drawn. Once countdown drops under 19, the
		// wipe replaces the title.
		if (gameState == 18 && mapTransition) { //切换场景效果

            if (countdown<19) {

				if (bufferReady) drawWipe(g,10);

			}else {
			     drawTitle(g, selectedIndex);
			}

			
            return;

		}
		
		    // The tile map follows the camera, offset by minus cameraX2 and cameraY2.
		    g.setFont(smallFont);

			if(tileMap != null) tileMap.setOffset(-cameraX2, -cameraY2);

	
		    switch (gameState) {

            case 1:

			   drawSplashScreen(g);

				break;

			// Map-based screens draw the map and actors first; their menus are drawn on top in the
			// second switch.
			case 7:
			case 10:
            case 11:
			case 12:
			case 18:
			case 23:
			case 33:
			case 101:
			case 109:
			case 111:
			case 112:
			case 114:
			case 115:
			case 116:
			case 125:
			case 126:

				// A message shown during a battle (curState 15, state 11) keeps the battle picture
				// instead of the map.
				if (!(curState == 15   && gameState == 11)) {
						  
				    g.setColor(0);

				    g.fillRect(0, 0, 240, 320);

				
				// menuOpen2 hides the whole world layer; hideOverlay hides only the two tile
				// layers.
				if (menuOpen2==false) {
					     
				        if (hideOverlay == false) { //判断场景是否绘制底层地图
				           
				    	     if (tileMap != null) tileMap.drawBelow(g, 0, 0); //绘制地图底层

				         }

	                drawActors(g); //绘制精灵

				        if (hideOverlay == false) { //判断场景是否绘制上层地图
				    	
				            if (tileMap != null) tileMap.drawAbove(g, 0, 0); //绘制地图上层

				        }
			    }

			   // Caption slide: x is 240 - width - fadeOffset while fadeOffset is below 3, so
			   // starting from -60 the caption enters from 60 pixels off the right edge. Past 100
			   // it rises off the top. After 50 idle frames it is held at 80, fully shown.
			   if(message !=null && !mapTransition){

				drawOutlinedText(g, message,240-(smallFont.stringWidth(message))-(fadeOffset<3?fadeOffset:3), 2-(fadeOffset<100?0:fadeOffset-100)  , 0, 0xffff00, smallFont);
				  if (fadeOffset<500) {
                    fadeOffset+=2;
					if (fadeTimer>50&&(fadeOffset>80) ) {
						fadeOffset=80;
					}
                  
				}
				  
			   }
				
				
				}
				break;
			default:
				break;
		}
		
	    	
		// The battle screen is drawn over the map while a battle is active.
		if (battleActive) {
			g.setClip(0, 0, 240, 320); 
           battleScreen.draw(g);
		}

		switch (gameState) { //绘制不同场景

			case 0:

				paintBackground(g);

				break;
			case 2:

				drawProgress(g);

				break;
			case 3:

				drawScrollingText(g);

				break;
			case 4:

				drawHelpPanel(g);

				break;

			case 5:

		    	   if (isGameOver==false) {
				      loadMenu.draw(g);
				   }else {
					  readConfirmMenu.draw(g);
				   }

				break;

				case 6:

				  if (isPaused==false) {
					saveSlotMenu.draw(g);
				   }else {
					overwriteMenu.draw(g);
				   }

				break;

			case 7:

				drawPage(g);

				break;

				case 10:

				drawDialog(g,260,60);

				break;

            case 11:
			case 12:

			   if (curState == 7) {
			   	drawPage(g);
			  }

			  if (messageBox!=null) {
				if (messageLines.length>0) {
					messageBox.draw(g);
				}
			   }

			    
    			g.setClip(0, 0, 240, 320);

                if (messageBox!=null&&messageBox.hidden == false) {
                      
					  shakeTimer++;
					  // The continue prompt blinks: it shows for 8 of every 15 frames while the
					  // box allows it.
					  if (shakeTimer%15<8&&messageBox.blink==true) {
						Drawer.drawText(g, "按确定键继续", (240-smallFont.stringWidth("按确定键继续"))/2, messageBox.y+messageBox.contentHeight()+20, 0xffff00, 0);
						
					}

				}

			
                  
				break;

                case 24: {

					g.setColor(0);
				
					g.setClip(0, 0, 240, 320);
					g.fillRect(0, 0, 240, 320);
					// Intro stage 0: introFade counts from 30 down by 2 for 15 frames. Then a
					// translucent box is shown and introTimer counts upward; past 600, the intro
					// closes itself.
					if (stage==0) {

						introFade -=2;
		              if(introFade<0) introFade=0;
		               if(introFade==0){
		     	      Drawer.fillRect(g, 0x66000000, 0, 40, 240, 220);
		           	g.setClip(0, 40, 240, 220);
					   
                       introTimer++;

					   if(introTimer>600) resetState();

					}

					}else if(stage==5){

						scrollBox.setText(scrollBox.text, 200, 180, smallFont.getHeight(), 1, smallFont);
                        scrollBox.update();
                        scrollBox.draw(g, 20, 70, 0xedecab, shadowColor, true);
					

				 }
                 
				    g.setClip(0, 0, 240, 320);

		           Drawer.drawText(g, "按右软键跳过", 90, 10, 0xffff00, 0);
		

				break;
                
				}
				case 25: {

				// Credits typewriter: one more character per frame, then the next line. The first
				// two ticks are black.
				if (tick < 2) {
					g.setColor(0);
				
					g.setClip(0, 0, 240, 320);
					g.fillRect(0, 0, 240, 320);
					break;
				}

				
               int boxTop=80;

			   int boxH=30;

                String line = creditsLines[height];

				int len = line.length();

				int textX = 25;

				int textY = (boxTop + ((boxH - (fontHeight2 + 2 << 1)) >> 1) + 3);
		        
				g.setClip(textX - 1, textY - 1, 240,180);
                 
				g.setColor(-1);

				g.drawString(creditsLines[height].substring(0, charIndex), textX, textY + height * fontHeight2, 20);

				if (charIndex <= len - 1)
				charIndex++;
				else if (height < creditsLines.length - 1)
				{height++;
				charIndex = 0;}

					
					 
			        g.setClip(0, 0, 240, 320);

		           Drawer.drawText(g, "按右软键跳过", 90, 10, 0xffff00, 0);

					 

					break;
				}

			case 33: {

				if (helpShown==false) {
					optionsMenu.draw(g);
						blinkCounter++;
						int arrowY = 110; 
						int leftX = optionsMenu.x - 30;
						int rightX = optionsMenu.x + optionsMenu.menuHeight + 10;
					    // The side arrows bob 3 pixels in and out, switching every 5 frames.
					    if ((blinkCounter % 10) < 5) {
					    	leftX -= 3;
					    	rightX += 3;
			      		}else {
				           leftX += 3;
			    	       rightX -= 3;
			    }
	    			Drawer.drawImage(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 2, leftX, arrowY + ((100 - arrowLeftImage.getHeight()) >> 1));
	    			Drawer.drawImage(g, arrowLeftImage, 0, 0, arrowLeftImage.getWidth(), arrowLeftImage.getHeight(), 0, rightX, arrowY + ((100 - arrowLeftImage.getHeight()) >> 1));

				}else{
					drawFrame( g, panelX, panelY, panelWidth, panelHeight);
		
					drawTabBar( g, 28, 255);
				
				drawBorderBox( g, panelX + 27, panelY + 35, 150, 115);
		
				drawBorderBox( g, panelX + 27, panelY + 155, 70, 30);
				drawBorderBox( g, panelX + 108, panelY + 155, 70, 30);
				g.setClip(0, 0, 240,320);
				Drawer.drawText( g, "确定", panelX+44, panelY+160, highlightColor , shadowColor );
				Drawer.drawText( g, "取消", panelX+126, panelY+160, highlightColor , shadowColor );
				String str1 =  "" + onOffLabels[soundSetting];
				soundLabels[0]="声音：";
				String str=soundLabels[0]+str1;
				Drawer.drawText( g, str, 86, 120, highlightColor , shadowColor );
				Drawer.drawImage(g, cImage, 64, 124, 0);
				Drawer.drawImage(g, cImage, 64+ 106, 124, 2);
				}

				break;
			}

			case 34: {

				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("确认退出", (240-smallFont.stringWidth("确认退出"))>>1, 160, 0);
				drawConfirmButtons(g);

				break;
			}

			case 35: {

				if (endImage == null) endImage = loadImage("last", 6, null);
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.drawImage(endImage, (240-endImage.getWidth())>>1, (320-endImage.getHeight())>>1, 0);
				g.setColor(0xffffff);
				g.drawString("更多精彩游戏", (240-smallFont.stringWidth("更多精彩游戏"))>>1, 130, 0);
				g.drawString("尽在游戏频道", (240-smallFont.stringWidth("更多精彩游戏"))>>1, 160, 0);
				g.drawString("wap.games.example", (240-smallFont.stringWidth("wap.games.example"))>>1, 190, 0);
				drawConfirmButtons(g);

				break;
			}

			case 36: {

				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("连接网络",  (240-smallFont.stringWidth("连接网络"))>>1, 130, 0);
				g.drawString("并退出游戏", (240-smallFont.stringWidth("并退出游戏"))>>1, 160, 0);
				drawSoftKeys(g);

				break;
			}

			case 37: {

				paintLogo(g);

				break;
			}

			case 38: {

				paintSoundPrompt(g);

				break;
			}

			case 39: {

				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xffffff);
				g.drawString("确认返回主菜单", (240-smallFont.stringWidth("确认返回主菜单"))>>1, 160, 0);
				drawSoftKeys(g);

				break;
			}

			case 101: {

                  if (itemMenu!=null){
					   itemMenu.draw(g);
					   
				  }

				break;
			}
			case 124: {

				drawSendingScreen(g);

				break;
			}

			case 109: {

				    assets.modeMenu.draw(g);

				break;
			}

			case 111: 
			case 112:
			 {

				assets.goodsMenu.draw(g);

				g.setClip(0, 0, 240, 320);

				g.setColor(colorYellow);

				String goldText = "当前持有金钱：" + gold;

				drawFrame2(g, 67-37,210, 180, 90);

				// The description popup is rebuilt only when the selected good's text is a
				// different object from the one shown.
				if (priceMenu == null || itemDescs[itemIndex[assets.goodsMenu.selectedIndex]] != priceMenu.text) {
						 
								priceMenu= new Popup(itemDescs[itemIndex[assets.goodsMenu.selectedIndex]], 150, 75 , smallFont.getHeight(), 1, smallFont);
								
				  }


				  priceMenu.prepare();

				    priceMenu.update();

					priceMenu.draw(g, 45, 218, 0xffff00, 0, false);

				 // Quantity overlay while choosing how many to trade, with the total price
				 // tradeCount * itemCost.
				 if (tradeActive) {
					drawFrame2(g, 27,  5, 183, 184);
	
				    g.setClip(27, 5, 183, 184);
				
					Drawer.drawText(g, itemNames[itemIndex[assets.selectedItem]],  90, 30, colorYellow, 0);
					Drawer.drawText(g, "数量：" + tradeCount,  39, 50, colorYellow,0);
					Drawer.drawText(g, "价钱：" + tradeCount * itemCost[assets.selectedItem],  39, 70, colorYellow, 0);
	                Drawer.drawText(g, "按左右键选择数量",  39, 110, 0x4cf4ff, 0);


					if (assets.mode==0) {
						Drawer.drawText(g, "按确定键购买",  39, 130, 0x4cf4ff, 0);
					}else{
						Drawer.drawText(g, "按确定键卖出",  39, 130, 0x4cf4ff, 0);
					}
					

		            Drawer.drawText(g, goldText,  39,150, colorYellow, 0);
	
				    if (notEnoughGold) {
					
							game.showMessage("真遗憾，钱不够",0,true,false);
							
					}
		
				}
				

				break;
			}

		
			case 114: 
			{

				if (bonusMenu != null) {
					bonusMenu.draw(g);
				}
				break;
			}

			case 115: {

			            // This reads purchaseMenu.items before the null check below, so
			            // purchaseMenu must be non-null in state 115.
			            if ((!purchaseMenu.items[0].equals("关闭遇敌开关") &&!purchaseMenu.items[0].equals("开启遇敌开关"))) {
 
					drawOutlinedText(g,footerText ,240 - smallFont.stringWidth(footerText) >> 1, 320- (fontHeight2 << 1) - 5, 0, 0xffff00, smallFont);
                }

				if (purchaseMenu != null) {
					purchaseMenu.draw(g);
				}

				break;
			}
			
			case 116:{

				if (recoverMenu != null) {
					recoverMenu.draw(g);
				}

				break;
			}

			case 125: {

				if (pauseMenu != null) {
					pauseMenu.draw(g);
				}

				break;
			}

			case 126:{

				    // flashing is set when the game exits; the pause picture is then not drawn.
				    if(!flashing){
				    g.setClip(0, 0, 240, 320);
				    g.setColor(0);
				    g.fillRect(0, 0, 240, 320);

					Drawer.drawText(g, "暂停中", (240-smallFont.stringWidth("暂停中"))/2, 160, shadowColor,textColor);
			        Drawer.drawText(g, "按右软键返回", (240-smallFont.stringWidth("按右软键返回"))/2, 160+smallFont.getHeight()+5, shadowColor, textColor);
				   
				}
	
				break;
			}

			default:
				break;
			
		}

		// Soft keys are hidden during map transitions.
		if (mapTransition == false) {

			drawSoftKeys(g);

		}


		// The flash whitens every other frame while flashTimer counts down.
		if (flashActive) {
			 if ((flashTimer % 2)==0) {
				g.setColor(0xffffff);

				g.setClip(0, 0, 240, 320);

				g.fillRect(0, 0, 240, 320);

			 }

		}

		// The mode toast rises 4 pixels per frame over the first 10 frames after setMoving.
		if (autoFight == true && fontHeight < 10) {
			g.setClip(0, 100, 240, 100);
			g.setColor(0);
			g.drawString("开启神行", (240-smallFont.stringWidth("开启神行"))>>1, 160-fontHeight*4, 0);

		} else if (autoFight == false &&  fontHeight < 10) {
			g.setClip(0, 100, 240, 100);
			g.setColor(0);
			g.drawString("关闭神行", (240-smallFont.stringWidth("开启神行"))>>1, 160-fontHeight*4, 0);

		}
		
	}

	
		
	
	/**
	 * Reveals bufferImage in `slices` horizontal bands, each growing 2 pixels per frame from its
	 * top edge. With 10 slices the bands are 32 pixels apart, and the wipe ends when frameCounter
	 * passes 32, after 17 frames, freeing the snapshot.
	 */
	private void drawWipe(Graphics g, int slices){

		for (int i = 0; i < slices; ++i) { //绘制过渡动画
		
			g.setClip(0, i * 320 / slices, clipWidth, frameCounter);
		
			g.drawImage(bufferImage, 0, 0, 20);
		
		}
		
		frameCounter +=2 ;
		
		if (frameCounter > 320 / slices) {
		
		    bufferImage = null;
		
		    frameCounter = 0;

			bufferReady = false;
		
		}
		
	}

	/**
	 * Loading screen: a hint popup, a bar of 20-pixel blocks and a sprite at the end of the bar.
	 * Example: progress at half of progressMax gives (98 - 14) / 20 = 4 blocks, with the sprite at
	 * x 122.
	 */
	void drawProgress(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if(Game.hidden) return;
		if(tipBox != null) tipBox.draw(g, 20, 40, 0xffa40f, 0, false);
        
		 g.setClip(24, 171, 196, 40);
		int i=(196 * Game.progress / Game.progressMax-14)/20;	
	    if(backImage !=null){
		for ( int j = 0; j < i; j++) {
			Drawer.drawImage(g, backImage, 24 + j*20, 165, 0);
		}
	 }

        if (animSprite!=null) {
		animSprite.draw(g, 24+196 * Game.progress / Game.progressMax, 171);
		animSprite.frameTimer++;
		short ch=animSprite.sprite.frameDelays[animSprite.frameIndex].delay;
		if (animSprite.frameTimer>ch-1) {
			animSprite.frameTimer=0;
	    }
	   }
		
	}

    // Draws the dialog box with portraits, speaker name and the text typed out character by character
    void drawDialog(Graphics graphics, int top, int boxHeight) {
        if (speakerPortrait != null) {
            // With two portraits, the speaker stands on the side given by portraitSide (0 is
            // left), the listener stands opposite, and the name sits beside the speaker.
            if (twoPortraits) {
                if (portraitSide == 0) {
                    Drawer.drawImage(graphics, listenerPortrait, 240 - listenerPortrait.getWidth(), 320 - listenerPortrait.getHeight(), 0);
                    Drawer.drawImage(graphics, speakerPortrait, 0, 320 - speakerPortrait.getHeight(), 2);
                } else {
                    Drawer.drawImage(graphics, listenerPortraitLeft, 0, 320 - listenerPortraitLeft.getHeight(), 2);
                    Drawer.drawImage(graphics, speakerPortraitRight, 240 - speakerPortraitRight.getWidth(), 320 - speakerPortraitRight.getHeight(), 0);
                }
                if (portraitSide == 0) {
                    drawOutlinedText(graphics, speakerName, 10 + speakerPortrait.getWidth(), top - 2 - fontHeight2, textColor, 0, smallFont);
                } else {
                    drawOutlinedText(graphics, speakerName, 240 - speakerPortraitRight.getWidth() - smallFont.stringWidth(speakerName), top - 2 - fontHeight2, textColor, 0, smallFont);
                }
            } else if (portraitLeft) {
                Drawer.drawImage(graphics, speakerPortrait, 0, 320 - speakerPortrait.getHeight(), 2);
                // Names longer than two characters are moved toward the portrait edge so they fit.
                if (speakerName.length() > 2) {
                    drawOutlinedText(graphics, speakerName, speakerPortrait.getWidth() - 25, top - 2 - fontHeight2, textColor, 0, smallFont);
                } else {
                    drawOutlinedText(graphics, speakerName, 10 + speakerPortrait.getWidth(), top - 2 - fontHeight2, textColor, 0, smallFont);
                }
            } else {
                Drawer.drawImage(graphics, speakerPortrait, 240 - speakerPortrait.getWidth(), 320 - speakerPortrait.getHeight(), 0);
                if (speakerName.length() > 2) {
                    drawOutlinedText(graphics, speakerName, 0, top - 2 - fontHeight2, textColor, 0, smallFont);
                } else {
                    drawOutlinedText(graphics, speakerName, 240 - speakerPortrait.getWidth() - smallFont.stringWidth(speakerName), top - 2 - fontHeight2, textColor, 0, smallFont);
                }
            }
        } else {
            drawOutlinedText(graphics, speakerName, 10, top - 2 - fontHeight2, textColor, 0, smallFont);
        }
        graphics.setClip(7, top, 226, boxHeight);
        graphics.setColor(0);
        graphics.fillRect(7, top, 226, boxHeight);
        drawFrame(graphics, 0, top, 240, boxHeight);
        if (pageComplete) {
            graphics.setClip(225, 300 + arrowOffset, arrowDownImage.getWidth(), arrowDownImage.getHeight());
            graphics.drawImage(arrowDownImage, 225, 300 + arrowOffset, 20);
        }
        int textX = 10;
        // fontHeight2 + 2 << 1 is (fontHeight2 + 2) * 2, so the two lines are centred in the box.
        // With fontHeight2 12 and boxHeight 60, textY is top + 16 + 3.
        int textY = top + (boxHeight - (fontHeight2 + 2 << 1) >> 1) + 3;
        graphics.setClip(textX, textY, 240, 50);
        graphics.setColor(-1);
        // Phase 0 types the first line, phase 1 the second, phase 2 shows both in full
        if (textPhase == 0) {
            int length = dialogLines[dialogLine].length();
            if (typedChars <= length - 1) {
                typedChars++;
                graphics.drawString(dialogLines[dialogLine].substring(0, typedChars), textX, textY + (dialogLine - dialogLine) * fontHeight2, 20);
            } else {
                textPhase++;
                typedChars = 0;
            }
        }
        if (textPhase == 1) {
            graphics.drawString(dialogLines[dialogLine], textX, textY + (dialogLine - dialogLine) * fontHeight2, 20);
            // A page with only one line left is complete after that line.
            if (dialogLines.length - dialogLine < 2) {
                pageComplete = true;
                return;
            }
            int length = dialogLines[dialogLine + 1].length();
            if (typedChars <= length - 1) {
                typedChars++;
                graphics.drawString(dialogLines[dialogLine + 1].substring(0, typedChars), textX, textY + (dialogLine + 1 - dialogLine) * fontHeight2, 20);
            } else {
                textPhase++;
                typedChars = 0;
            }
        }
        if (textPhase == 2) {
            pageComplete = true;
            for (int i = 0; i < 2; i++) {
                graphics.drawString(dialogLines[dialogLine + i], textX, textY + (dialogLine + i - dialogLine) * fontHeight2, 20);
            }
        }
    }

    /**
     * One attempt at a player step. In mode 5 it loads a tile script on entering a new tile. It
     * then tries the requested direction, slides sideways around a corner when blocked by the map,
     * counts toward a random encounter, and steps if a direction was free.
     */
    void movePlayer(int direction) {
        player.setDirection(direction);
        int centerX = player.posX + player.sprite.width / 2;
        int centerY = player.posY + player.sprite.height / 2;
        // The script lookup uses the tile under the sprite's centre.
        String area = game.scriptAt(centerX / tileMap.tileWidth, centerY / tileMap.tileHeight);
        int tile = tileIndex(centerX, centerY);
        // Entering a new tile that carries a script loads it
        if (lastTileIndex != tile && Game.mode == 5 && area != null) {
            game.loadScript(new StringBuffer().append("/").append(area).toString());
        }
        lastTileIndex = tile;
        player.requestedDirection = direction;
        byte stepDirection = -1;
        if (canMoveTo(player)) {
            usingAltDirection = false;
            stepDirection = player.facing;
            player.setDirection(player.requestedDirection);
        } else {
            // findAlternativeDirection is tried only when the block is neither an actor contact
            // nor an event.
            if (!touchingNpc && !inEvent) {
                altDirection = findAlternativeDirection();
                usingAltDirection = true;
            } else {
                altDirection = -1;
            }
            if (altDirection == -1) {
                player.setDirection(player.requestedDirection);
            } else {
                player.setDirection(altDirection);
                if (canMoveTo(player)) {
                    stepDirection = player.facing;
                }
            }
        }
        if (!eventsDisabled && Game.mode == 5) {
            encounterSteps++;
            // The jitter is rolled again on each call; nextInt() % 30 gives -29 to 29. With base
            // 50, a battle can come from the 22nd call on, and is certain once the count passes
            // 79.
            encounterJitter = random.nextInt() % encounterRange;
            if (encounterSteps > encounterBase + encounterJitter) {
                encounterSteps = 0;
                battleScreen.encounter();
            }
        }
        if (stepDirection != -1) {
            stepPlayer(stepDirection);
        }
    }

    /**
     * Only one direction moves per tick, in the priority up, right, left, down.
     */
    void handleMovementKeys() {
        if (keyUp) {
            movePlayer(0);
        } else if (keyRight) {
            movePlayer(3);
        } else if (keyLeft) {
            movePlayer(2);
        } else if (keyDown) {
            movePlayer(1);
        }
    }

    // Checks whether the actor can take one step in its facing direction, handling contact with other actors
    boolean canMoveTo(Actor actor) {
        if (actor == player && inEvent) {
            return false;
        }
        collidedFlag = false;
        int nextX = actor.posX;
        int nextY = actor.posY;
        // The candidate position is one speed step in the facing direction.
        switch (actor.facing) {
            case 0:
                nextY -= actor.speed;
                break;
            case 1:
                nextY += actor.speed;
                break;
            case 2:
                nextX -= actor.speed;
                break;
            case 3:
                nextX += actor.speed;
                break;
            default:
                break;
        }
        int width = actor.sprite.width;
        int height = actor.sprite.height;
        // The sprite must stay inside the map, with a full sprite height of room above nextY.
        if (nextX > 0 && nextY - height > 0 && nextX + width < tileMap.pixelWidth && nextY + height < tileMap.pixelHeight) {
            // Every tile the sprite box would cover must be passable. For example, x 30 with width
            // 20 and 16-pixel tiles checks columns 1 to 3.
            int firstColumn = nextX / tileMap.tileWidth;
            int firstRow = nextY / tileMap.tileHeight;
            int lastColumn = (nextX + actor.sprite.width) / tileMap.tileWidth;
            int lastRow = (nextY + actor.sprite.height) / tileMap.tileHeight;
            for (int column = firstColumn; column <= lastColumn; column++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    if (!tileMap.isPassable(column, row)) {
                        if (actor == player) {
                            touchingNpc = false;
                            npcTouchingPlayer = false;
                        }
                        return false;
                    }
                }
            }
            for (int i = 0; i < actors.size(); i++) {
                Actor other = (Actor) actors.elementAt(i);
                // An actor blocks only if it is not the mover itself and not of type 4, 5, 7, 9 or
                // 11. Type 0 blocks only when it is the player, and type 1 only while events are
                // enabled.
                if (!other.equals(actor) && (other.type != 0 || other.equals(player)) && other.type != 4 && other.type != 5 && other.type != 9
                        && other.type != 11 && other.type != 7 && (other.type != 1 || !eventsDisabled) && (actor.type != 1 || !eventsDisabled)) {
                    if (other.intersects(nextX, nextY, actor.sprite.width, actor.sprite.height)) {
                        if (actor.equals(player)) {
                            // The player touching a type 1 actor starts its event once, since
                            // inEvent stays set. Touching type 2 or 3 marks that actor as the talk
                            // target.
                            if (other.type == 1 && !inEvent && Game.mode == 5 && !eventsDisabled) {
                                inEvent = true;
                                other.triggered = true;
                                eventActorName = other.name;
                                game.loadScript(other.script);
                            }
                            if (other.type == 2 || other.type == 3) {
                                touchingNpc = true;
                                blockerName = other.name;
                            }
                            return false;
                        }
                        // Actors of types 1, 2, 3 and 6 are stopped by anything in the way.
                        // Bumping into the player either starts a type 1 event or marks the
                        // contact for talking. Actors of other types pass through other actors.
                        if (actor.type == 1 || actor.type == 3 || actor.type == 6 || actor.type == 2) {
                            if (other.equals(player)) {
                                if (actor.type == 1 && !inEvent && Game.mode == 5 && !eventsDisabled) {
                                    inEvent = true;
                                    actor.triggered = true;
                                    eventActorName = actor.name;
                                    game.loadScript(actor.script);
                                } else {
                                    npcTouchingPlayer = true;
                                    blockerName = actor.name;
                                }
                            }
                            return false;
                        }
                    }
                }
            }
            // A free step clears the contact flags: for the player always, for other actors only
            // when they were the recorded blocker.
            if (actor == player) {
                touchingNpc = false;
            } else if (blockerName == actor.name) {
                npcTouchingPlayer = false;
                touchingNpc = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Puts the label and the on/off word for soundSetting into the first optionsMenu item.
     */
    void updateSoundLabel() {
        String state = new StringBuffer().append("").append(onOffLabels[soundSetting]).toString();
        soundLabel[0] = "\u58f0\u97f3\uff1a";
        if (optionsMenu != null) {
            optionsMenu.items[0] = new StringBuffer().append(soundLabel[0]).append(state).toString();
        }
    }

    // With a chance of one in the given value, turns the actor to a different random direction
    void turnRandom(Actor actor, int chance) {
        int direction = actor.facing;
        // With chance 1 the test always passes, and the loop rolls again until the direction
        // differs from the current facing.
        if (random.nextInt() % chance == 0) {
            for (; direction == actor.facing; direction = Math.abs(random.nextInt()) % 4) {}
        }
        actor.setDirection(direction);
    }

    /**
     * Row-major number of the tile under a pixel. With 16-pixel tiles and 40 columns, (50, 100)
     * gives 6 * 40 + 3 = 243.
     */
    int tileIndex(int x, int y) {
        return y / tileMap.tileHeight * tileMap.columns + x / tileMap.tileWidth;
    }

    /**
     * Collision box from the first frame of the current animation, moved to the actor's position.
     */
    void updateBounds(Actor actor) {
        short frame = actor.sprite.animations[actor.animation].frameIds[0];
        actor.boundsWidth = actor.sprite.frameTable[frame].bounds.width;
        actor.boundsHeight = actor.sprite.frameTable[frame].bounds.height;
        actor.boundsX = actor.posX + actor.sprite.frameTable[frame].bounds.x;
        actor.boundsY = actor.posY + actor.sprite.frameTable[frame].bounds.y;
    }

    /**
     * Tests the box against the 240×320 view. The camera offsets are zero or negative, so their
     * absolute values give the view's top-left corner in map pixels.
     */
    boolean isOnScreen(Actor actor) {
        updateBounds(actor);
        if (actor.boundsX + actor.boundsWidth > Math.abs(cameraX2) && actor.boundsY + actor.boundsHeight > Math.abs(cameraY2) && actor.boundsX < Math.abs(cameraX2) + 240
                && actor.boundsY < Math.abs(cameraY2) + 320) {
            return true;
        }
        return false;
    }

    // Centers the camera on the player, clamped to the map edges
    void centerCamera() {
        // Example: on a 640-pixel-wide map, a player at x 600 with width 32 gives 496, which is
        // clamped to 400, so cameraX2 becomes -400.
        int left = player.posX + player.sprite.width / 2 - 120;
        int topEdge = player.posY + player.sprite.height / 2 - 160;
        if (left > tileMap.pixelWidth - 240) {
            left = tileMap.pixelWidth - 240;
        }
        if (left < 0) {
            left = 0;
        }
        if (topEdge > tileMap.pixelHeight - 320) {
            topEdge = tileMap.pixelHeight - 320;
        }
        if (topEdge < 0) {
            topEdge = 0;
        }
        cameraX2 = -left;
        cameraY2 = -topEdge;
    }

    /**
     * Moves the player and keeps the camera centred on it.
     */
    void stepPlayer(int direction) {
        player.step(direction);
        centerCamera();
    }

    /**
     * Modes 0 and 1 tear down the scene: menus, map, actors, caches, pending events and the script
     * position. Mode 0 also stops music and releases the menu images. Other values do nothing.
     */
    void unloadScene(int mode) {
        if (mode == 0 || mode == 1) {
            mainMenu = null;
            subMenu = null;
            assets.modeMenu = null;
            assets.goodsMenu = null;
            assets.noticeMenu = null;
            sceneImage = null;
            loadedName = null;
            tileMap = null;
            Drawer.clear();
            if (mode == 0) {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
                releaseImages();
            }
            clearCaches();
            // resetState sets gameState from curState; callers that need another screen set it
            // afterwards, as prepareStage does.
            resetState();
            Game.pendingEvents.removeAllElements();
            game.scriptPos = 0;
            eventStep = 0;
            game.scriptText = " ";
            track.clear();
        }
    }

    /**
     * Ends the running game and shows the title's main menu.
     */
    void returnToTitle() {
        unloadScene(0);
        prepareStage();
    }

    // Adds (or with a negative factor removes) the stat bonuses of an item to a hero
    static void applyStatBonus(int hero, int item, int factor) {
        // Only real item ids pass this test, so an empty slot (-1) adds nothing. Fields 7 to 13
        // map to stats 6, 7, 2, 3, 4, 9 and 10, and only positive fields count.
        if (item >= 0 && item < itemCounts2.length) {
            if (getItemStat(item, 7) > 0) {
                heroStats[hero][6] += factor * getItemStat(item, 7);
            }
            if (getItemStat(item, 8) > 0) {
                heroStats[hero][7] += factor * getItemStat(item, 8);
            }
            if (getItemStat(item, 9) > 0) {
                heroStats[hero][2] += factor * getItemStat(item, 9);
            }
            if (getItemStat(item, 10) > 0) {
                heroStats[hero][3] += factor * getItemStat(item, 10);
            }
            if (getItemStat(item, 11) > 0) {
                heroStats[hero][4] += factor * getItemStat(item, 11);
            }
            if (getItemStat(item, 12) > 0) {
                heroStats[hero][9] += factor * getItemStat(item, 12);
            }
            if (getItemStat(item, 13) > 0) {
                heroStats[hero][10] += factor * getItemStat(item, 13);
            }
            // Lowering a maximum also pulls the current value down to it.
            if (heroStats[hero][0] > heroStats[hero][6]) {
                heroStats[hero][0] = heroStats[hero][6];
            }
            if (heroStats[hero][1] > heroStats[hero][7]) {
                heroStats[hero][1] = heroStats[hero][7];
            }
        }
    }

    /**
     * Direct row and field lookup in the item table; an id outside the table throws.
     */
    static int getItemStat(int item, int field) {
        return itemStats[item][field];
    }

    /**
     * Row lookup in the enemy table; startGame also uses rows 0 to 3 for the heroes.
     */
    static int getTableValue(int enemy, int field) {
        return enemyStats[enemy][field];
    }

    /**
     * Ids of owned items whose type (stat 2) is above 3, the types applyItemEffect handles, in id
     * order. Returns null when there are none.
     */
    public static byte[] findSpecialItems() {
        int n = 0;
        byte[] byArray = new byte[itemCounts2.length];
        for (int i = 0; i < itemCounts2.length; ++i) {
            if (GameCanvas.getItemStat(i, 2) <= 3 || itemCounts2[i] <= 0) continue;
            byArray[n] = (byte)i;
            ++n;
        }
        if (n > 0) {
            byte[] byArray2 = new byte[n];
            for (int i = 0; i < n; ++i) {
                byArray2[i] = byArray[i];
            }
            return byArray2;
        }
        return null;
    }

    // Draws a number from a strip of ten equally wide digit images, returns the drawn width
    public static int drawNumber(Graphics graphics, Image image, long l2, int n, int n2, int n3) {
        if (l2 < 0L) {
            l2 = 0L;
        }
        int n4 = 0;
        int n5 = image.getWidth() / 10;
        int n6 = image.getHeight();
        int n7 = 1;
        long[] lArray = new long[]{l2, 1L};
        // Finds the digit count and the leading digit: 507 gives 3 digits, leading digit 5 and
        // divisor 100. The loop then draws 0 and 7 by dividing 507 by 10 and by 1.
        while (lArray[0] > 9L) {
            ++n7;
            lArray[0] = lArray[0] / 10L;
            lArray[1] = lArray[1] * 10L;
        }
        for (int i = 0; i < n7; ++i) {
            if (i == 0) {
                GameCanvas.drawClippedImage(graphics, image, n, n2, (int)lArray[0] * n5, 0, n5, n6);
                continue;
            }
            lArray[1] = lArray[1] / 10L;
            GameCanvas.drawClippedImage(graphics, image, n + n5 * i, n2, (int)(l2 / lArray[1] % 10L * n5), 0, n5, n6);
        }
        return n7 * n5;
    }

    // Draws a number from the large digit strip, whose digits have their own offsets and widths
    public static int drawNumberLarge(Graphics graphics, Image image, int n, int n2, int n3, int n4) {
        if (n < 0) {
            n = 0;
        }
        // Each digit has its own source x and width in the sheet, but the digits are placed image
        // width / 10 apart.
        int[] nArray = new int[]{0, 8, 15, 23, 31, 39, 47, 55, 63, 71};
        int[] nArray2 = new int[]{8, 7, 8, 8, 8, 8, 8, 8, 8, 8, 7};
        int n5 = 0;
        int n6 = image.getWidth() / 10;
        int n7 = image.getHeight();
        int n8 = 1;
        int[] nArray3 = new int[]{n, 1};
        while (nArray3[0] > 9) {
            ++n8;
            nArray3[0] = nArray3[0] / 10;
            nArray3[1] = nArray3[1] * 10;
        }
        for (int i = 0; i < n8; ++i) {
            if (i == 0) {
                GameCanvas.drawClippedImage(graphics, image, n2, n3, nArray[nArray3[0]], 0, nArray2[nArray3[0]], n7);
                continue;
            }
            nArray3[1] = nArray3[1] / 10;
            GameCanvas.drawClippedImage(graphics, image, n2 + n6 * i, n3, nArray[n / nArray3[1] % 10], 0, nArray2[n / nArray3[1] % 10], n7);
        }
        return n8 * n6;
    }

    // Draws a number from the small digit strip, whose digits have their own offsets and widths
    public static int drawSmallNumber(Graphics graphics, Image image, int n, int n2, int n3, int n4) {
        if (n < 0) {
            n = 0;
        }
        // Same scheme on the small sheet, where digit 0 is read from x 53 and digits 1 to 9 from x
        // 0 onward.
        int[] nArray = new int[]{53, 0, 5, 11, 17, 23, 29, 35, 41, 47};
        int[] nArray2 = new int[]{5, 5, 6, 6, 6, 6, 6, 6, 6, 6};
        int n5 = 0;
        int n6 = image.getWidth() / 10;
        int n7 = image.getHeight();
        int n8 = 1;
        int[] nArray3 = new int[]{n, 1};
        while (nArray3[0] > 9) {
            ++n8;
            nArray3[0] = nArray3[0] / 10;
            nArray3[1] = nArray3[1] * 10;
        }
        for (int i = 0; i < n8; ++i) {
            if (i == 0) {
                GameCanvas.drawClippedImage(graphics, image, n2, n3, nArray[nArray3[0]], 0, nArray2[nArray3[0]], n7);
                continue;
            }
            nArray3[1] = nArray3[1] / 10;
            GameCanvas.drawClippedImage(graphics, image, n2 + n6 * i, n3, nArray[n / nArray3[1] % 10], 0, nArray2[n / nArray3[1] % 10], n7);
        }
        return n8 * n6;
    }

    /**
     * In-game menu input. With the menu closed, left and right change tab, the menu key opens tabs
     * 1 to 5, and key 10 returns to the map. With the menu open, input goes to the tab's own
     * handler.
     */
    void handleInput() {
        if (!menuOpen) {
            if (isLeftPressed()) {
                menuMode2 = (byte) (menuMode2 == 0 ? 5 : menuMode2 - 1);
                refreshMenu();
            } else if (isRightPressed()) {
                menuMode2 = (byte) (menuMode2 == 5 ? 0 : menuMode2 + 1);
                refreshMenu();
            } else if (isMenuPressed() && menuMode2 != 0) {
                menuOpen = true;
                refreshMenu();
            } else if (isFirePressed()) {
                // Leaving the menu frees its images and sets each effect's startTime to now minus
                // its stored value.
                releaseImages();
                gameState = (byte) 18;
                // toggle each effect's timestamp between start time and elapsed time
                for (int i = 0; i < activeEffects.size(); i++) {
                    Actor tank = (Actor) activeEffects.elementAt(i);
                    tank.startTime = System.currentTimeMillis() - tank.startTime;
                }
            }
            switch (menuMode2) {
                case 0:
                case 1:
                case 2:
                    // Key 11 cycles through the party on the first three tabs.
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
        // Key 10 steps out one level at a time: the equip choice, then the bag, then the open tab.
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
                        // Slots 0 to 3 wrap.
                        equipSlot = equipSlot < 1 ? 3 : equipSlot - 1;
                        refreshMenu();
                    }
                    if (isRightPressed()) {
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
                        // equipAction wraps from 0 to 2.
                        equipAction = equipAction < 1 ? 2 : equipAction - 1;
                    }
                    if (isDownPressed()) {
                        equipAction = equipAction > 1 ? 0 : equipAction + 1;
                    }
                    if (isMenuPressed()) {
                        equipMode = false;
                        int heroID = ((HeroEntry) heroes.elementAt(this.heroIndex)).id;
                        // Action 0 takes off the slot's item together with its bonus. Action 1
                        // equips the chosen item when the hero's level (stat 8) reaches the item's
                        // required level (field 6).
                        switch (equipAction) {
                            case 0:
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
                                    if (heroStats[heroID][8] >= getItemStat(this.bagItems[blankMenuA.selectedIndex], 6)) {
                                        if (equipIds[heroID][equipSlot] != -1) {
                                            applyStatBonus(heroID, equipIds[heroID][equipSlot], -1);
                                            equipIds[heroID][equipSlot] = -1;
                                        }
                                        applyStatBonus(heroID, equipIds[heroID][equipSlot], blankMenuA.selectedIndex);
                                        equipIds[heroID][equipSlot] = this.bagItems[blankMenuA.selectedIndex];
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
                        // The candidate list is rebuilt after any action, with an extra first
                        // entry for taking the item off.
                        this.bagItems = getMatchingItems(equipSlot);
                        if (this.bagItems != null) {
                            String[] cells = new String[this.bagItems.length + 1];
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
                int heroID2 = ((HeroEntry) heroes.elementAt(this.heroIndex)).id;
                if (isUpPressed()) {
                    // Skills scroll four per page. Up from 0 wraps to the last entry and its page,
                    // and crossing a multiple of 4 changes page. Example: with 6 skills, down from
                    // 3 moves to 4 on page 1.
                    if (this.selectedSkill == 0) {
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
                // Items tab: first pick an item, then a hero from blankMenuB; the item is then
                // applied to that hero.
                if (!bagOpen) {
                    blankMenuA.update();
                    if (isMenuPressed()) {
                        bagOpen = true;
                        String[] slots = new String[heroes.size()];
                        for (int i3 = 0; i3 < heroes.size(); i3++) {
                            slots[i3] = characterNames[((HeroEntry) heroes.elementAt(i3)).id];
                        }
                        blankMenuB.show(null, slots, 5, 5, 1, 1, 5, 50);
                        return;
                    }
                    return;
                }
                blankMenuB.update();
                if (isMenuPressed()) {
                    int heroID3 = ((HeroEntry) heroes.elementAt(this.heroIndex)).id;
                    byte[] specials = findSpecialItems();
                    if (specials == null) {
                        this.game.showMessage("穷人，包里没有道具可以吃了。", 0, true, false);
                        return;
                    }
                    byte item = specials[blankMenuA.selectedIndex];
                    applyItemEffect(heroID3, item);
                    bagOpen = false;
                    refreshMenu();
                    this.game.showMessage(new StringBuffer().append(characterNames[heroID3]).append("使用了").append(itemNames[item]).toString(), 0, true, false);
                    return;
                }
                return;
            case 4:
                // Quests tab: left shows the main missions, right the side missions.
                if (isLeftPressed()) {
                    firstFrame = true;
                    refreshMenu();
                } else if (isRightPressed()) {
                    firstFrame = false;
                    refreshMenu();
                }
                blankMenuA.update();
                return;
            case 5:
                // System tab entries 0 to 5 wrap: return to the map, load, save, sound, help text,
                // and back to the title (39).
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
                            for (int i5 = 0; i5 < activeEffects.size(); i5++) {
                                Actor tank3 = (Actor) activeEffects.elementAt(i5);
                                tank3.startTime = System.currentTimeMillis() - tank3.startTime;
                            }
                            return;
                        case 3:
                            showIntro();
                            return;
                        case 4:
                            // The help text is wrapped to 145 pixels to fit drawHelpPanel; with
                            // dirty false, key 10 returns to the menu.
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

    /**
     * Picks a random hint; Math.abs of nextInt() % length gives 0 to length - 1.
     */
    public static void createTipBox() {
        bgIndex = Math.abs(random.nextInt() % hintTexts.length);
        tipBox = null;
        tipBox = new Popup(hintTexts[bgIndex], 200, 150, smallFont.getHeight(), 1, smallFont);
    }

    /**
     * Rebuilds the list contents for the current tab: equipment candidates with a description,
     * usable items, or the mission lists.
     */
    void refreshMenu() {
        switch (menuMode2) {
            case 1:
                if (!bagOpen) {
                    int heroID2 = ((HeroEntry) heroes.elementAt(this.heroIndex)).id;
                    // infoBox shows the worn item's description, or a blank.
                    if (equipIds[heroID2][equipSlot] != -1) {
                        infoBox.setText(itemDescs[equipIds[heroID2][equipSlot]], 70, 50, smallFont.getHeight(), 1, smallFont);
                    } else {
                        infoBox.setText(" ", 70, 50, smallFont.getHeight(), 1, smallFont);
                    }
                    this.bagItems = getMatchingItems(equipSlot);
                    if (this.bagItems != null) {
                        // Entry 0 is the take-off option, followed by "name*available count" for
                        // each candidate.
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
                        infoBox.setText(itemDescs[this.bagItems[blankMenuA.selectedIndex]], 70, 50, smallFont.getHeight(), 1, smallFont);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // The items tab lists the usable items, or a single placeholder entry when there
                // are none.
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
                infoBox.setText("   ", 70, 50, smallFont.getHeight(), 1, smallFont);
                return;
            case 4:
                filteredNames = null;
                // an empty main list must not show the texts of an earlier game's missions
                filteredDescs = null;
                if (firstFrame) {
                    int i3 = 0;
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
                    // Titles are listed for flags 1 and 2, descriptions for every non-zero flag,
                    // and the selection starts on the last entry.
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
                    blankMenuA.selectedIndex = i3 - 1;
                    blankMenuA.layout();
                    return;
                }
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
    int findAlternativeDirection() {
        int probeWidth = 0;
        int probeHeight = 0;
        int probeX1 = 0;
        int probeX2 = 0;
        int probeY1 = 0;
        int probeY2 = 0;
        int probeX3 = 0;
        int probeY3 = 0;
        int probeOffset = 32;
        // Facing up or down, it probes 16 and 32 pixels to each side, both at the centre row and
        // 16 pixels ahead; left wins over right. Facing left or right it does the same above and
        // below, and up wins over down.
        if (player.facing == 0 || player.facing == 1) {
            boolean isFreeA = tileMap.isFree((player.posX + (player.sprite.width / 2)) - probeOffset, (player.posY + (player.sprite.height / 2)) - (player.facing == 0 ? probeOffset / 2 : -(probeOffset / 2)));
            boolean isFreeB = tileMap.isFree((player.posX + (player.sprite.width / 2)) - (probeOffset / 2), (player.posY + (player.sprite.height / 2)) - (player.facing == 0 ? probeOffset / 2 : -(probeOffset / 2)));
            boolean isFreeC = tileMap.isFree((player.posX + (player.sprite.width / 2)) + probeOffset, (player.posY + (player.sprite.height / 2)) - (player.facing == 0 ? probeOffset / 2 : -(probeOffset / 2)));
            boolean isFreeD = tileMap.isFree((player.posX + (player.sprite.width / 2)) + (probeOffset / 2), (player.posY + (player.sprite.height / 2)) - (player.facing == 0 ? probeOffset / 2 : -(probeOffset / 2)));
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
        } else if (player.facing == 2 || player.facing == 3) {
            boolean isFreeA2 = tileMap.isFree(player.posX + (player.sprite.width / 2) + (player.facing == 3 ? probeOffset / 2 : -(probeOffset / 2)), (player.posY + (player.sprite.height / 2)) - probeOffset);
            boolean isFreeB2 = tileMap.isFree(player.posX + (player.sprite.width / 2) + (player.facing == 3 ? probeOffset / 2 : -(probeOffset / 2)), (player.posY + (player.sprite.height / 2)) - (probeOffset / 2));
            boolean isFreeC2 = tileMap.isFree(player.posX + (player.sprite.width / 2) + (player.facing == 3 ? probeOffset / 2 : -(probeOffset / 2)), (player.posY + (player.sprite.height / 2)) + probeOffset);
            boolean isFreeD2 = tileMap.isFree(player.posX + (player.sprite.width / 2) + (player.facing == 3 ? probeOffset / 2 : -(probeOffset / 2)), (player.posY + (player.sprite.height / 2)) + (probeOffset / 2));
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

    /**
     * Opens the in-game menu on its system tab.
     */
    public void returnToMainMenu() {
        loadMenuImages();
        menuMode2 = (byte) 5;
        refreshMenu();
    }

    /**
     * Frame from a two-cell sheet: the left cell is the corner and the right cell the edge, each
     * turned by a Drawer transform. A box no larger than one cell draws nothing. corners adds
     * cornerImage at both bottom corners.
     */
    static void drawTiledFrame(Graphics g, Image img, int x, int y, int w, int h, boolean corners) {
        int cellW = img.getWidth() / 2;
        int cellH = img.getHeight();
        if (w > cellW && h > cellH) {
            for (int i = 1; i < w / cellW; i++) {
                Drawer.drawRegion(g, img, cellW, 0, cellW, cellH, 0, x + (cellW * i), y);
                Drawer.drawRegion(g, img, cellW, 0, cellW, cellH, 3, x + (cellW * i), (y + h) - cellH);
            }
            for (int i2 = 1; i2 < h / cellH; i2++) {
                Drawer.drawRegion(g, img, cellW, 0, cellW, cellH, 6, x, y + (cellH * i2));
                Drawer.drawRegion(g, img, cellW, 0, cellW, cellH, 5, (x + w) - cellW, y + (cellH * i2));
            }
            Drawer.drawRegion(g, img, 0, 0, cellW, cellH, 0, x, y);
            Drawer.drawRegion(g, img, 0, 0, cellW, cellH, 2, (x + w) - cellW, y);
            Drawer.drawRegion(g, img, 0, 0, cellW, cellH, 1, x, (y + h) - cellH);
            Drawer.drawRegion(g, img, 0, 0, cellW, cellH, 3, (x + w) - cellW, (y + h) - cellH);
            if (corners) {
                Drawer.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 0, x, (y + h) - cornerImage.getHeight());
                Drawer.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, (x + w) - cornerImage.getWidth(), (y + h) - cornerImage.getHeight());
            }
        }
    }

    // Draws the decorated panel frame, tiled from pieces of menuBorderImage.
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        int tileW = 9;
        int tileH = tileW;
        // Edges are 9-pixel tiles with a shorter last one: a height of 238 gives 26 full rows plus
        // one of 4 pixels.
        int tilesV = h / tileH;
        int lastRowH = 0;
        if (tilesV * tileH < h) {
            lastRowH = h - tilesV * tileH;
            tilesV++;
        }

        g.setClip(x, y, w, h);
        g.setColor(232, 193, 98);
        int mx = panelX + x + tileW - 20;
        int my = panelY + y - 34;
        Drawer.drawImage(g, menuBgImage, mx, my, 0);
        for (int row = 1; row < tilesV - 1; row++) {
            if (row == tilesV - 2 && lastRowH != 0) {
                Drawer.drawRegion(g, menuBorderImage, 67, 20, tileW, lastRowH, 0, x, y + tileH * row);
                Drawer.drawRegion(g, menuBorderImage, 67, 20, tileW, lastRowH, 2, x + w - tileW, y + tileH * row);
            } else {
                Drawer.drawRegion(g, menuBorderImage, 67, 20, tileW, tileH, 0, x, y + tileH * row);
                Drawer.drawRegion(g, menuBorderImage, 67, 20, tileW, tileH, 2, x + w - tileW, y + tileH * row);
            }
        }
        Drawer.drawRegion(g, menuBorderImage, 0, 0, 16, 58, 2, x - 2, y + ((h - 58) >> 1));
        Drawer.drawRegion(g, menuBorderImage, 0, 0, 16, 58, 0, x + w + 2 - 16, y + ((h - 58) >> 1));
        int iconW = 16;
        int leftPiece = 20;
        int rightPiece = 24;
        int centerX = x + (w >> 1);
        int centerW = 120;
        int midTiles = (centerW - 22) / tileH;
        int lastMidW = 0;
        // w - centerW >> 1 is (w - centerW) / 2. A width of 203 leaves 41 pixels on each side,
        // which is 4 tiles plus one of 5.
        int sideW = w - centerW >> 1;
        int lastColW = 0;
        int sideTiles = sideW / tileW;
        if (sideTiles * tileW < sideW) {
            lastColW = sideW - sideTiles * tileW;
            sideTiles++;
        }
        for (int col = 0; col < sideTiles; col++) {
            if (col == 0) {
                Drawer.drawRegion(g, menuBorderImage, 37, 20, tileW, tileH, 0, x, y);
                Drawer.drawRegion(g, menuBorderImage, 37, 20, tileW, tileH, 1, x, y + h - tileH);
            } else if (col == sideTiles - 1 && lastColW != 0) {
                Drawer.drawRegion(g, menuBorderImage, 57, 20, lastColW, tileH, 0, x + tileW * col, y);
                Drawer.drawRegion(g, menuBorderImage, 57, 20, lastColW, tileH, 3, x + tileW * col, y + h - tileH);
            } else {
                Drawer.drawRegion(g, menuBorderImage, 57, 20, tileW, tileH, 0, x + tileW * col, y);
                Drawer.drawRegion(g, menuBorderImage, 57, 20, tileW, tileH, 3, x + tileW * col, y + h - tileH);
            }
        }
        for (int col = 0; col < sideTiles; col++) {
            if (col == sideTiles - 1) {
                Drawer.drawRegion(g, menuBorderImage, 37, 20, tileW, tileH, 2, x + w - tileW, y);
                Drawer.drawRegion(g, menuBorderImage, 37, 20, tileW, tileH, 3, x + w - tileW, y + h - tileH);
            } else if (col == sideTiles - 2 && lastColW != 0) {
                Drawer.drawRegion(g, menuBorderImage, 57, 20, lastColW, tileH, 0, x + w - sideW + tileW * col, y);
                Drawer.drawRegion(g, menuBorderImage, 57, 20, lastColW, tileH, 3, x + w - sideW + tileW * col, y + h - tileH);
            } else {
                Drawer.drawRegion(g, menuBorderImage, 57, 20, tileW, tileH, 0, x + w - sideW + tileW * col, y);
                Drawer.drawRegion(g, menuBorderImage, 57, 20, tileW, tileH, 3, x + w - sideW + tileW * col, y + h - tileH);
            }
        }
        // The middle strip uses (120 - 22) / 9 = 10 tiles plus one of 8 pixels.
        if (midTiles * tileH < centerW) {
            lastMidW = centerW - 22 - midTiles * tileH;
            midTiles++;
        }
        for (int col = 0; col < midTiles; col++) {
            if (col == midTiles - 1 && lastMidW != 0) {
                Drawer.drawRegion(g, menuBorderImage, 47, 20, lastMidW, iconW, 0, x + sideW + 11 + col * tileH, y + tileH - iconW - 3);
            } else {
                Drawer.drawRegion(g, menuBorderImage, 47, 20, 9, iconW, 0, x + sideW + 11 + col * tileH, y + tileH - iconW - 3);
            }
        }
        Drawer.drawRegion(g, menuBorderImage, 16, 18, leftPiece, rightPiece, 0, x + sideW, y + tileH - 23);
        Drawer.drawRegion(g, menuBorderImage, 16, 18, leftPiece, rightPiece, 2, x + w - sideW - leftPiece, y + tileH - 23);
        // The top title plate is placed relative to the frame, but the bottom one below adds
        // panelX and panelY again, so the two agree only for frames drawn at the panel origin.
        Drawer.drawRegion(g, menuBorderImage, 16, 0, 70, 19, 0, centerX - 70 / 2, y + tileH - 16 - 4);
        for (int col = 0; col < midTiles; col++) {
            if (col == midTiles - 1 && lastMidW != 0) {
                Drawer.drawRegion(g, menuBorderImage, 47, 20, lastMidW, iconW, 1, x + sideW + 11 + col * tileH, y + h - tileH + 3);
            } else {
                Drawer.drawRegion(g, menuBorderImage, 47, 20, 9, iconW, 1, x + sideW + 11 + col * tileH, y + h - tileH + 3);
            }
        }
        Drawer.drawRegion(g, menuBorderImage, 16, 18, leftPiece, rightPiece, 1, x + sideW, y + h - tileH);
        Drawer.drawRegion(g, menuBorderImage, 16, 18, leftPiece, rightPiece, 3, x + w - sideW - leftPiece, y + h - tileH);
        Drawer.drawRegion(g, menuBorderImage, 16, 0, 70, 19, 0, panelX + centerX - 70 / 2 - 18, panelY + y + h - tileH - 39);
    }

    /**
     * Six tabs, 31 pixels apart. The active one comes from menuItem1Image in 39-pixel cells,
     * raised so both images share a bottom edge; the others come from menuItem0Image.
     */
    private void drawTabBar(Graphics g, int startX, int y) {
        int gap = 4;
        int[] tabX = {26, 54, 80, 108, 0, 134};
        int[] tabW = {28, 26, 28, 26, 26, 26};
        int[] tabIcon = {1, 2, 3, 4, 0, 5};
        for (int i = 0; i < 6; i++) {
            if (i == menuMode2) {
                if (i != 5) {
                    Drawer.drawRegion(g, menuItem1Image, 39 * tabIcon[i], 0, 39, menuItem1Image.getHeight(), 0, startX + i * (27 + gap) - gap, y + menuItem0Image.getHeight() - menuItem1Image.getHeight());
                } else {
                    Drawer.drawRegion(g, menuItem1Image, 39 * tabIcon[i], 0, menuItem1Image.getWidth() - 39 * i, menuItem1Image.getHeight(), 0, startX + i * (27 + gap) - gap, y + menuItem0Image.getHeight() - menuItem1Image.getHeight());
                }
            } else if (i < 5) {
                Drawer.drawRegion(g, menuItem0Image, tabX[i], 0, tabW[i], menuItem0Image.getHeight(), 0, startX + i * (27 + gap), y);
            } else {
                Drawer.drawRegion(g, menuItem0Image, tabX[i], 0, tabW[i], menuItem0Image.getHeight(), 0, startX + i * (27 + gap), y);
            }
        }
    }

    /**
     * A filled box inside three nested one-pixel outlines.
     */
    public static void drawBorderBox(Graphics g, int x, int y, int w, int h) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x5c000f);
        g.fillRect(x + 2, y + 2, w - 5, h - 5);
        g.setColor(highlightColor);
        g.drawRect(x, y, w, h);
        g.setColor(colorYellow);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0xffffff);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * In-game menu page: the frame and tabs, the hero header on tabs 0 to 2, then the tab's own
     * panel.
     */
    void drawPage(Graphics g) {
        drawFrame(g, panelX, panelY, panelWidth, panelHeight);
        drawTabBar(g, 28, 255);
        if (menuMode2 < 3) {
            int imgIdx = ((HeroEntry) heroes.elementAt(heroIndex)).id;

            drawBorderBox(g, panelX + 18, panelY + 18, 64, 76);
            Drawer.drawImage(g, heroImages[imgIdx], 40, 63, 0);
            Drawer.drawRegion(g, barSheet, barSrcX[imgIdx][0], barSrcX[imgIdx][1], barSrcW[imgIdx][0], barSrcW[imgIdx][1], 0, 112, 55);
            Drawer.drawRegion(g, barSheet, 144, 0, 19, barSheet.getHeight(), 0, 160, 55);
            // The level comes from stat 8.
            drawSmallNumber(g, number0Image, heroStats[imgIdx][8], 185, 58, 4);

            Drawer.drawRegion(g, boxSheet, 0, 0, 31, boxSheet.getHeight(), 0, 104, 72);
            // Current/maximum pairs: the width of each drawn number places the separator and then
            // the maximum.
            int xOff = drawSmallNumber(g, number0Image, heroStats[imgIdx][0], 140, 75, 4);
            Drawer.drawImage(g, arrowSheet, 140 + xOff, 73, 0);
            drawSmallNumber(g, number0Image, heroStats[imgIdx][6], 140 + xOff + 7, 75, 4);

            Drawer.drawRegion(g, boxSheet, 31, 0, 32, boxSheet.getHeight(), 0, 103, 88);
            xOff = drawSmallNumber(g, number0Image, heroStats[imgIdx][1], 140, 91, 4);
            Drawer.drawImage(g, arrowSheet, 140 + xOff, 89, 0);
            drawSmallNumber(g, number0Image, heroStats[imgIdx][7], 140 + xOff + 7, 91, 4);

            if (menuMode2 != 1) {
                Drawer.drawRegion(g, boxSheet, 63, 0, 31, boxSheet.getHeight(), 0, 135, 104);

                Drawer.drawRegion(g, expBorderImage, 0, 0, 14, expBorderImage.getHeight(), 0, 105, 119);
                Drawer.drawRegion(g, expBorderImage, 0, 0, 14, expBorderImage.getHeight(), 2, 192, 119);

                int len = 76;
                int srcY = 15;
                int steps = len / 2;
                if (steps * 2 < len) {
                    steps++;
                }

                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0x5c000f);
                g.fillRect(105 + 13, 121, 75, 11);

                for (int i = 0; i < steps; i++) {
                    Drawer.drawRegion(g, expBorderImage, 16, srcY, 2, 2, 2, 102 + 15 + 2 * i, 120);
                    Drawer.drawRegion(g, expBorderImage, 14, srcY, 2, 2, 2, 102 + 15 + 2 * i, 120 + 13);
                }
                // experience bar filled in proportion to current / needed experience
                int barW = (int) (len * (heroExp[imgIdx][0] * 1000 / heroExp[imgIdx][1]) / 1000);
                // Example: 142 of 568 gives 142 * 1000 / 568 = 250, so the bar is 76 * 250 / 1000
                // = 19 pixels wide; the maths is done in long.
                g.setColor(45, 197, 240);
                g.setClip(117, 123, 76, 8);
                g.fillRect(117, 123, barW, 8);
            }
            g.setClip(125, 236, 100, 30);
            Drawer.drawImage(g, changeRoleImage, 124, 238, 0);
            g.setClip(0, 0, 240, 320);

            // The stats list is hidden on the skills tab.
            if (menuMode2 != 2) {
                Drawer.drawRegion(g, rowSheet, 0, 0, 27, rowSheet.getHeight(), 0, 35, 140);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][2], 65, 142, 4);
                Drawer.drawRegion(g, rowSheet, 27, 0, 27, rowSheet.getHeight(), 0, 35, 160);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][9], 65, 162, 4);
                Drawer.drawRegion(g, rowSheet, 54, 0, 27, rowSheet.getHeight(), 0, 35, 180);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][3], 65, 182, 4);
                Drawer.drawRegion(g, rowSheet, 81, 0, 27, rowSheet.getHeight(), 0, 35, 200);
                drawSmallNumber(g, number0Image, heroStats[imgIdx][10], 65, 202, 4);
                Drawer.drawRegion(g, rowSheet, 108, 0, 26, rowSheet.getHeight(), 0, 35, 220);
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
                paintItemPanel(g);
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

    /**
     * Tab 0: the hero figure, four slot boxes with the worn item icons, and the gold.
     */
    public void drawWeaponPage(Graphics g) {
        int imgIdx = ((HeroEntry) heroes.elementAt(heroIndex)).id;
        drawBorderBox(g, panelX + 84, panelY + 102, 102, 95);
        Drawer.drawRegion(g, boyImage, imgIdx * (boyImage.getWidth() >> 2), 0,
                boyImage.getWidth() >> 2, boyImage.getHeight(), 0, panelX + 124, panelY + 128);
        Drawer.drawImage(g, pointerImage, panelX + 117, panelY + 130, 0);
        Drawer.drawImage(g, pointerImage, panelX + 142, panelY + 130, 5);
        Drawer.drawImage(g, pointerImage, panelX + 142, panelY + 148, 3);
        Drawer.drawImage(g, pointerImage, panelX + 117, panelY + 148, 6);

        drawBorderBox(g, panelX + 92, panelY + 110, 25, 25);
        drawBorderBox(g, panelX + 152, panelY + 110, 25, 25);
        drawBorderBox(g, panelX + 92, panelY + 145, 25, 25);
        drawBorderBox(g, panelX + 152, panelY + 145, 25, 25);
        Drawer.drawImage(g, buttonSheetLeft, 112, 214, 0);
        Drawer.drawImage(g, buttonSheetRight, 140, 213, 0);
        drawSmallNumber(g, goldSheet, gold, 155, 215, 5);
        g.setClip(0, 0, 240, 320);
        int imgSize = 16;
        int slotSize = 16;
        int slotStep = slotSize;
        int arm_per_line = armIcon.getWidth() / slotSize;
        slotPositions[0][0] = panelX + 96;
        slotPositions[0][1] = panelY + 114;
        slotPositions[1][0] = panelX + 156;
        slotPositions[1][1] = panelY + 114;
        slotPositions[2][0] = panelX + 96;
        slotPositions[2][1] = panelY + 149;
        slotPositions[3][0] = panelX + 156;
        slotPositions[3][1] = panelY + 149;
        // Icons are 16-pixel cells read row-major from armIcon: with 8 cells per row, id 19 comes
        // from (48, 32).
        for (int i = 0; i < 4; i++) {
            if (equipIds[imgIdx][i] >= 0) {
                drawClippedImage(g, armIcon, slotPositions[i][0], slotPositions[i][1],
                        slotStep * (equipIds[imgIdx][i] % arm_per_line),
                        slotSize * (equipIds[imgIdx][i] / arm_per_line), imgSize, imgSize);
            }
        }
    }

// ── drawItemGrid ──────────────────────────────────────────────────────────────
    private void drawItemGrid(Graphics g) {
        int imgIdx = ((HeroEntry) heroes.elementAt(heroIndex)).id;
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
                // bagItems is overwritten for each row here, so after drawing it holds row 3's
                // list.
                bagItems = getMatchingItems(row);
                for (int col = 0; col < 5; col++) {
                    g.setClip(0, 0, 240, 320);
                    g.setColor(highlightColor);
                    g.drawRect(106 + col * 20, 151 + row * 20, 17, 17);
                    if (bagItems != null) {
                        if (bagPage < 4) {
                            if (col < bagItems.length) {
                                drawClippedImage(g, armIcon, gridX + 1 + col * (itemSize + 4), gridY + row * 20,
                                        itemSize * (bagItems[col] % arm_per_line2),
                                        itemSize * (bagItems[col] / arm_per_line2), itemSize, itemSize);
                            } else {
                                // Empty cells show a fixed placeholder cell from armIcon.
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
            drawDetailPanel(g, 20);
        }
    }

    /**
     * Details for the open equipment tab: the bag row with a highlight on the selection, the
     * slot's type and worn item, the available count, the action popup and the info box.
     */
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
            int imgIdx = ((HeroEntry) heroes.elementAt(heroIndex)).id;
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
                g.drawString("\u6570\u91cf:" + itemCounts3[bagItems[blankMenuA.selectedIndex]], 110, 170, 20); // 数量:
            }
        }
        if (equipMode) {
            int px = 104 + equipSlot * 20;
            int py = 88;
            int pw = 60;
            int ph = 90;
            String[] actions;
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
            infoBox.setText(infoBox.text, 75, 40, smallFont.getHeight(), 1, smallFont, false);
            infoBox.refresh();
            infoBox.draw(g, panelX + 16 + 78, panelY  + 108  + 40, 15592619, shadowColor, true);
        }
    }

    /**
     * Skills tab: the four skills of pageIndex, stopping at the first empty (-1) slot. With the
     * menu open, the selected skill is highlighted and its description shown.
     */
    public void paintSkillPanel(Graphics g) {
        int pos = ((HeroEntry) heroes.elementAt(heroIndex)).id;
        drawBorderBox(g, 37, 144, 164, 92);
        g.setClip(0, 0, 240, 320);
        g.setColor(252, 153, 0);
        g.fillRect(121, 149, 5, 82);
        g.setColor(86, 18, 8);
        g.drawLine(123, 149, 123, 230);
        g.setColor(15592619);
        for (int i = 0; i < 4; i++) {
            byte skillId = battleScreen.skills[pos][i + pageIndex * 4];
            if (skillId < 0) {
                break;
            }
            Drawer.drawText(g, SkillText.names[skillId], 42, 150 + i * 20, highlightColor, 0);
        }
        if (menuOpen) {
            //显示光标
            g.setColor(15592619);
            for (int i = 0; i < 4; i++) {
                byte skillId = battleScreen.skills[pos][i + pageIndex * 4];
                if (skillId < 0) {
                    break;
                }
                if (selectedSkill == i + pageIndex * 4) {
                    Drawer.drawText(g, SkillText.names[skillId], 42, 150 + i * 20, 15592619, shadowColor);
                    infoBox.setText(SkillText.descriptions[skillId], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                }
            }
            g.setColor(255, 236, 151);
            infoBox.setText(infoBox.text, 55, 80, smallFont.getHeight(), 1, smallFont);
            infoBox.layout();
            infoBox.lines = wrapText(infoBox.text, 55);
            infoBox.draw(g, 130, 150, 15592619, 0, false);
        } else {
            blankMenuA.active = false;
        }
    }


    /**
     * System tab: six buttons with labels; while the menu is open, the selected one is redrawn in
     * a brighter colour.
     */
    public void paintMenuButtons(Graphics g) {
        // Draw the 6 menu button frames
        for (int i = 0; i < 6; i++) {
            drawBorderBox(g, 57, 60 + i * 30, 125, 28);
        }

        // Reset clip to full screen
        g.setClip(0, 0, 240, 320);

        // Draw menu labels
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The bold font set just above stays on the Graphics until drawScreen sets smallFont at
        // the start of the next frame.
        for (int i = 0; i < 6; i++) {
            Drawer.drawText(g, menuLabels[i], panelX + 62, panelY + 25 + i * 30, 12139289, 0);
        }

        // Highlight selected menu item
        if (menuOpen) {
            Drawer.drawText(g, menuLabels[mainMenuIndex], panelX + 62, panelY + 25 + mainMenuIndex * 30, 16772247, 0);
        }
    }

    /**
     * Items tab: usable items with icons and counts, a list of up to five rows, the selected
     * item's description, and the hero picker with that hero's life and magic.
     */
    public void paintItemPanel(Graphics g) {
        int iconSize = 16;
        int gap = 16;
        int startXBottom = 57;
        int startYBottom = panelY + panelHeight - 100 - 14;
        int startY = 136;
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
            if (equippedItems != null && blankMenuA.firstVisible + i <= equippedItems.length - 1) {
                // Icons here are taken from the cell one after the item id.
                drawClippedImage(g, armIcon, startXBottom, startY + i * 18,
                        ((equippedItems[blankMenuA.firstVisible + i] + 1) % colCount) * iconSize,
                        ((equippedItems[blankMenuA.firstVisible + i] + 1) / colCount) * iconSize,
                        iconSize, iconSize);

                // Draw item amount using goldSheet digits
                int amountLen = itemCounts2[equippedItems[blankMenuA.firstVisible + i]];
                // Counts below 10 are moved right by one digit width.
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
            blankMenuA.visibleRows = (equippedItems.length > 5) ? 5 : equippedItems.length;
        }

        blankMenuA.rowHeight = 20;
        blankMenuA.x = 75;
        blankMenuA.y = 40 + 95;
        blankMenuA.spacing = -2;
        blankMenuA.width = 90;
        blankMenuA.draw(g);

        // Show item description when menu is open
        if (equippedItems != null && menuOpen) {
            // blankMenuA.selectedIndex is used as an index into equippedItems, so it has to stay within
            // that array.
            infoBox.setText(itemDescs[equippedItems[blankMenuA.selectedIndex]], 120, 50, smallFont.getHeight(), 1, smallFont);
            g.setColor(15592619);
            infoBox.layout();
            infoBox.draw(g, 60, 68, 15592619, shadowColor, false);
        }

        // Draw hero selection popup menu if open
        if (bagOpen) {
            drawFrame2(g, 40, 142, 160, 125);
            blankMenuB.active = true;

            // Update heroIndex to selected hero
            heroIndex = (byte) blankMenuB.selectedIndex;
            blankMenuB.refresh();
            blankMenuB.visibleRows = 3;

            blankMenuB.x = 75;
            blankMenuB.y = 40 + 107;
            blankMenuB.spacing = -2;
            blankMenuB.width = 90;
            blankMenuB.draw(g);

            int heroId = ((HeroEntry) heroes.elementAt(blankMenuB.selectedIndex)).id;

            // Display HP/MP for selected hero
            drawOutlinedText(g, "生命：" + heroStats[heroId][0] + "/" + heroStats[heroId][6],
                    panelX + 35, panelY + 100 + 7 + blankMenuB.cursorOffset(),
                    0, 16776960, smallFont);

            drawOutlinedText(g, "魔法：" + heroStats[heroId][1] + "/" + heroStats[heroId][7],
                    panelX + 35, panelY + 100 + 5 + blankMenuB.cursorOffset() + smallFont.getHeight(),
                    0, 16776960, smallFont);
        }
    }

    /**
     * Quests tab: the main and side buttons, a seven-row list and the selected mission's text.
     */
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
            if (firstFrame) {
                g.drawString("主线任务", 43, 70, 20);
            } else {
                g.drawString("支线任务", 125, 70, 20);
            }
            blankMenuA.active = true;

            if (firstFrame) {
                // A null list shows the "no quests" text instead. Otherwise blankMenuA.selectedIndex
                // has to index into the filtered array.
                if (filteredDescs != null) {
                    infoBox.setText(filteredDescs[blankMenuA.selectedIndex], 160, 97, smallFont.getHeight(), 1, smallFont, false);
                } else {
                    infoBox.setText("没有任务", 160, 97, smallFont.getHeight(), 1, smallFont);
                }
            } else {
                if (filteredNames != null) {
                    infoBox.setText(filteredNames[blankMenuA.selectedIndex], 160, 97, smallFont.getHeight(), 1, smallFont, false);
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
            blankMenuA.draw(g);

            // 任务说明
            g.setColor(255, 236, 151);
            infoBox.setText(infoBox.text, 60, 126, smallFont.getHeight(), 1, smallFont);
            infoBox.layout();
            infoBox.draw(g, 128, 103, 15592619, shadowColor, true);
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
            // The background is not cleared on the dialog screen (10).
            g.setClip(x, y, width, height);
            g.setColor(0);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);
        }
        //边框高度余数
        int ch = 0;
        // Corners are 15 pixels, and edges are 9-pixel tiles with a short last one: a width of 180
        // gives (180 - 30) / 9 = 16 tiles plus one of 6 pixels.
        int imgH = (height - 30) / 9;
        if (imgH * 9 < height - 30) {//有多余的像素
            ch = height - 30 - (imgH * 9);
            imgH += 1;
        }
        int cw = 0;
        int imgL = (width - 30) / 9;
        if (imgL * 9 < width - 30) {
            cw = width - 30 - (imgL * 9);
            imgL += 1;
        }
        //绘制两个侧边
        for (int i = 0; i < imgH; i++) {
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
        // Logo screen: the logo near the top and the game logo below it, drawn once they are
        // loaded.
        g.setColor(shadowColor);
        g.fillRect(0, 0, 240, 320);
        if (background != null) {
            g.drawImage(background, (240 - background.getWidth()) / 2, 5, 20);
            g.drawImage(gamelogoImage, (240 - gamelogoImage.getWidth()) / 2, (320 - background.getHeight()) / 2 + 30, 20);
        }
    }

    /**
     * Applies the prompt's answer. On plays the logo tune when curState is 0 and the title tune
     * otherwise; off stops the music. Then the logo animation (37) starts and the choice is saved.
     */
    void applySoundChoice() {
        if (soundSetting == 1) {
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
        gameState = 37;
        saveSettings();
    }

    /**
     * Loads the logo animation images once: a background, six numbered images and two extra
     * frames.
     */
    private void loadLogo() {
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

    /**
     * Sound prompt: a question above a bar tiled every 40 pixels, with the two halves of
     * soundAskImage drawn as buttons in the bottom corners.
     */
    void paintSoundPrompt(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (!skipIntro) {
            paintBackground(g);
        }
        // The prompt image is loaded once and kept in soundAskImage. Its height fixes where the text and both
        // buttons sit above the bottom edge.
        if (soundAskImage == null) {
            soundAskImage = loadImage("soundask", 6, null);
        }

        g.setColor(0xff, 0xff, 0xff);
        g.drawString("是否开启音效", (240 - smallFont.stringWidth("是否开启音效")) >> 1, 320 - soundAskImage.getHeight() - 40, 0);
        for (int x = 0; x <= 240; x += 40) {
            Drawer.drawRegion(g, soundAskImage, 0, 0, soundAskImage.getWidth(), 5, 0, x, 320 - soundAskImage.getHeight() - 10);
        }
        int px = 2;
        Drawer.drawRegion(g, soundAskImage, 0, 5, soundAskImage.getWidth() >> 1, 22, 0, px, 320 - soundAskImage.getHeight());
        Drawer.drawRegion(g, soundAskImage, soundAskImage.getWidth() >> 1, 5, soundAskImage.getWidth() >> 1, 22, 0, 240 - (soundAskImage.getWidth() / 2) - px, 320 - soundAskImage.getHeight());
    }

    /**
     * Draws the current stageTable row over the logo background. Once the loop in updateGame has
     * finished, it hands over to prepareStage. The limit of 33 keeps the row index inside the 34
     * rows.
     */
    private void paintLogo(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(pauseImage, (240 - pauseImage.getWidth()) >> 1, (320 - pauseImage.getHeight()) >> 1, 0);
        if (!frameLoopRunning) {
            prepareStage();
        }
        int x = 32, y = 55;
        for (int i = 0; i < 3 && selectedIndex2 <= 33; i++) {
            if (stageTable[selectedIndex2][i * 2] != -1) {
                int x2 = laneX[i];
                if (stageTable[selectedIndex2][i * 2] == 3) {
                    x2 = laneX[0];
                } else if (stageTable[selectedIndex2][i * 2] == 4) {
                    x2 = laneX[2];
                }
                // 图片 5 按第二个值选择不同的绘制方式
                if (stageTable[selectedIndex2][i * 2] == 5) {
                    // cursorImage and hudImage are moved 1 pixel left in lanes 1 and 2.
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
