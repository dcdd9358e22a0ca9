/*
 * Walks the new game's hero into the guard and clicks through his dialog. It then checks that the
 * event ended, set the guard variable and removed the guard, and that walking right afterwards
 * starts nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventTest extends Harness {
    @Test
    public void touchingTheGuardRunsHisEventOnceThenTheHeroWalksOn() throws Exception {
        newGame();
        final Actor hero = GameCanvas.player;
        walkIntoTheGuard();
        assertEquals("卫兵", canvas.eventActorName);
        waitState(10);
        assertEquals("卫兵", canvas.speakerName);
        assertTrue(canvas.inEvent);
        // The hero's x before the dialog ends, compared later to show that he walked past where
        // the guard stood.
        int x = hero.posX;
        while (GameCanvas.gameState == 10) {
            press(OK);
        }
        waitFor("the event ends", new Condition() {
            public boolean holds() {
                return Game.mode == 5;
            }
        }, 3000);
        assertFalse(canvas.inEvent);
        assertEquals(1, Game.getVar("guard"));
        assertNull(actor("卫兵"));
        // he walks on where the guard stood, and nothing runs again
        hold(RIGHT, 400);
        assertTrue(hero.posX > x);
        assertEquals(5, Game.mode);
        assertEquals(18, GameCanvas.gameState);
    }
}
