/*
 * Drives the running canvas by key presses. From the title it starts a game, gives it a mission,
 * opens the menu entry that leads to state 39, backs out once and then confirms. It then checks
 * that the old game's map, actors and music are gone, and that a new game starts with its own map,
 * gold, hero and empty mission list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** "回主菜单" (state 39): the game ends, the title plays its music, and a new game starts. */
public class BackToTitleTest extends Harness {
    /**
     * Presses OK through each dialog screen (state 10) at the game's start, then hands over to
     * walkAgain.
     */
    static void play() throws InterruptedException {
        waitState(10);
        while (GameCanvas.gameState == 10) {
            press(OK);
        }
        walkAgain();
    }

    @Test
    public void confirmingEndsTheGameAndANewOneStarts() throws Exception {
        waitState(38);
        press(SOFT_LEFT);
        waitState(1);
        press(OK);
        play();
        canvas.game.runScript("mission 0 1");
        waitState(11);
        press(OK);
        waitState(18);
        // Gold is set to a value a new game does not start with, so the later 5500 shows it was
        // reset.
        canvas.gold = 7;
        // Kept so the check at the title can prove that a different player took over the music.
        SoundPlayer tune = GameCanvas.musicPlayer;

        // the missions tab, then tab 5, entry 5 "回主菜单": back cancels, confirm leaves
        press(SOFT_RIGHT);
        waitState(7);
        press(LEFT, 2);
        press(OK);
        assertEquals("圣灵宝石", canvas.blankMenuA.items[0]);
        press(SOFT_RIGHT);
        press(RIGHT);
        press(OK);
        press(UP);
        assertEquals("回主菜单", canvas.menuLabels[canvas.mainMenuIndex]);
        press(OK);
        waitState(39);
        // The right soft key on the confirm screen returns to the map (state 18), so this first
        // visit only proves cancelling.
        press(SOFT_RIGHT);
        waitState(18);
        press(SOFT_RIGHT);
        waitState(7);
        press(LEFT);
        press(OK);
        press(UP);
        press(OK);
        waitState(39);
        press(OK);
        waitState(1);
        // Back at the title, no map is loaded, no actor remains and the title tune plays from a
        // new player.
        assertNull(canvas.tileMap);
        assertEquals(0, GameCanvas.actors.size());
        assertNotSame(tune, GameCanvas.musicPlayer);
        assertEquals("/kaishi.mid", GameCanvas.musicPlayer.name);

        press(OK);
        play();
        assertEquals("/m1.s", Game.currentMap);
        // 5500 is what a fresh game starts with, not the 7 set before.
        assertEquals(5500, canvas.gold);
        assertEquals(1, GameCanvas.heroes.size());
        // Holding DOWN for 300 ms and ending below y 200 shows the hero moves on the new map.
        hold(DOWN, 300);
        assertEquals(true, GameCanvas.player.posY > 200);
        // nothing of the old game's missions is left
        press(SOFT_RIGHT);
        waitState(7);
        press(LEFT, 2);
        press(OK);
        assertEquals("没有任务", canvas.blankMenuA.items[0]);
        assertEquals("没有任务", canvas.infoBox.text);
    }
}
