package unnamed;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import com.dobetter.client.GameMidlet;

/**
 * Starts GameMidlet in MicroEmulator's headless mode, once for each test class (each runs in a
 * JVM of its own), and drives the canvas with key presses.
 */
public abstract class Harness {
    /**
     * Device key codes as keyPressed receives them: the arrows, fire and the two soft keys are
     * negative.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The emulator and MIDlet must start only once, because later tests rely on the same
        // canvas.
        if (canvas != null) {
            return;
        }
        // The system class loader loads the MIDlet, so the GameCanvas and Game statics read here
        // are the ones the game changes. The 240 by 320 screen sets the widths the wrap tests use.
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
                "com.dobetter.client.GameMidlet" });
        // Waits up to 20 s, polling every 50 ms, for the MIDlet to exist and build its canvas.
        long end = System.currentTimeMillis() + 20000;
        while ((GameMidlet.instance == null || GameMidlet.instance.canvas == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        canvas = GameMidlet.instance.canvas;
    }

    /**
     * From the sound prompt (sound off) through the main menu into a new game, past the opening
     * dialog, until the hero may walk on the first map.
     */
    static void newGame() throws InterruptedException {
        waitState(38);
        press(SOFT_RIGHT);
        waitState(1);
        press(OK);
        waitState(10);
        // Each OK moves the opening dialog on. State 10 lasts while lines remain.
        while (GameCanvas.gameState == 10) {
            press(OK);
        }
        waitFor("the hero walks", new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 18 && Game.mode == 5;
            }
        }, 10000);
    }

    /** Waits until the hero may walk again, after a map change or a loaded save. */
    static void walkAgain() throws InterruptedException {
        waitFor("the hero walks", new Condition() {
            public boolean holds() {
                // The map change itself also has to finish before the hero takes keys again.
                return GameCanvas.gameState == 18 && Game.mode == 5 && !canvas.mapTransition;
            }
        }, 10000);
    }

    /** Holds a direction key until the hero's position passes the mark (or 5 s go by). */
    static void walkUntil(int code, final Condition reached) throws InterruptedException {
        // The key stays down, so the hero keeps walking. The mark is checked every 5 ms, so he
        // stops close past it.
        canvas.keyPressed(code);
        long end = System.currentTimeMillis() + 5000;
        while (!reached.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        canvas.keyReleased(code);
        // The pause after release lets the game take the release before the next key comes.
        Thread.sleep(150);
    }

    /** From the start of a new game, walks up and left into the chief until he blocks the hero. */
    static void walkToChief() throws InterruptedException {
        final Actor hero = GameCanvas.player;
        walkUntil(UP, new Condition() {
            public boolean holds() {
                // Row 84 is where walking left runs into the chief.
                return hero.posY <= 84;
            }
        });
        walkUntil(LEFT, new Condition() {
            public boolean holds() {
                return canvas.touchingNpc;
            }
        });
    }

    /** From the start of a new game, walks up to the road and east into the guard at the gate. */
    static void walkIntoTheGuard() throws InterruptedException {
        final Actor hero = GameCanvas.player;
        walkUntil(UP, new Condition() {
            public boolean holds() {
                return hero.posY <= 160;
            }
        });
        walkUntil(RIGHT, new Condition() {
            public boolean holds() {
                return canvas.inEvent;
            }
        });
    }

    /** The person of that name on the map. */
    static Actor actor(String name) {
        return canvas.game.findActor(name);
    }

    /** A key pressed and let go, as a player taps it. */
    static void press(int code) throws InterruptedException {
        canvas.keyPressed(code);
        // The key is held for 80 ms, long enough for the game to see it as pressed and not only as
        // released.
        Thread.sleep(80);
        canvas.keyReleased(code);
        Thread.sleep(150);
    }

    static void press(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    /** A key held down for ms milliseconds. */
    static void hold(int code, int ms) throws InterruptedException {
        canvas.keyPressed(code);
        Thread.sleep(ms);
        canvas.keyReleased(code);
        Thread.sleep(150);
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 20 ms. On time-out the error names the current state, which shows where the game
     * stopped.
     */
    static void waitFor(String what, Condition c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.gameState + ")");
            }
            Thread.sleep(20);
        }
    }

    /**
     * 15 s covers loading screens and music starting between states.
     */
    static void waitState(final int state) throws InterruptedException {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == state;
            }
        }, 15000);
    }
}
