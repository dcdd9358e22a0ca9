package unnamed;

/**
 * Shop tests: a new game, then the hero walks up to the merchant (商人, at 200,96 on map 1),
 * talks to him and reads his line until the shop's buy/sell menu (state 109) shows.
 */
public abstract class ShopHarness extends Harness {
    static void openShop() throws InterruptedException {
        // Go up to the merchant's row at y 96, then right until the hero touches him.
        walk(UP, new Condition() {
            public boolean holds() {
                return GameCanvas.player.posY <= 96;
            }
        });
        walk(RIGHT, new Condition() {
            public boolean holds() {
                return canvas.touchingNpc;
            }
        });
        press(OK);
        waitState(10);
        // Each OK turns a dialog page, and the shop menu only opens after the last one.
        while (GameCanvas.gameState == 10) {
            press(OK);
        }
        waitState(109);
    }

    /** Holds the key down until the condition holds. */
    static void walk(int key, Condition c) throws InterruptedException {
        canvas.keyPressed(key);
        waitFor("the walk", c, 5000);
        canvas.keyReleased(key);
        // Give the game a moment after the release before the next input.
        Thread.sleep(150);
    }
}
