package unnamed;

import com.dobetter.client.GameMidlet;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static int clipWidth;
    public static int frameCounter;
    public static boolean bufferReady;
    public Image bufferImage = null;
    public Image backImage = null;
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
    boolean alive = false;
    static byte curState;
    public static byte gameState = -1;
    int tick = 0;
    static boolean flashing = false;
    Image background;
    static boolean debugMode = false;
    static boolean skipIntro = false;
    Image[] digitImages;
    public Scene menuState;
    public static boolean frameLoopRunning = true;
    public static int frameDelayMs = 40;
    public static int selectedIndex2;
    long lastTime = 0L;
    int scrollOffset = 0;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font defaultFont = Font.getFont(0, 0, 0);
    static final int fontHeight2 = ((GameCanvas) null).smallFont.getHeight();
    public static Hashtable imageCache = new Hashtable<>();
    Popup priceMenu;
    static int cursor;
    static int frameCount;
    static int frameDelay;
    static int barLength = 50;
    int mapOffsetX;
    int lineGap;
    int lineOffset;
    int animRow;
    int blinkCounter;
    int posY;
    int elapsedTime;
    int height;
    byte cycleIndex;
    byte cycleLength;
    int maxHits;
    boolean isBlocked;
    boolean encounterOn;
    static boolean hasFooter;
    static int panelX = 18;
    static int panelY = 40;
    static int panelWidth = 203;
    static int panelHeight = 238;
    public static boolean hideOverlay = false;
    boolean battleOver;
    int coinCount;
    boolean needsRedraw;
    int hintCount;
    String firstLevelKey;
    static String secondLevelKey;
    String[] messages;
    int fontHeight;
    private boolean dirty;
    int cursorY;
    Game game;
    Image backdropImage;
    static Image arrowDownImage;
    static Image backImage2;
    int cameraX;
    int cameraY;
    static int phase;
    Image optionImage;
    Image arrowLeftImage;
    TileMap tileMap;
    static Actor player;
    static Vector actors = new Vector<>();
    static Vector activeEffects = new Vector<>();
    static int cameraX2;
    static int cameraY2;
    static boolean inputLocked;
    String blockerName;
    boolean shakeActive;
    boolean flashActive;
    int flashTimer;
    static int highlightColor = 16748838;
    static int textColor = 16777215;
    static int shadowColor = 0;
    int scrollDeltaX;
    int scrollDeltaY;
    int scrollSpeed;
    Grid battleScreen;

  void updateGame() {
    if (priceMenu != null)
      priceMenu.tick();
    switch (gameState) {
      case 0:
      case 2:
      case 15:
      case 18:
        game.update();
        break;
    }
    if (gameState > 9 && !hasFooter && gameState != 114 && gameState != 115 && gameState != 24 && gameState !=
      11 && gameState != 33) {
      // expire timed effects after 60 seconds
      for (int i = 0; i < activeEffects.size(); i++) {
        Actor effect = (Actor)activeEffects.elementAt(i);
        if (elapsedSeconds(effect.effectStart + effect.effectDuration) > 60L) {
          effect.state = 1;
          effect.effectDuration = 0L;
          // Removing at index i shifts the next effect into slot i, and the loop then advances
          // past it, so two expired effects in a row take two ticks to clear.
          activeEffects.removeElementAt(i);
          effect = null;
        }
      }
      if (gameState != 33)
        phase = (phase < 3) ? (phase + 1) : 0;
      cycleIndex = (cycleIndex < cycleLength - 1) ? (byte)(cycleIndex + 1) : 0;
      for (int i = 0; i < actors.size(); i++)
        ((Actor)actors.elementAt(i)).moved = false;
      if (gameState == 18 && Game.mode == 5 && player.state !=
        4 && !inputLocked)
        handleKeys();
      if (hasFooter)
        return;
      for (int i = 0; i < actors.size(); i++) {
        Actor a = (Actor)actors.elementAt(i);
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
            // Names are compared by reference, not by equals, so only the identical String object
            // matches the player or blocker.
            if (a.name != player.name) {
              if (Game.mode != 5 && a.name == blockerName) {
                if (a.loopScript)
                  a.scriptStep--;
              } else {
                a.face(a.scriptDirection);
                if (canMoveTo(a)) {
                  a.move(a.direction);
                } else if (a.loopScript) {
                  a.scriptStep--;
                }
              }
            } else {
              stepPlayer(a.scriptDirection);
            }
          } else if (!a.loopScript) {
            if (a.name == player.name);
            a.scripted = false;
            a.frame = 0;
            if (a.name.equals(firstLevelKey))
              game.setMode(3);
          } else {
            // When a looping script finishes, it turns to the next direction and restarts the
            // count, producing a patrol pattern.
            a.scriptDirection = a.nextDirection(a.scriptDirection);
            a.scriptStep = 0;
          }
        } else {
          if (a.state == 1 && !a.frozen)
            if (a.hasTarget()) {
              a.aimAt(a.targetX, a.targetY);
              tryAction(a);
            } else if (a.isNear(player) && a.canSee(player) && Game.mode == 5 && !isBlocked && !encounterOn) {
              // The chase re-aims only every chaseInterval+1 ticks, but it still acts every tick
              // in between using the last aim.
              if (a.chaseCounter >= a.chaseInterval) {
                a.chaseCounter = 0;
                // It aims at the centre of the player's sprite: the position plus half the width
                // and half the height.
                a.aimAt(player.posX + (player.sprite.width >> 1), player.posY + (player.sprite.height >> 1));
              } else {
                a.chaseCounter++;
              }
              tryAction(a);
            } else if (Drawer.random(0, 20) == 0) {
              a.face(Drawer.random(0, 4));
            } else {
              tryAction(a);
            }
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
        if (a.playingAnimation) {
          short barrierCount = a.sprite.animations[a.animation].frameCount;
          // Repeats are counted only on the last frame, at the moment frameTimer equals
          // frameDuration, so each full pass of the animation uses up one repeat.
          if (a.frame == barrierCount - 1) {
            if (a.frameTimer == a.frameDuration)
              a.animationRepeats--;
            if (a.animationRepeats <= 0) {
              a.playingAnimation = false;
              // When the animation ends, restAnimation is reused as both the animation index and
              // the facing direction.
              a.animation = (byte)a.restAnimation;
              a.direction = (byte)a.restAnimation;
              a.frame = 0;
              if (a.name.equals(secondLevelKey))
                game.setMode(3);
            }
          }
        }
        if (a.moved && a.state != 4) {
          a.animateMove(a.direction);
        } else {
          a.animateIdle(a.direction);
        }
        a = null;
      }
    }
    switch (gameState) {
      case 0:
        // phase cannot reach 30 inside this branch, so the image load below never runs; the state
        // moves to 38 after 30 ticks.
        if (phase < 30) {
          if (phase == 30)
            background = loadImage("flogo", 6, null);
          phase++;
        } else {
          gameState = 38;
        }
        break;
      case 1:
        if (phase < 10) {
          phase++;
          break;
        }
        phase = 0;
        break;
      case 2:
        phase += 3;
        if (phase > 60)
          phase = 0;
        break;
      case 10:
        if (gameState == 10 && blinkCounter++ > 3)
          blinkCounter = 0;
        break;
      case 11:
        elapsedTime += (frameDelay == 1) ? barLength : frameDelay;
        if (posY > 0 && elapsedTime >= posY)
          resetState();
        break;
      case 15:
        battleScreen.update();
        break;
      case 18:
        if (dirty2) {
          // countdown starts at 47 and goes down once per tick. From 47 down to 20 the clip and
          // frame counter are pinned, at 20 the scene is captured once, and at 0 everything
          // resets.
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
                // The snapshot is a fixed 240x320, which matches the screen size this class
                // assumes everywhere.
                bufferImage = Image.createImage(240, 320);
                Graphics g = bufferImage.getGraphics();
                if (!hideOverlay && tileMap != null)
                  tileMap.drawBackground(g, 0, 0);
                drawActors(g);
                if (!hideOverlay && tileMap != null)
                  tileMap.drawForeground(g, 0, 0);
              }
            }
          } else {
            System.out.println("\u91cd\u7f6e");
            if (Game.mode != 5)
              game.setMode(3);
            this.dirty2 = false;
            // Restoring 47 here lets the next dirty2 trigger replay the whole countdown. The
            // countdown-- below then runs once more, so the value stored after this tick is 46.
            this.countdown = 47;
            this.bufferImage = null;
            if (this.menuState != null) {
              System.out.println("\u56de\u6536");
              // Clearing the image cache together with menuState frees the images that state
              // loaded.
              imageCache.clear();
              this.menuState = null;
            }
          }
          countdown--;
        }
        break;
      case 23:
        // Scrolling ends only once both deltas reach zero; then control returns to state 18.
        if (scrollDeltaX == 0 && scrollDeltaY == 0) {
          game.setMode(3);
          gameState = 18;
          break;
        }
        // Each axis moves by at most scrollSpeed per tick, and the last partial step is clamped so
        // the remaining delta lands exactly on 0. The camera moves opposite to the delta's sign.
        // For example, with a delta of 10 and speed 4, the camera moves 4, 4, then 2.
        if (scrollDeltaX > 0) {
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
            cameraX += scrollDeltaX;
            cameraX2 += scrollDeltaX;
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
            // This break leaves the switch early, which is harmless here because only the break at
            // the end of the case follows.
            break;
          }
          cameraY += scrollDeltaY;
          cameraY2 += scrollDeltaY;
          scrollDeltaY = 0;
        }
        break;
      case 24:
        this.elapsedTime += (this.frameDelay == 1) ? this.barLength : this.frameDelay;
        if (this.posY > 0 && this.elapsedTime >= this.posY)
          resetState();
        break;
      case 25:
        if (this.tick < 20)
          this.tick++;
        this.elapsedTime += (this.frameDelay == 1) ? this.barLength : this.frameDelay;
        break;
      case 37:
        loadLogo();
        // This loop blocks the update thread until every stageTable row has been shown. Each frame
        // sleeps for the row's column-6 delay, plus any time needed to pad it to at least
        // frameDelayMs.
        while (frameLoopRunning) {
          repaint();
          serviceRepaints();
          try {
            Thread.sleep(stageTable[selectedIndex2][6]);
          } catch (Exception exception) {}
          selectedIndex2++;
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
    if (this.fontHeight < 20)
      this.fontHeight++;
  }

  static void drawOutlinedText(Graphics g, String s, int x, int y, int outlineColor, int fillColor, Font anchor) {
    // The clip is widened by the 1-pixel outline on each side so the offset copies are not cut
    // off.
    g.setClip(x - 1, y - 1, anchor.stringWidth(s) + 5, anchor.getHeight() + 5);
    g.setColor(outlineColor);
    g.drawString(s, x - 1, y, 20);
    g.drawString(s, x + 1, y, 20);
    g.drawString(s, x, y - 1, 20);
    g.drawString(s, x, y + 1, 20);
    g.setColor(fillColor);
    g.drawString(s, x, y, Drawer.textAnchor);
  }

  void drawSplashScreen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    int DH = this.optionImage.getWidth();
    int DDH = this.optionImage.getHeight() / 7;
    // Shifting has lower precedence than subtraction, so this is (240 - DH) / 2, which centres the
    // image horizontally.
    int leftx = 240 - DH >> 1;
    int lefty = 277;
    int left = leftx - 18 - 10;
    int right = leftx + DH + 10;
    String gcn = 
      (GameMidlet.getSetting("GameCenterName") != null) ? 
      GameMidlet.getSetting("GameCenterName") : "QQ游戏中心";
    int l, r;
    // phase % 5 wobbles the two arrows in and out by up to 4 pixels, changing direction every 5
    // phases.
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
    if (this.animFrame == 10)
      addRipple(rx - 50, ry + 30, 5, 30); 
    if (this.animFrame == 40)
      addRipple(rx - 10, ry + 50, 5, 20); 
    if (this.animFrame == 20)
      addRipple(rx + 50, ry + 40, 5, 50); 
    // Frames 0–80 draw the ripple effect, frames 81–95 fade the option strip in, and from frame 96
    // onward the buffers are freed and the static menu is drawn.
    if (this.animFrame <= 80) {
      diffuseRipple();
      refractRipple();
      g.drawRGB(this.frameIndexes, 0, this.fieldWidth, 0, 0, this.fieldWidth, this.fieldHeight, true);
    } else if (this.animFrame < 96) {
      g.setClip(0, 0, 240, 320);
      g.drawImage(this.backdropImage, 0, 0, 20);
      Drawer.drawRegion(g, 
          ImageUtil.fade(this.optionImage, (this.animFrame - 80) * 11), DH - DH >> 1, this.animRow * DDH, DH, DDH, 0, 240 - DH >> 1, 
          lefty - 2);
    } else {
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

  void diffuseRipple() {
    // The first and last rows are skipped so that the i±fieldWidth neighbours stay in bounds. At
    // the row edges, i±1 wraps into the adjacent row.
    for (int i = this.fieldWidth; i < this.fieldWidth * this.fieldHeight - this.fieldWidth; i++) {
      this.itemCounts[i] = 
        (short)((this.maskLayerB[i - 1] + this.maskLayerB[i + 1] + this.maskLayerB[i - this.fieldWidth] + this.maskLayerB[i + this.fieldWidth] >> 1) - this.itemCounts[i]);
      this.itemCounts[i] = (short)(this.itemCounts[i] - (this.itemCounts[i] >> 5));
    } 
    // Swapping the buffers makes the new heights current while the old array is reused for the
    // next step.
    short[] temp = this.maskLayerB;
    this.maskLayerB = this.itemCounts;
    this.itemCounts = temp;
  }

  void refractRipple() {
    int k = this.fieldWidth;
    for (int y = 1; y < this.fieldHeight - 1; y++) {
      for (int x = 0; x < this.fieldWidth; x++) {
        // The height differences along x and y act as a refraction offset into the source pixels
        // in frameDelays.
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

  void addRipple(int x, int y, int width, int depth) {
    // Ripples whose square would leave the field are dropped entirely rather than clipped.
    if (x + width > this.fieldWidth || y + width > this.fieldHeight || x - width < 0 || y - width < 0)
      return; 
    for (int i = x - width; i < x + width; i++) {
      for (int j = y - width; j < y + width; j++) {
        // Only points strictly inside the circle of radius width get the negative depth.
        if ((i - x) * (i - x) + (j - y) * (j - y) < width * width)
          this.maskLayerB[this.fieldWidth * j + i] = (short)-depth; 
      } 
    } 
  }

  void drawSendingScreen(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.setColor(16777215);
    String s = "发送中...";
    g.drawString(s, (240 - smallFont.stringWidth(s) >> 1), (320 - fontHeight2 >> 1), 20);
  }

  private void drawScrollingText(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    int bx = 28;
    int by = 30;
    int borderSize = 63;
    drawFrame2(g, 0, 0, 240, 320);
    int speed = 3;
    if (!this.battleOver && !this.needsRedraw) {
      // The text scrolls up 3 pixels per frame until the bottom of the last line reaches y 257.
      // Then battleOver enables manual scrolling with up and down, chosen via coinCount.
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
      if (this.mapOffsetX < 0)
        Drawer.drawRegion(g, arrowDownImage, 0, 0, arrowDownImage.getWidth(), 
          arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10); 
      if (this.messages.length * (fontHeight2 + 4) + this.mapOffsetX >= 257) {
        Drawer.drawTransformed(g, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
      } 
    } 
  }

  private void drawOptionsScreen(Graphics g) {
    int speed = 3;
    if (!this.battleOver && !this.needsRedraw) {
      if (this.messages.length * (fontHeight2 + 4) + this.mapOffsetX >= 30) {
        this.mapOffsetX -= speed;
      } else {
        this.battleOver = true;
      }
    }
    // This resets at once, so the options text never stays scrolled and the manual-scroll block
    // below never runs.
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
    // The footer image sits 84 pixels from the bottom when hasFooter is set, and 17 pixels
    // otherwise.
    if (hasFooter)
      leftY = 84; 
    g.setClip(0, 320 - leftY, 240, backImage2.getHeight());
    g.drawImage(backImage2, 240 - backImage2.getWidth() - 10, 320 - leftY, 20);
  }

  private void handleMenuInput() {
    if (Battle.isKeyPressed(10, true)) {
      Drawer.reset();
      if (this.dirty) {
        gameState = 1;
      } else {
        gameState = 7;
        refreshMenu();
      } 
    } 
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
    int pi = 0;
    int posj = 0;
    int flag = 0;
    boolean needAddr = false;
    // The first character outside braces is never added to the width, so a line can run one
    // character wider than maxWidth.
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
      // A line breaks when the width reaches maxWidth or at a newline. The break character starts
      // the next line, and a leading newline is stripped below.
      if (pi >= maxWidth || mainText.charAt(i) == '\n') {
        posj = i;
        v.addElement(new String(mainText.substring(flag, posj)));
        flag = i;
        pi = 0;
      } 
    } 
    // Whatever follows the last break becomes the final line. Empty input gives an empty array,
    // because posj 0 is not less than length 0.
    if (posj < mainText.length()) {
      if (mainText.charAt(posj) == '\n')
        posj++; 
      v.addElement(new String(mainText.substring(posj, mainText.length())));
    } 
    String[] ret = new String[v.size()];
    for (int j = 0; j < v.size(); j++) {
      ret[j] = (String)v.elementAt(j);
      if (j != v.size() - 1 && ret[j].charAt(0) == '\n')
        ret[j] = ret[j].substring(1, ret[j].length()); 
    } 
    return ret;
  }
}
