package unnamed;

import com.dobetter.client.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// This file is one section of the GameCanvas class, the game's main canvas. This section covers
// loading the game's data tables and images, resetting stage and game state, saving settings,
// and the main loop. Members used here but declared in other sections:
//   void updateGame()
//   void updateLogic()
//   void refreshScreen()
//   void playMusic(int id)
//   void startGame(boolean restart, int mode)
public class GameCanvas extends Canvas implements Runnable {
    public static int sharedValue;
    public static boolean canBattle;
    int animFrame;
    public int countdown;
    int fieldWidth;
    int fieldHeight;
    short[] itemCounts;
    short[] maskLayerB;
    int[] frameIndexes;
    int[] frameDelays;
    int frame;
    boolean alive;
    public static byte gameState = -1;
    int tick;
    Image background;
    Image gamelogoImage;
    Image helpImage;
    Image pauseImage;
    Image[] digitImages;
    Image cursorImage;
    Image hudImage;
    public static int frameDelayMs;
    int scrollOffset;
    static byte lastGameState;
    static final int fontHeight2;
    Thread gameThread;
    public static SoundPlayer musicPlayer;
    static byte gameState2;
    final int startPage;
    static int cursor;
    static int frameCount;
    static int frameDelay;
    static int barLength;
    int mapOffsetX;
    int lineGap;
    int animRow;
    int height;
    boolean isTurning;
    boolean introDone;
    boolean battleOver;
    int coinCount;
    boolean needsRedraw;
    static boolean key0Pressed;
    static boolean key2Pressed;
    static boolean key3Pressed;
    static boolean downPressed;
    String playerName2;
    int hintCount;
    boolean limitReached;
    static boolean divineWalkUnlocked;
    String serviceCode;
    String operatorCode;
    String channelCode;
    String[] menuLabels2;
    static boolean musicOn;
    int currentStage;
    byte difficulty;
    int doubleGoldState;
    final String smsPromptText;
    String pendingMessage;
    String sendNumber;
    String smsCommand;
    static String bgmName;
    Image backdropImage;
    static Image arrowDownImage;
    static Image backImage2;
    static Image tileImage;
    static Image frameImage;
    final int centerPos;
    int cursorX;
    int cursorY2;
    static short[] npcIds;
    static int[][] enemyStats;
    static short[][] itemStats;
    int cellCount;
    static byte enemyStatCount;
    static byte itemStatCount;
    static byte skillStatCount;
    static int loadStep;
    Image optionImage;
    Image arrowLeftImage;
    static String[] itemNames;
    static String[] itemDescs;
    boolean[][] skillLearned;
    int gold;
    int[][] slotPositions;
    int[][] slotOffsets;
    static int[] itemCounts2;
    static int[] itemCounts3;
    static byte[] itemIndex;
    static int[] itemCost;
    boolean inBattle;
    boolean inShop;
    Game game;
    Grid battleScreen;
    Assets assets;
    String serverUrl;
    boolean soundEnabled;
    boolean encounterEnabled;
    boolean encounterOn;
    int retryCount;
    int heroLevel;
    int spawnInterval;
    int spawnRange;
    static boolean keyHeld;
    int elapsedTicks;
    boolean helpShown;
    int[][] barSrcX;
    int[][] barSrcW;
    int selectedSkill;
    static int panelX;
    static int panelY;
    static int panelWidth;
    static int panelHeight;
    int pageIndex;
    String[] menuLabels;
    public boolean isPaused;
    public boolean isGameOver;
    public static String[] missionTitles;
    public static String[] missionTexts;
    public static String[] mission2Titles;
    public static String[] mission2Texts;
    public static int[] flags;
    public static int[] counters;
    int shakeTimer;
    int loadFlag;
    boolean backgroundActive;
    int fontHeight;
    public int selectedIndex;
    public Scene menuState;

    /**
     * Sets the defaults, fills the static panel geometry, then starts the game thread before any
     * data table is read. The loop therefore runs while loading is in progress, and gameState
     * stays -1 until loadImages sets it to 0.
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
        this.limitReached = false;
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
        this.retryCount = 0;
        this.heroLevel = 0;
        this.spawnInterval = 50;
        this.spawnRange = 30;
        this.elapsedTicks = 0;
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
        this.fontHeight = 20;
        this.selectedIndex = 0;
        this.menuState = null;
        setFullScreenMode(true);
        this.game = new Game(this);
        this.battleScreen = new Grid(this);
        this.assets = new Assets(this);
        cursor = 56;
        frameCount = 96;
        panelX = 18;
        panelY = 40;
        panelWidth = 203;
        panelHeight = 238;
        // Half the panel width minus 3. With panelWidth 203 this is 101 - 3 = 98, which becomes
        // the starting value for both cursor coordinates.
        int center = (panelWidth >> 1) - 3;
        this.centerPos = center;
        this.cursorY2 = center;
        this.cursorX = center;
        // The SMS and server properties are read only when divineWalkUnlocked is set. Any failure
        // is logged and the fields keep their earlier values.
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

        // The main loop uses this as its target frame length, so with barLength 50 each pass takes
        // at least 50 ms.
        frameDelay = barLength;
        this.gameThread = new Thread(this);
        this.gameThread.start();
        // These tables must be loaded before loadImages, because loadImages sets gameState to 0,
        // which lets the rest of the game use them.
        this.loadItemData();
        this.loadNpcData();
        this.loadEnemyData();
        this.loadSkillData();
        this.loadMissionData();
        this.loadImages();
    }

    /**
     * Whole seconds since startMillis, rounded down. For example, 2999 ms gives 1 and 3000 ms
     * gives 2.
     */
    long elapsedSeconds(long startMillis) {
        return (System.currentTimeMillis() - startMillis) / 1000L;
    }

    /**
     * Writes one settings record in this order: byte gameState2, int loadFlag, boolean canBattle,
     * byte difficulty, boolean encounterEnabled, int doubleGoldState. Any reader must use the same
     * order and types. Errors are logged and the save is dropped.
     */
    void saveSettings() {
        System.out.println("\u5b58\u6863");

        try {
            RecordStore store = RecordStore.openRecordStore("GameSet_huanjing01", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // loadFlag is only ever raised to 1 here and is never cleared. Once music has been off
            // at save time, later saves keep writing 1.
            if (!musicOn) {
                this.loadFlag = 1;
            }

            System.out.println(this.loadFlag + "]]]]]]]");
            out.writeByte(gameState2);
            out.writeInt(this.loadFlag);
            out.writeBoolean(canBattle);
            out.writeByte(this.difficulty);
            out.writeBoolean(this.encounterEnabled);
            out.writeInt(this.doubleGoldState);
            byte[] data = bytes.toByteArray();
            // The store holds a single record. It overwrites record 1 if one exists and otherwise
            // adds it.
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

    /**
     * When the canvas is hidden, the current state is stored in lastGameState and the game
     * switches to state 126. States 126 and 124, and the background-active case, are skipped so
     * that the saved state is not overwritten.
     */
    protected void hideNotify() {
        System.out.println("asdsads");
        if (gameState != 126 && gameState != 124 && !this.backgroundActive) {
            lastGameState = gameState;
            gameState = 126;
            // The player is stopped and dropped only when gameState2 is non-zero. Music has to be
            // recreated later before it can be used again.
            if (gameState2 != 0) {
                musicPlayer.stop();
                musicPlayer = null;
            }

        }
    }

    protected void showNotify() {
    }

    /**
     * Reads /item.tbd. The layout is an int row count, then for each row: a short, a UTF name,
     * itemStatCount - 1 further shorts (14 when itemStatCount is 15), and a UTF description.
     * itemCounts2, itemCounts3, itemIndex and itemCost are only sized here, and all start at zero.
     */
    void loadItemData() {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
            this.cellCount = stream.readInt();
            // itemStatCount must match the file's column count, or every later field is read out
            // of step.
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
     * Reads /npc.tbd. The layout is an int count, then for each row: a short id, three UTF strings
     * (name, description, dialogue), and two bytes (type, variant). All arrays share one index.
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
     * Reads /enemy.tbd. Each row has an int, a UTF name, enemyStatCount - 1 further ints (8 when
     * enemyStatCount is 9), two UTF strings, and a final int.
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
            EnemyData.extraValues = new int[EnemyData.count];

            for(int row = 0; row < EnemyData.count; ++row) {
                enemyStats[row][0] = stream.readInt();
                EnemyData.names[row] = stream.readUTF();

                for(int col = 1; col < enemyStatCount; ++col) {
                    enemyStats[row][col] = stream.readInt();
                }

                EnemyData.descriptions[row] = stream.readUTF();
                EnemyData.notes[row] = stream.readUTF();
                EnemyData.extraValues[row] = stream.readInt();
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
     * Reads /skill.tbd. Each row has a short, a UTF name, skillStatCount - 1 further shorts, and
     * three UTF strings.
     */
    void loadSkillData() {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
            Grid.skillCount = stream.readInt();
            Grid.skillStats = new short[Grid.skillCount][skillStatCount];
            // The level and learned tables have 4 rows, each skillCount wide. Both are rebuilt
            // empty on every load.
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
     * Reads /mission.tbd and then /mission2.tbd. Each file is an int count followed by pairs of
     * UTF strings (title, text). flags and counters are sized to match the two counts and start at
     * zero.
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

            // If the first file fails, the second is never read, and the mission2 arrays and
            // counters keep their earlier contents.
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
     * Loads the start-up images, resets loadStep, and sets the opening music name. Setting
     * gameState to 0 last marks loading as finished.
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
     * Drops the title-screen images, loads any menu images that are still null, starts music, and
     * enters state 1. Images that already exist are reused rather than reloaded.
     */
    void prepareStage() {
        this.helpShown = false;
        this.background = null;
        this.gamelogoImage = null;
        this.pauseImage = null;
        this.cursorImage = null;
        this.hudImage = null;
        this.digitImages = null;
        this.helpImage = null;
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
        // Only when animFrame is 0, it builds per-pixel buffers the size of the backdrop; a
        // 240x320 backdrop, for example, gives 76800 entries in each array. The backdrop is drawn
        // over black, and its ARGB pixels are copied into frameDelays row by row, with fieldWidth
        // as the scan length.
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
            image.getRGB(this.frameDelays, 0, this.fieldWidth, 0, 0, this.fieldWidth, this.fieldHeight);
        }

    }

    /**
     * Releases the stage buffers and menu images, and sets gameState to -1 before startGame runs.
     * With isGroup false it also makes a new entity list (capacity 90), resets the game with 3,
     * and clears the scroll, coin and battle-over state.
     */
    void resetStage(boolean isGroup, int isScore) {
        this.fieldWidth = 0;
        this.fieldHeight = 0;
        this.itemCounts = null;
        this.maskLayerB = null;
        this.frameIndexes = null;
        this.frameDelays = null;
        this.needsRedraw = false;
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
     * The loop runs until introDone is set, then exits the application. Any exception in a frame
     * is printed and the loop continues with the next frame.
     */
    public void run() {
        while(!this.introDone) {
            long frameStart = System.currentTimeMillis();

            try {
                this.updateLogic();
                // keyHeld is consumed only once: it advances the battle by elapsedTicks, clears
                // the turn and key flags, and resets elapsedTicks.
                if(keyHeld) {
                    keyHeld = false;
                    Battle.advance(elapsedTicks);
                    Battle.refresh();
                    isTurning = false;
                    key2Pressed = false;
                    key3Pressed = false;
                    downPressed = false;
                    key0Pressed = false;
                    this.elapsedTicks = 0;
                }
                // The order matters. Logic runs first, then Drawer, then the game update, and the
                // repaint comes last so that it shows this frame's state.
                Drawer.update();
                this.updateGame();
                this.refreshScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // sleep out the rest of the frame time
            long elapsed = System.currentTimeMillis() - frameStart;
            // Frames that take longer than frameDelay skip the sleep. For example, with a 50 ms
            // delay and 12 ms of work, the loop sleeps 38 ms.
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep((long)frameDelay - elapsed);
                } catch (Exception e) {
                }
            }
        }

        GameMidlet.exitApp();
    }


    static {
        musicOn = true;
        canBattle = false;
        frameDelayMs = 40;
        enemyStatCount = 9;
        itemStatCount = 15;
        skillStatCount = 9;
        barLength = 50;
        // This reads gameFont in the static initialiser, so gameFont must already be set by the
        // time the class is initialised.
        fontHeight2 = GameCanvas.gameFont.getHeight();
        panelX = 18;
        panelY = 40;
        panelWidth = 203;
        panelHeight = 238;
    }

}
