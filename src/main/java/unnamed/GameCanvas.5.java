package unnamed;

import com.dobetter.client.GameMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends Canvas implements Runnable {

    public static int              displayMode;
    public static int              displayOption;
    public static boolean          bufferReady;
    public Image                   backgroundImage     = null;
    int                            animFrame           = 200;
    public boolean                 dirty2              = false;
    public int                     countdown           = 47;
    boolean                        active              = false;
    short[]                        itemCounts;
    int[]                          frameIndexes;
    int[]                          frameDelays;
    boolean                        alive               = false;
    static byte                    curState;
    public static byte             gameState           = -1;
    int                            tick                = 0;
    static boolean                 flashing            = false;
    static boolean                 skipIntro           = false;
    static boolean                 introShown          = false;
    Image[]                        clipImages;
    Image                          hudImage            = null;
    public static int              selectedIndex2      = 0;
    int                            scrollOffset        = 0;
    static byte                    lastGameState       = 0;
    public static final Font       smallFont           = Font.getFont(0, 0, 8);
    static final int               fontHeight          = smallFont.getHeight();
    public static SoundPlayer      musicPlayer;
    byte                           menuMode;
    // 0 while the music is off, otherwise the active music setting
    static byte                    soundSetting;
    static int                     levelIndex;
    static int                     stepCount;
    static int                     barMax              = 50;
    int                            mapOffsetX;
    int                            lineGap;
    int                            textScroll;
    int                            lineOffset;
    int                            animRow;
    int                            posY;
    int                            height;
    boolean                        encounterOn;
    boolean                        chasing;
    static boolean                 bossMusic;
    boolean                        pageStarted;
    boolean                        exitConfirmed;
    boolean                        battleOver;
    int                            coinCount;
    static boolean                 key0Pressed;
    static boolean                 downPressed;
    static boolean                 key2Pressed;
    static boolean                 key3Pressed;
    String                         pendingText;
    String                         message;
    int                            textIndex;
    String[]                       multiText;
    static String[]                pageTexts;
    private boolean                dirty;
    boolean                        notEnoughGold;
    int                            bonusOption;
    byte                           expLevel;
    int                            goldBonus;
    Image                          leftButton;
    Image                          overlayImageB;
    Image                          leftButtonAlt;
    Image                          overlayImageD;
    static Actor                   player;
    static Vector                  actors              = new Vector();
    String                         blockerName;
    static int[][]                 partyStats          = new int[4][11];
    int                            gold;
    static int[]                   itemCounts2;
    static int[]                   maxItemCounts;
    static byte[]                  itemIndex;
    static int[]                   itemCost;
    Image                          overlayImage;
    static int                     powerBonus          = 0;
    Menu                           itemMenu;
    Menu                           optionsMenu;
    Menu                           saveSlotMenu;
    Menu                           loadMenu;
    Menu                           bonusMenu;
    Menu                           bonusDetailMenu;
    Menu                           reviveMenu;
    Game                           game;
    Grid                           battleScreen;
    Assets                         assets;
    boolean                        encounterSwitchBought;
    boolean                        encounterSwitchOn;
    boolean                        optionsReady;
    static boolean                 musicMenuOpen       = false;
    public static boolean          canBattle           = false;
    public static boolean          autoFight           = false;
    public static int              fadeOffset          = -60;
    public static int              fadeTimer           = 0;
    public boolean                 isPaused;
    public boolean                 isGameOver;
    public int                     pendingSlot;
    public Menu                    overwriteMenu;
    public Menu                    readConfirmMenu;
    public static boolean          tradeActive         = false;
    public static int              tradeCount          = 0;

    void onMenuSelect(Object menu, int key, int index) {
        switch (key) {
            case 0:
                if ((Menu) menu == assets.modeMenu) {
                    assets.mode = index;
                    assets.openGoods();
                    break;
                }
                if ((Menu) menu == assets.goodsMenu) {
                    // assets.selectedItem indexes itemCost and itemIndex, so it must stay a
                    // goods-menu position, not an item id.
                    assets.selectedItem = assets.goodsMenu.getSelectedIndex();
                    assets.noticeMenu = null;
                    gameState = 112;
                    // The first confirm on the goods menu only switches into quantity entry; the
                    // trade itself runs on the second confirm, with the tradeCount chosen in state
                    // 112.
                    if (!tradeActive) {
                        tradeActive = true;
                        break;
                    }
                    if (assets.mode == 0) {
                        // buying
                        if (gold - itemCost[assets.selectedItem] * tradeCount < 0) {
                            game.showMessage("\u771f\u9057\u61be\uff0c\u94b1\u4e0d\u591f\uff01", 0, true, false);
                            // tradeActive and tradeCount are reset on every exit path, so the next
                            // confirm starts a fresh quantity entry.
                            tradeActive = false;
                            tradeCount = 0;
                            break;
                        }
                        // Gold and items are applied one unit at a time, so buying 3 at cost 20
                        // makes three addGold(-20) calls and three addItem calls of 1.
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
                        game.addGold(itemCost[assets.selectedItem], false);
                        // Selling decrements itemCounts2 directly instead of going through
                        // game.addItem, as buying does.
                        itemCounts2[itemIndex[assets.selectedItem]]--;
                    }
                    if (tradeCount != 0) {
                        game.showMessage("\u5356\u51fa\u6210\u529f\uff01", 0, true, false);
                    }
                    tradeActive = false;
                    tradeCount = 0;
                    break;
                }
                if ((Menu) menu == loadMenu) {
                    // An empty slot does nothing; only a slot with a save opens the confirm menu,
                    // and isGameOver routes state 5 input to that menu.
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
                if ((Menu) menu == readConfirmMenu) {
                    if (index == 0) {
                        // Images and caches are dropped before resetStage loads the saved slot, so
                        // the old stage's resources are released first.
                        releaseImages();
                        loadMenu = null;
                        clearCaches();
                        resetStage(true, pendingSlot);
                        break;
                    }
                    // Cancelling the read clears isGameOver so state 5 drives loadMenu again.
                    isGameOver = false;
                    loadMenu.activate();
                    break;
                }
                if ((Menu) menu == overwriteMenu) {
                    if (index == 0) {
                        saveGame(saveSlotMenu.selected);
                        releaseImages();
                        break;
                    }
                    isPaused = false;
                    saveSlotMenu.activate();
                    break;
                }
                if ((Menu) menu == saveSlotMenu) {
                    try {
                        // Each save slot is its own record store named "huanjing" plus the slot
                        // index; opening with create true makes an unused slot appear as a store
                        // with no records.
                        RecordStore rs = RecordStore.openRecordStore("huanjing" + index, true);
                        int empty = rs.getNumRecords();
                        rs.closeRecordStore();
                        // A slot with no records is written at once; any record means an existing
                        // save.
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
                if ((Menu) menu == itemMenu) {
                    int optionIndex = itemMenu.getSelectedIndex();
                    itemMenu = null;
                    gameState = 18;
                    // The chosen option index is stored under "optionIndex" before the pending
                    // script runs, so the script can read the choice.
                    Game.saveSetting("optionIndex", optionIndex);
                    game.runScript(pendingText);
                    break;
                }
                if ((Menu) menu == battleScreen.menu) {
                    battleScreen.onMenuItem(index);
                }
                break;
            default:
                break;
        }
    }

    void updateLogic() {
        // With no key input only the state-18 message timer advances; after 50 idle ticks the
        // message offset is set to minus its pixel width.
        if (!Battle.hasKeyInput()) {
            if (gameState == 18) {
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
                    return;
                }
                if (isLeftPressed()) {
                    // lineOffset keeps the previous row; animRow cycles through 0..6 and wraps at
                    // both ends.
                    lineOffset = animRow;
                    animRow--;
                    if (animRow < 0) {
                        animRow = 6;
                    }
                } else if (isSkipPressed()) {
                    lineOffset = animRow;
                    animRow++;
                    if (animRow > 6) {
                        animRow = 0;
                    }
                }
                if (isMenuPressed()) {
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
                            // Rows 4 and 5 map to introTexts[0] and introTexts[1], wrapped to 240
                            // minus lineGap pixels.
                            multiText = wrapText(introTexts[animRow - 4], 240 - lineGap);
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
                handleMenuInput();
                break;
            case 5:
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
                    gameState = curState;
                    if (gameState == 7) {
                        refreshMenu();
                    }
                }
                break;
            case 6:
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
                    if (!pageStarted) {
                        pageStarted = true;
                        // Pages advance two lines at a time: with 5 lines and height 2, 5 - 2 = 3
                        // still leaves at least two lines, so menuMode 2 is used; with height 4
                        // only one line remains and menuMode 1 is used.
                        if (pageTexts.length - height >= 2) {
                            menuMode = 2;
                            break;
                        }
                        menuMode = 1;
                        break;
                    }
                    // Once fewer than two lines remain past height, the next press closes the text
                    // and returns to state 18.
                    if (height < pageTexts.length - 2) {
                        pageStarted = false;
                        height += 2;
                        menuMode = 0;
                        textScroll = 0;
                        break;
                    }
                    curState = 10;
                    if (Game.mode != 5) {
                        game.setMode(3);
                    }
                    musicMenuOpen = false;
                    // The dialog images are nulled before System.gc() so their memory can be
                    // reclaimed.
                    leftButton = null;
                    overlayImageB = null;
                    leftButtonAlt = null;
                    overlayImageD = null;
                    gameState = 18;
                    System.gc();
                }
                break;
            case 11:
                if (isMenuPressed() && posY <= 0) {
                    resetState();
                }
                break;
            case 15:
                battleScreen.update();
                break;
            case 18:
                // Any key input in state 18 resets the idle message timer.
                fadeTimer = 0;
                if (Game.mode == 5) {
                    // direction keys
                    if (isUpPressed()) {
                        player.setDirection(0);
                        key0Pressed = true;
                    }
                    if (isDownPressed()) {
                        player.setDirection(1);
                        downPressed = true;
                    }
                    if (isLeftPressed()) {
                        player.setDirection(2);
                        key2Pressed = true;
                    }
                    if (isSkipPressed()) {
                        player.setDirection(3);
                        key3Pressed = true;
                    }
                    if (isPausePressed()) {
                        // Without autoFight the pause key ends the whole update at once, so later
                        // keys in this tick are ignored.
                        if (!autoFight) {
                            return;
                        }
                        if (canBattle) {
                            setMoving(false);
                        } else {
                            setMoving(true);
                        }
                    }
                    if (isRightPressed()) {
                        showBonusMenu();
                        break;
                    }
                    if (isFirePressed()) {
                        loadImages2();
                        // Every actor's lastTime is set to now on entering state 7; state 39 later
                        // turns lastTime into an elapsed time by subtracting it from now.
                        for (int i = 0; i < actors.size(); i++) {
                            ((Actor) actors.elementAt(i)).lastTime = System.currentTimeMillis();
                        }
                        gameState = 7;
                    }
                    if (isMenuPressed() && (chasing || encounterOn)) {
                        Actor blocker = game.findActor(blockerName);
                        if (blocker != null) {
                            // blocker.name is compared by reference with ==, so only the same
                            // String object as blockerName matches.
                            if (blocker.state == 8 && blocker.name == blockerName) {
                                blocker.setDirection(0);
                                blocker.state = 5;
                            }
                            if (blocker.script != null) {
                                // Sprite 133 is left facing its own way; other blockers turn
                                // toward the player before their script runs.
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
                if (isFirePressed() && posY <= 0) {
                    resetState();
                }
                break;
            case 25:
                if (isFirePressed()) {
                    resetState();
                }
                break;
            case 33:
                if (isMenuPressed() && optionsReady) {
                    optionsMenu = null;
                    // curState 0 or -1 means there is no earlier screen to return to, so the
                    // options screen goes back to the title.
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
                if (isSkipPressed() || isUpPressed()) {
                    // soundSetting only takes 0 or 1 here; stepping past 1 wraps to 0, which stops
                    // the music and nulls musicPlayer.
                    if (soundSetting < 1) {
                        soundSetting++;
                        if (soundSetting != 0) {
                            playMusic(1);
                        } else {
                            // The else branch is reached only when soundSetting is still 0 after
                            // the increment, which the check above rules out.
                            musicPlayer.prepare();
                            musicPlayer.play();
                        }
                    } else {
                        soundSetting = 0;
                        // musicPlayer is nulled after stopping, so later code must call playMusic
                        // before using it again.
                        musicPlayer.stop();
                        musicPlayer = null;
                    }
                    // Each change is saved and the label refreshed at once, so the stored setting
                    // matches the one shown.
                    saveSettings();
                    refreshSoundLabel();
                }
                if (!isLeftPressed() && !isDownPressed()) {
                    break;
                }
                // Stepping down from 1 reaches 0 and stops the music; stepping down from 0 wraps
                // to 1 and starts it.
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
                refreshSoundLabel();
                break;
            case 34:
                if (isFirePressed()) {
                    gameState = 35;
                }
                if (isMenuPressed()) {
                    gameState = 1;
                }
                break;
            case 35:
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
                if (isFirePressed()) {
                    soundSetting = 0;
                    applySoundChoice();
                }
                if (isRightPressed()) {
                    soundSetting = 1;
                    applySoundChoice();
                }
                break;
            case 39:
                if (isFirePressed()) {
                    gameState = 18;
                    for (int i = 0; i < actors.size(); i++) {
                        Actor actor = (Actor) actors.elementAt(i);
                        actor.lastTime = System.currentTimeMillis() - actor.lastTime;
                    }
                    overlayImage = null;
                }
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
                if (!tradeActive) {
                    assets.goodsMenu.update();
                } else {
                    // choosing how many items to trade
                    if (isLeftPressed()) {
                        tradeCount--;
                        if (tradeCount < 0) {
                            tradeCount = 0;
                        }
                    }
                    if (isSkipPressed()) {
                        tradeCount++;
                        if (assets.mode != 0) {
                            // In sell mode the count is capped at the item's maxItemCounts entry.
                            if (tradeCount > maxItemCounts[itemIndex[assets.selectedItem]]) {
                                tradeCount = maxItemCounts[itemIndex[assets.selectedItem]];
                            }
                        } else if (gold - itemCost[assets.selectedItem] * tradeCount < 0) {
                            tradeCount--;
                            notEnoughGold = true;
                        }
                    }
                    if (isUpPressed()) {}
                    if (isDownPressed()) {}
                    assets.goodsMenu.update();
                }
                // Leaving the goods list drops the menu and count and goes back to the mode menu
                // in state 109.
                if (isFirePressed()) {
                    assets.goodsMenu = null;
                    tradeCount = 0;
                    assets.modeMenu.activate();
                    gameState = 109;
                }
                break;
            case 115:
                if (isMenuPressed()) {
                    int choice = bonusDetailMenu.getSelectedIndex();
                    // bonusOption selects the offer; within it choice 1 only shows a message and
                    // choice 2 goes back to bonusMenu in state 114.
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
                                    // The encounter switch can be toggled only once bought, and
                                    // its label in bonusMenu.items[9] is kept in step with
                                    // encounterSwitchOn.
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
                // The null check is needed because several branches above may null bonusDetailMenu
                // in this same tick.
                if (bonusDetailMenu != null) {
                    bonusDetailMenu.update();
                }
                if (isFirePressed()) {
                    bonusDetailMenu = null;
                    bonusMenu.activate();
                    gameState = 114;
                }
                break;
            case 116:
                if (isMenuPressed()) {
                    switch (reviveMenu.getSelectedIndex()) {
                        case 0:
                            {
                                int count = 0;
                                // restore every party member from the stored values
                                for (int i = 0; i < 4; i++) {
                                    int slot = i;
                                    partyStats[slot][0] = partyStats[slot][6];
                                    partyStats[slot][1] = partyStats[slot][7];
                                    System.out.println(slot);
                                    System.out.println(partyStats[slot][6]);
                                }
                                battleScreen.refreshParty();
                                game.showMessage("\u5168\u4f53\u590d\u6d3b\uff01", 0, true, false);
                                break;
                            }
                        case 1:
                            gameState = 15;
                            battleScreen.resume();
                            reviveMenu = null;
                            break;
                        default:
                            break;
                    }
                }
                // Choice 1 nulls reviveMenu above, so it is updated only while it still exists.
                if (reviveMenu != null) {
                    reviveMenu.update();
                }
                break;
            case 126:
                if (isFirePressed()) {
                    // Returning to state 25 resets the state first, with tick cleared.
                    if (lastGameState == 25) {
                        tick = 0;
                        resetState();
                    }
                    gameState = lastGameState;
                    // Music restarts only when sound is on: track 2 for boss music, otherwise
                    // track 1.
                    if (soundSetting != 0) {
                        if (bossMusic) {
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

}
