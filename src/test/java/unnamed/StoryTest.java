/*
 * Drives the story commands through the script runner on a new game, checking what each leaves in
 * the canvas and the game. Every script goes through run, which appends "set t 1", so t reaching 1
 * together with mode 5 marks the end. A test can therefore check that t is still 0 while a part
 * plays. The game is made once for the whole class, so positions and the camera carry over between
 * tests, and the checks read values relative to what they find.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The story commands of the script runner, each run through the real runner on a new game's first
 * map: its part plays, and the script goes on only once it ends.
 */
public class StoryTest extends Harness {
    /**
     * Static, so the flag outlives the fresh instance JUnit makes for each test; only the first
     * test to run calls newGame.
     */
    static boolean started;

    @Before
    public void onTheMap() throws Exception {
        if (!started) {
            started = true;
            newGame();
        }
    }

    static void run(String script) {
        // Clearing t first keeps a 1 left by the last script from ending the next wait at once.
        Game.setVar("t", 0);
        canvas.game.runScript(script + "\nset t 1");
    }

    static void waitScriptEnd() throws InterruptedException {
        waitFor("the script's end", new Condition() {
            public boolean holds() {
                return Game.getVar("t") == 1 && Game.mode == 5;
            }
        }, 10000);
    }

    /**
     * Adds a mode to the inherited single-argument waitState; the story parts run with mode 0.
     */
    static void waitState(final int state, final int mode) throws InterruptedException {
        waitFor("state " + state + " mode " + mode, new Condition() {
            public boolean holds() {
                return GameCanvas.gameState == state && Game.mode == mode;
            }
        }, 5000);
    }

    @Test
    public void scrollMovesTheViewThenTheScriptGoesOn() throws Exception {
        int x = GameCanvas.cameraX2, y = GameCanvas.cameraY2;
        // The camera moves against the signs given: x grows by 30 and y falls by 16, at speed 2.
        run("scroll -30 16 2");
        waitState(23, 0);
        assertEquals(0, Game.getVar("t"));
        waitScriptEnd();
        assertEquals(18, GameCanvas.gameState);
        assertEquals(x + 30, GameCanvas.cameraX2);
        assertEquals(y - 16, GameCanvas.cameraY2);
        // negative deltas that leave a last step shorter than the speed end on the mark too
        run("scroll -5 -7 2");
        waitScriptEnd();
        assertEquals(x + 35, GameCanvas.cameraX2);
        assertEquals(y - 9, GameCanvas.cameraY2);
    }

    @Test
    public void aMessageMayStartWithALineBreak() throws Exception {
        // The Java escape leaves a backslash and n in the script, and the message splits there, so
        // a leading one gives an empty first line.
        run("msg 0 \\n村口");
        waitState(11, 0);
        assertArrayEquals(new String[] { "", "村口" }, GameCanvas.messageLines);
        press(OK);
        waitScriptEnd();
    }

    @Test
    public void shakeAndFlashEndByThemselves() throws Exception {
        run("shake 20\nflash 11");
        waitScriptEnd();
        // the script does not wait for them
        assertTrue(canvas.shakeActive && canvas.tileMap.shakeTime > 0);
        assertTrue(canvas.flashActive && canvas.flashTimer > 0);
        // Each effect clears its flag and counts its timer down to 0 by itself, within three
        // seconds.
        waitFor("shake and flash to end", new Condition() {
            public boolean holds() {
                return !canvas.shakeActive && !canvas.flashActive;
            }
        }, 3000);
        assertEquals(0, canvas.tileMap.shakeTime);
        assertEquals(0, canvas.flashTimer);
    }

    @Test
    public void fadeScreenEndsAfterItsTime() throws Exception {
        // With only a number, the screen runs as stage 0 and ends by itself, leaving introFade at
        // 0.
        run("screen 1200");
        waitState(24, 0);
        assertEquals(0, GameCanvas.stage);
        assertEquals(0, Game.getVar("t"));
        waitScriptEnd();
        assertEquals(18, GameCanvas.gameState);
        assertEquals(0, GameCanvas.introFade);
    }

    @Test
    public void textScreenWaitsForTheKey() throws Exception {
        // With text, the screen takes stage 5 and splits the text into lines. It still holds state
        // 24 after 600 ms, until soft right.
        run("screen 0 山贼来了。\\n村子里人心惶惶。");
        waitState(24, 0);
        assertEquals(5, GameCanvas.stage);
        assertArrayEquals(new String[] { "山贼来了。", "村子里人心惶惶。" }, GameCanvas.scrollBox.lines);
        Thread.sleep(600);
        assertEquals(24, GameCanvas.gameState);
        press(SOFT_RIGHT);
        waitScriptEnd();
        assertEquals(18, GameCanvas.gameState);
    }

    @Test
    public void creditsTypeTheLinesAndEndOnTheKey() throws Exception {
        run("credits 剧终\\n谢谢游玩");
        waitState(25, 0);
        assertArrayEquals(new String[] { "剧终", "谢谢游玩" }, GameCanvas.creditsLines);
        waitFor("the last line typed", new Condition() {
            public boolean holds() {
                // These values reach 1 and 4 once the second line's four characters are typed. t
                // is still 0 then, so the credits also wait for the key.
                return canvas.height == 1 && canvas.charIndex == 4;
            }
        }, 5000);
        assertEquals(0, Game.getVar("t"));
        press(SOFT_RIGHT);
        waitScriptEnd();
        assertEquals(18, GameCanvas.gameState);
    }

    @Test
    public void scriptWaitsForAWalkAndAnAnimation() throws Exception {
        Actor merchant = canvas.game.findActor("商人");
        Actor chief = canvas.game.findActor("村长");
        int y = merchant.posY;
        int facing = chief.facing;
        // Both commands carry wait, so the script holds in mode 0 through the merchant's walk and
        // then through the chief's animation.
        run("walk 商人 1 5 wait\nanim 村长 4 2 wait");
        waitFor("the walk", new Condition() {
            public boolean holds() {
                return canvas.game.findActor("商人").scripted;
            }
        }, 3000);
        assertEquals(0, Game.mode);
        waitFor("the animation", new Condition() {
            public boolean holds() {
                return canvas.game.findActor("村长").playingAnimation;
            }
        }, 5000);
        // the walk is over: five steps of four pixels down
        assertEquals(y + 20, merchant.posY);
        assertEquals(4, chief.animation);
        assertEquals(0, Game.getVar("t"));
        // Once the animation ends, the chief's animation returns to the facing he had, and the
        // facing itself is unchanged.
        waitScriptEnd();
        assertFalse(chief.playingAnimation);
        assertEquals(facing, chief.animation);
        assertEquals(facing, chief.facing);
    }

    @Test
    public void walkWithoutWaitRunsAlongside() throws Exception {
        Actor merchant = canvas.game.findActor("商人");
        final int y = merchant.posY;
        // Without wait the script ends while the merchant is still walking. Three steps up leave
        // him 12 pixels higher, and the sleep shows he stays there with scripted cleared.
        run("walk 商人 0 3");
        waitScriptEnd();
        waitFor("the walk", new Condition() {
            public boolean holds() {
                return canvas.game.findActor("商人").posY == y - 12;
            }
        }, 3000);
        Thread.sleep(300);
        assertFalse(merchant.scripted);
        assertEquals(y - 12, merchant.posY);
    }

    @Test
    public void rewardsAndProgress() throws Exception {
        int gold = canvas.gold;
        int herbs = GameCanvas.itemCounts2[24];
        int party = GameCanvas.heroes.size();
        run("gold 100\nitem 24 2\njoin 2\nskill 2 3\nmission 1 1\nmission 1 2\nside 1 1\nside 1 2");
        // At most 12 rounds. Each round waits for the next message or the script's end, and closes
        // a message with OK.
        for (int i = 0; i < 12 && Game.getVar("t") == 0; i++) {
            waitFor("a message", new Condition() {
                public boolean holds() {
                    return GameCanvas.gameState == 11 || Game.getVar("t") == 1;
                }
            }, 3000);
            if (GameCanvas.gameState == 11) {
                // The acceptance message shows with flag 1 already set; the later "mission 1 2"
                // raises it to 2.
                if (GameCanvas.messageLines[0].equals("接受任务：山贼头目")) {
                    assertEquals(1, GameCanvas.flags[1]);
                }
                press(OK);
            }
        }
        waitScriptEnd();
        assertEquals(gold + 100, canvas.gold);
        assertEquals(herbs + 2, GameCanvas.itemCounts2[24]);
        assertEquals(party + 1, GameCanvas.heroes.size());
        assertEquals(2, ((HeroEntry) GameCanvas.heroes.lastElement()).id);
        assertEquals(GameCanvas.heroes.lastElement(), GameCanvas.equipment.lastElement());
        assertEquals(2, GameCanvas.flags[1]);
        assertEquals(2, GameCanvas.counters[1]);
        boolean learnt = false;
        for (int i = 0; i < canvas.battleScreen.skillCounts[2]; i++) {
            learnt |= canvas.battleScreen.skills[2][i] == 3;
        }
        assertTrue(learnt);
    }

    @Test
    public void chiefPlaysHisSceneAfterTheMissionIsTaken() throws Exception {
        Actor guard = actor("卫兵");
        final Actor chief = actor("村长");
        int gx = guard.posX, cx = GameCanvas.cameraX2;
        // Runs a script file, so there is no t marker. The loop instead waits for state 18 with
        // mode 5, for up to 20 s.
        canvas.game.runScript("/chief.s");
        boolean bowed = false, scrolled = false, screen = false;
        long end = System.currentTimeMillis() + 20000;
        // Meanwhile it notes whether the chief's animation played, the view scrolled and a text
        // screen showed. It presses OK at states 10, 11 and 101 to move the dialogs and the choice
        // on.
        while (!(GameCanvas.gameState == 18 && Game.mode == 5) && System.currentTimeMillis() < end) {
            int state = GameCanvas.gameState;
            bowed |= chief.playingAnimation;
            scrolled |= state == 23;
            screen |= state == 24 && GameCanvas.stage == 5;
            if (state == 10 || state == 11 || state == 101) {
                // the dialogs and messages, and "愿意" in the choice
                press(OK);
            } else {
                Thread.sleep(20);
            }
        }
        assertEquals(1, Game.getVar("chief"));
        assertEquals(1, GameCanvas.flags[0]);
        assertTrue(bowed && scrolled && screen);
        // The scene moves the guard 12 pixels right and leaves the view where it began.
        assertEquals(gx + 12, guard.posX);
        assertEquals(cx, GameCanvas.cameraX2);
    }

    @Test
    public void conditionalJumps() throws Exception {
        // each jump that is taken skips an "add r 1000"; "label lt" is no place for "l"
        run("set a 3\nset r 0\n"
                + "if a == 3 eq\nadd r 1000\nlabel eq\n"
                + "if a != 3 bad\n"
                + "if a < 4 l\nadd r 1000\nlabel lt\nadd r 1000\nlabel l\n"
                + "if a >= 4 bad\n"
                + "if a >= 3 ge\nadd r 1000\nlabel ge\n"
                + "add r 7\ngoto out\nlabel bad\nset r -1\nlabel out");
        waitScriptEnd();
        assertEquals(7, Game.getVar("r"));
    }
}
