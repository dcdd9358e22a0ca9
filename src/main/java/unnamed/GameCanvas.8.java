package unnamed;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
extends Canvas
implements Runnable {
    public static int sharedState;
    int tickDelay = 200;
    public boolean dirty = false;
    int stepCount = 0;
    static byte screenState;
    int subState = 0;
    Image[] images;
    long lastTime = 0L;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    static final int lineHeight = smallFont.getHeight();
    public static SoundPlayer musicPlayer;
    byte textPhase;
    static byte soundSetting;
    int typedChars;
    int auxTimer;
    int auxLimit;
    int arrowOffset;
    int dialogLine;
    int altDirection;
    boolean usingAltDirection;
    boolean touchingNpc;
    boolean npcTouchingPlayer;
    boolean inEvent;
    boolean pageComplete;
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    String loadedName;
    String speakerName;
    int portraitSide;
    static String[] dialogLines;
    static final String[] soundLabel = {"\u97f3\u6548\uff1a"};
    static final String[] onOffLabels = {"\u5173", "\u5f00"};
    Image sceneImage;
    static Image arrowDownImage;
    Image speakerPortrait;
    Image speakerPortraitRight;
    Image listenerPortraitLeft;
    Image listenerPortrait;
    static int[][] enemyStats;
    static short[][] itemData;
    TileMap tileMap;
    static int eventStep = 0;
    static Actor player;
    static Vector actors = new Vector();
    static int cameraX;
    static int cameraY;
    String touchedName;
    String eventActorName;
    boolean collidedFlag;
    int lastTileIndex;
    static Random random = new Random();
    static int textColor = 16777215;
    static int[][] heroStats = new int[4][11];
    static int[] playerInventory;
    Menu mainMenu;
    Menu subMenu;
    Menu optionsMenu;
    Game game;
    ResourceHolder resources;
    public static Hashtable track = new Hashtable();
    boolean eventsDisabled;
    int encounterSteps;
    int encounterJitter;
    int encounterBase;
    int encounterRange;
    static boolean portraitLeft = false;
    static boolean twoPortraits = false;

    // Draws the dialog box with portraits, speaker name and the text typed out character by character
    void drawDialog(Graphics graphics, int top, int boxHeight) {
        if (speakerPortrait != null) {
            if (twoPortraits) {
                if (portraitSide == 0) {
                    ImageUtil.drawImage(graphics, listenerPortrait, 240 - listenerPortrait.getWidth(), 320 - listenerPortrait.getHeight(), 0);
                    ImageUtil.drawImage(graphics, speakerPortrait, 0, 320 - speakerPortrait.getHeight(), 2);
                } else {
                    ImageUtil.drawImage(graphics, listenerPortraitLeft, 0, 320 - listenerPortraitLeft.getHeight(), 2);
                    ImageUtil.drawImage(graphics, speakerPortraitRight, 240 - speakerPortraitRight.getWidth(), 320 - speakerPortraitRight.getHeight(), 0);
                }
                if (portraitSide == 0) {
                    drawText(graphics, speakerName, 10 + speakerPortrait.getWidth(), top - 2 - lineHeight, textColor, 0, smallFont);
                } else {
                    drawText(graphics, speakerName, 240 - speakerPortraitRight.getWidth() - smallFont.stringWidth(speakerName), top - 2 - lineHeight, textColor, 0, smallFont);
                }
            } else if (portraitLeft) {
                ImageUtil.drawImage(graphics, speakerPortrait, 0, 320 - speakerPortrait.getHeight(), 2);
                if (speakerName.length() > 2) {
                    drawText(graphics, speakerName, speakerPortrait.getWidth() - 25, top - 2 - lineHeight, textColor, 0, smallFont);
                } else {
                    drawText(graphics, speakerName, 10 + speakerPortrait.getWidth(), top - 2 - lineHeight, textColor, 0, smallFont);
                }
            } else {
                ImageUtil.drawImage(graphics, speakerPortrait, 240 - speakerPortrait.getWidth(), 320 - speakerPortrait.getHeight(), 0);
                if (speakerName.length() > 2) {
                    drawText(graphics, speakerName, 0, top - 2 - lineHeight, textColor, 0, smallFont);
                } else {
                    drawText(graphics, speakerName, 240 - speakerPortrait.getWidth() - smallFont.stringWidth(speakerName), top - 2 - lineHeight, textColor, 0, smallFont);
                }
            }
        } else {
            drawText(graphics, speakerName, 10, top - 2 - lineHeight, textColor, 0, smallFont);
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
        int textY = top + (boxHeight - (lineHeight + 2 << 1) >> 1) + 3;
        graphics.setClip(textX, textY, 240, 50);
        graphics.setColor(-1);
        // Phase 0 types the first line, phase 1 the second, phase 2 shows both in full
        if (textPhase == 0) {
            int length = dialogLines[dialogLine].length();
            if (typedChars <= length - 1) {
                typedChars++;
                graphics.drawString(dialogLines[dialogLine].substring(0, typedChars), textX, textY + (dialogLine - dialogLine) * lineHeight, 20);
            } else {
                textPhase++;
                typedChars = 0;
            }
        }
        if (textPhase == 1) {
            graphics.drawString(dialogLines[dialogLine], textX, textY + (dialogLine - dialogLine) * lineHeight, 20);
            if (dialogLines.length - dialogLine < 2) {
                pageComplete = true;
                return;
            }
            int length = dialogLines[dialogLine + 1].length();
            if (typedChars <= length - 1) {
                typedChars++;
                graphics.drawString(dialogLines[dialogLine + 1].substring(0, typedChars), textX, textY + (dialogLine + 1 - dialogLine) * lineHeight, 20);
            } else {
                textPhase++;
                typedChars = 0;
            }
        }
        if (textPhase == 2) {
            pageComplete = true;
            for (int i = 0; i < 2; i++) {
                graphics.drawString(dialogLines[dialogLine + i], textX, textY + (dialogLine + i - dialogLine) * lineHeight, 20);
            }
        }
    }

    /**
     * Turns the player, runs any script on the newly entered tile, then tries to step. The tile
     * check uses the sprite's center, so a script fires when that center point first enters a
     * tile, not when the sprite's edge does.
     */
    void movePlayer(int direction) {
        player.setDirection(direction);
        int centerX = player.posX + player.sprite.width / 2;
        int centerY = player.posY + player.sprite.height / 2;
        String area = game.scriptAt(centerX / tileMap.tileWidth, centerY / tileMap.tileHeight);
        int tile = tileIndex(centerX, centerY);
        // Entering a new tile that carries a script loads it
        if (lastTileIndex != tile && Game.mode == 5 && area != null) {
            game.loadScript(new StringBuffer().append("/").append(area).toString());
        }
        lastTileIndex = tile;
        player.requestedDirection = direction;
        byte stepDirection = -1;
        if (canMove(player)) {
            usingAltDirection = false;
            stepDirection = player.facing;
            player.setDirection(player.requestedDirection);
        } else {
            // A sideways slide is only tried when no NPC is being touched and no event is running.
            // Otherwise the blocked player just turns to face the requested direction.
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
                if (canMove(player)) {
                    stepDirection = player.facing;
                }
            }
        }
        // encounterJitter comes from nextInt() % encounterRange, so it lies between
        // -(encounterRange-1) and encounterRange-1. An encounterRange of zero throws
        // ArithmeticException. The counter restarts after passing encounterBase plus the jitter.
        if (!eventsDisabled && Game.mode == 5) {
            encounterSteps++;
            encounterJitter = random.nextInt() % encounterRange;
            if (encounterSteps > encounterBase + encounterJitter) {
                encounterSteps = 0;
            }
        }
        // The step happens last, after the encounter counter has moved, and only if the requested
        // or alternative direction was free.
        if (stepDirection != -1) {
            stepPlayer(stepDirection);
        }
    }

    /**
     * Only one direction moves per call. Up wins over right, right over left, and left over down.
     * The direction codes are 0 up, 1 down, 2 left and 3 right, matching the switch in canMove.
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
    boolean canMove(Actor actor) {
        if (actor == player && inEvent) {
            return false;
        }
        collidedFlag = false;
        int nextX = actor.posX;
        int nextY = actor.posY;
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
        // The move is refused unless the whole next box stays strictly inside the map. The top
        // test subtracts the sprite height from nextY.
        if (nextX > 0 && nextY - height > 0 && nextX + width < tileMap.pixelWidth && nextY + height < tileMap.pixelHeight) {
            int firstColumn = nextX / tileMap.tileWidth;
            int firstRow = nextY / tileMap.tileHeight;
            int lastColumn = (nextX + actor.sprite.width) / tileMap.tileWidth;
            int lastRow = (nextY + actor.sprite.height) / tileMap.tileHeight;
            // Both ends are included. A 16 pixel wide sprite at x 30 on 16 pixel tiles checks
            // columns 1 through 2.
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
                // Other actors of types 4, 5, 7, 9 and 11 never block. Type 0 actors only block
                // when they are the player. Type 1 actors, on either side, stop counting while
                // events are disabled.
                if (!other.equals(actor) && (other.type != 0 || other.equals(player)) && other.type != 4 && other.type != 5 && other.type != 9
                        && other.type != 11 && other.type != 7 && (other.type != 1 || !eventsDisabled) && (actor.type != 1 || !eventsDisabled)) {
                    if (other.intersects(nextX, nextY, actor.sprite.width, actor.sprite.height)) {
                        // The player is stopped by any remaining contact. Types 2 and 3 also
                        // record the touched name for talking.
                        if (actor.equals(player)) {
                            if (other.type == 1 && !inEvent && Game.mode == 5 && !eventsDisabled) {
                                inEvent = true;
                                other.triggered = true;
                                eventActorName = other.name;
                                game.loadScript(other.script);
                            }
                            if (other.type == 2 || other.type == 3) {
                                touchingNpc = true;
                                touchedName = other.name;
                            }
                            return false;
                        }
                        // Only actors of types 1, 2, 3 and 6 are stopped by contact. Other moving
                        // types pass through and still return true below.
                        if (actor.type == 1 || actor.type == 3 || actor.type == 6 || actor.type == 2) {
                            if (other.equals(player)) {
                                if (actor.type == 1 && !inEvent && Game.mode == 5 && !eventsDisabled) {
                                    inEvent = true;
                                    actor.triggered = true;
                                    eventActorName = actor.name;
                                    game.loadScript(actor.script);
                                } else {
                                    npcTouchingPlayer = true;
                                    touchedName = actor.name;
                                }
                            }
                            return false;
                        }
                    }
                }
            }
            // A free step clears the touch flags set by earlier blocked steps.
            if (actor == player) {
                touchingNpc = false;
            } else if (touchedName == actor.name) {
                npcTouchingPlayer = false;
                touchingNpc = false;
            }
            return true;
        }
        return false;
    }

    void updateSoundLabel() {
        // soundSetting indexes onOffLabels, so it must be 0 or 1.
        String state = new StringBuffer().append("").append(onOffLabels[soundSetting]).toString();
        soundLabel[0] = "\u58f0\u97f3\uff1a";
        if (optionsMenu != null) {
            optionsMenu.items[0] = new StringBuffer().append(soundLabel[0]).append(state).toString();
        }
    }

    // With a chance of one in the given value, turns the actor to a different random direction
    void randomTurn(Actor actor, int chance) {
        int direction = actor.facing;
        if (random.nextInt() % chance == 0) {
            for (; direction == actor.facing; direction = Math.abs(random.nextInt()) % 4) {}
        }
        actor.setDirection(direction);
    }

    int tileIndex(int x, int y) {
        // Row-major index. With 16 pixel tiles and 20 columns, the point (40, 35) is row 2, column
        // 2, giving 42.
        return y / tileMap.tileHeight * tileMap.columns + x / tileMap.tileWidth;
    }

    /**
     * The bounds come from the first frame of the current animation, offset by the actor's
     * position.
     */
    void updateBounds(Actor actor) {
        short frame = actor.sprite.animations[actor.currentAnimation].frameIds[0];
        actor.boundsWidth = actor.sprite.frameTable[frame].bounds.width;
        actor.boundsHeight = actor.sprite.frameTable[frame].bounds.height;
        actor.boundsX = actor.posX + actor.sprite.frameTable[frame].bounds.x;
        actor.boundsY = actor.posY + actor.sprite.frameTable[frame].bounds.y;
    }

    boolean isOnScreen(Actor actor) {
        updateBounds(actor);
        // The camera offsets are stored negated, which is why their absolute value gives the
        // visible top-left. The screen is 240 by 320.
        if (actor.boundsX + actor.boundsWidth > Math.abs(cameraX) && actor.boundsY + actor.boundsHeight > Math.abs(cameraY) && actor.boundsX < Math.abs(cameraX) + 240
                && actor.boundsY < Math.abs(cameraY) + 320) {
            return true;
        }
        return false;
    }

    // Centers the camera on the player, clamped to the map edges
    void centerCamera() {
        // This centers a 240 by 320 view on the sprite's middle. The lower clamp runs last, so a
        // map narrower or shorter than the screen pins that axis to 0.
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
        // Stored as negative offsets, which the drawing code adds to world positions.
        cameraX = -left;
        cameraY = -topEdge;
    }

    void stepPlayer(int direction) {
        player.step(direction);
        centerCamera();
    }

    /**
     * Modes 0 and 1 drop the scene and reset scripts and the track table. Only mode 0 also stops
     * music and releases media. Any other mode does nothing.
     */
    void unloadScene(int mode) {
        if (mode == 0 || mode == 1) {
            mainMenu = null;
            subMenu = null;
            resources.first = null;
            resources.second = null;
            resources.third = null;
            sceneImage = null;
            loadedName = null;
            tileMap = null;
            ImageUtil.clear();
            if (mode == 0) {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
                releaseMedia();
            }
            clearScene();
            resetState();
            Game.pendingEvents.removeAllElements();
            game.scriptPos = 0;
            eventStep = 0;
            game.scriptText = " ";
            track.clear();
        }
    }

    // Adds (or with a negative factor removes) the stat bonuses of an item to a hero
    static void applyItemBonus(int hero, int item, int factor) {
        if (item >= 0 && item < playerInventory.length) {
            if (itemValue(item, 7) > 0) {
                heroStats[hero][6] += factor * itemValue(item, 7);
            }
            if (itemValue(item, 8) > 0) {
                heroStats[hero][7] += factor * itemValue(item, 8);
            }
            if (itemValue(item, 9) > 0) {
                heroStats[hero][2] += factor * itemValue(item, 9);
            }
            if (itemValue(item, 10) > 0) {
                heroStats[hero][3] += factor * itemValue(item, 10);
            }
            if (itemValue(item, 11) > 0) {
                heroStats[hero][4] += factor * itemValue(item, 11);
            }
            if (itemValue(item, 12) > 0) {
                heroStats[hero][9] += factor * itemValue(item, 12);
            }
            if (itemValue(item, 13) > 0) {
                heroStats[hero][10] += factor * itemValue(item, 13);
            }
            if (heroStats[hero][0] > heroStats[hero][6]) {
                heroStats[hero][0] = heroStats[hero][6];
            }
            if (heroStats[hero][1] > heroStats[hero][7]) {
                heroStats[hero][1] = heroStats[hero][7];
            }
        }
    }

    static int itemValue(int item, int field) {
        return itemData[item][field];
    }

    static int enemyValue(int enemy, int field) {
        return enemyStats[enemy][field];
    }

    /**
     * Returns the indices of owned items whose field 2 is above 3, in inventory order. Returns
     * null, not an empty array, when there are none. Indices are stored as bytes.
     */
    public static byte[] findSpecialItems() {
        int n = 0;
        byte[] byArray = new byte[playerInventory.length];
        for (int i = 0; i < playerInventory.length; ++i) {
            if (GameCanvas.itemValue(i, 2) <= 3 || playerInventory[i] <= 0) continue;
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
        // This leaves lArray[0] holding the leading digit and lArray[1] holding its place value,
        // which later digits divide down.
        while (lArray[0] > 9L) {
            ++n7;
            lArray[0] = lArray[0] / 10L;
            lArray[1] = lArray[1] * 10L;
        }
        for (int i = 0; i < n7; ++i) {
            if (i == 0) {
                GameCanvas.drawRegion(graphics, image, n, n2, (int)lArray[0] * n5, 0, n5, n6);
                continue;
            }
            lArray[1] = lArray[1] / 10L;
            GameCanvas.drawRegion(graphics, image, n + n5 * i, n2, (int)(l2 / lArray[1] % 10L * n5), 0, n5, n6);
        }
        return n7 * n5;
    }

    // Draws a number from the large digit strip, whose digits have their own offsets and widths
    public static int drawNumberLarge(Graphics graphics, Image image, int n, int n2, int n3, int n4) {
        if (n < 0) {
            n = 0;
        }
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
                GameCanvas.drawRegion(graphics, image, n2, n3, nArray[nArray3[0]], 0, nArray2[nArray3[0]], n7);
                continue;
            }
            nArray3[1] = nArray3[1] / 10;
            GameCanvas.drawRegion(graphics, image, n2 + n6 * i, n3, nArray[n / nArray3[1] % 10], 0, nArray2[n / nArray3[1] % 10], n7);
        }
        return n8 * n6;
    }

    // Draws a number from the small digit strip, whose digits have their own offsets and widths
    public static int drawNumberSmall(Graphics graphics, Image image, int n, int n2, int n3, int n4) {
        if (n < 0) {
            n = 0;
        }
        // In this strip, the 0 glyph sits after the 9, at offset 53.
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
                GameCanvas.drawRegion(graphics, image, n2, n3, nArray[nArray3[0]], 0, nArray2[nArray3[0]], n7);
                continue;
            }
            nArray3[1] = nArray3[1] / 10;
            GameCanvas.drawRegion(graphics, image, n2 + n6 * i, n3, nArray[n / nArray3[1] % 10], 0, nArray2[n / nArray3[1] % 10], n7);
        }
        return n8 * n6;
    }
}
