package unnamed;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import com.dobetter.client.GameMidlet;

/**
 * Starts GameMidlet in MicroEmulator's headless mode, once for each test class (each runs in a
 * JVM of its own), and drives the canvas with key presses.
 */
public abstract class Harness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320",
                "com.dobetter.client.GameMidlet" });
        long end = System.currentTimeMillis() + 20000;
        while ((GameMidlet.instance == null || GameMidlet.instance.canvas == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        canvas = GameMidlet.instance.canvas;
    }

    /** A key pressed and let go, as a player taps it. */
    static void press(int code) throws InterruptedException {
        canvas.keyPressed(code);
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

    static void waitFor(String what, Condition c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.gameState + ")");
            }
            Thread.sleep(20);
        }
    }

    static void waitState(final int state) throws InterruptedException {
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == state;
            }
        }, 15000);
    }
}
