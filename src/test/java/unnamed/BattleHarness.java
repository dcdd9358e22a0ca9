package unnamed;

/**
 * Helpers of the battle tests: a new game's walk to the forest (map 2), and the battle's menus.
 */
public abstract class BattleHarness extends Harness {
    static Grid battle() {
        return canvas.battleScreen;
    }

    /**
     * Walks with the key held until done holds, reading what comes up on the way (dialogs,
     * messages) and, with flee, running from the battles met.
     */
    static void walk(int key, Condition done, boolean flee) throws InterruptedException {
        // After 30 seconds the walk fails instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("walk timed out (state " + GameCanvas.gameState + ")");
            }
            // Dialogs (10) and messages (11) are both closed with OK.
            if (GameCanvas.gameState == 10 || GameCanvas.gameState == 11) {
                press(OK);
            } else if (GameCanvas.gameState == 15) {
                // Without flee, a battle ends the walk and leaves the caller in it.
                if (!flee) {
                    return;
                }
                // Row 3 is 逃跑.
                command(3);
            } else if (GameCanvas.gameState == 18 && Game.mode == 5) {
                // Keys go in only while the hero walks the map (18, mode 5). The key is held up to
                // 300 ms and let go early once done holds or the state changes, so the hero stops
                // near the goal.
                canvas.keyPressed(key);
                long stop = System.currentTimeMillis() + 300;
                while (!done.holds() && GameCanvas.gameState == 18 && System.currentTimeMillis() < stop) {
                    Thread.sleep(5);
                }
                canvas.keyReleased(key);
                // A pause after release before the next look at the state.
                Thread.sleep(100);
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** From the start of a new game, past the guard into the forest. */
    static void toForest() throws InterruptedException {
        final Actor hero = GameCanvas.player;
        // to the height of the way out (rows 9..13), then east
        walk(hero.posY > 176 ? UP : DOWN, new Condition() {
            public boolean holds() {
                // Within 4 pixels counts as level with the way out.
                return Math.abs(hero.posY - 176) < 4;
            }
        }, true);
        walk(RIGHT, new Condition() {
            public boolean holds() {
                // Done only on map 2 and walking again, so what comes up after the map change is
                // read first.
                return "/m2.s".equals(Game.currentMap) && GameCanvas.gameState == 18 && Game.mode == 5;
            }
        }, true);
    }

    /** Walks to and fro in the forest until a battle starts. */
    static void meetEnemies() throws InterruptedException {
        Condition inBattle = new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 15;
            }
        };
        // At most 20 walks, alternating down and up. If no battle comes, it returns without one.
        for (int i = 0; i < 20 && !inBattle.holds(); i++) {
            walk(i % 2 == 0 ? DOWN : UP, inBattle, false);
        }
    }

    /** Reads the messages and dialogs that follow until the hero walks the map again. */
    static void backOnMap() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Also waits until the message queue is empty, since queued messages can follow state 18.
        while (!(GameCanvas.gameState == 18 && Game.mode == 5 && canvas.game.messages.isEmpty())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not back on the map (state " + GameCanvas.gameState + ")");
            }
            if (GameCanvas.gameState == 10 || GameCanvas.gameState == 11) {
                press(OK);
            } else {
                Thread.sleep(20);
            }
        }
    }

    static void waitSub(final int sub) throws InterruptedException {
        waitFor("battle step " + sub, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 15 && Grid.subState == sub;
            }
        }, 10000);
    }

    /** On the hero's turn: 0 攻击, 1 技能, 2 道具, 3 逃跑. */
    static void command(int index) throws InterruptedException {
        // Step 1 is the hero's command menu.
        waitSub(1);
        choose(index);
    }

    /** Moves the cursor of the menu shown down to the row and confirms it. */
    static void choose(int index) throws InterruptedException {
        press(DOWN, index);
        press(OK);
    }
}
