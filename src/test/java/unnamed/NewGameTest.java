/*
 * Follows a new game from the main menu through the loading screen (state 2) into the opening
 * dialog on the first map. It checks the map, its people, the hero's start and the place name. It
 * then closes the dialog and checks the starting party and gold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends Harness {
    @Test
    public void newGameLoadsThenEntersTheFirstMap() throws Exception {
        waitState(38);
        press(SOFT_RIGHT);
        waitState(1);
        press(OK);
        // the loading screen with a tip and its progress
        waitState(2);
        assertNotNull(GameCanvas.tipBox);
        final int first = Game.progress;
        waitFor("progress", new Condition() {
            public boolean holds() {
                // Also passes if loading ends before a higher reading, so a fast load does not
                // time out.
                return Game.progress > first || GameCanvas.gameState != 2;
            }
        }, 5000);
        // start.s enters map 1: its people, the hero where the script puts him, the place name
        waitState(10);
        assertEquals("/m1.s", Game.currentMap);
        assertEquals("/m1.s", canvas.mapName);
        assertEquals("青石村", canvas.message);
        assertEquals(150, GameCanvas.player.posX);
        assertEquals(200, GameCanvas.player.posY);
        assertEquals(1, GameCanvas.player.facing);
        assertNotNull(actor("村长"));
        assertNotNull(actor("商人"));
        assertNotNull(actor("卫兵"));
        assertTrue(GameCanvas.actors.contains(GameCanvas.player));
        // The village map is 20 tiles of 16 px, 320 px wide.
        assertEquals(20 * 16, canvas.tileMap.pixelWidth);
        // Each OK advances the dialog, and the loop ends once state 10 is left.
        while (GameCanvas.gameState == 10) {
            press(OK);
        }
        waitState(18);
        waitFor("the hero walks", new Condition() {
            public boolean holds() {
                return Game.mode == 5;
            }
        }, 5000);
        assertEquals(1, GameCanvas.heroes.size());
        assertEquals(5500, canvas.gold);
    }
}
