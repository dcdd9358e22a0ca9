/*
 * Waits for start-up to reach the logo or the sound question, then checks that the item names and
 * the stat table were loaded by then.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends Harness {
    @Test
    public void startsLoadsTablesShowsLogoAndAsksForSound() throws Exception {
        waitFor("logo", new Condition() {
            public boolean holds() {
                // Either state passes, since start-up may already be past the logo when this first
                // looks.
                return GameCanvas.gameState == 0 || GameCanvas.gameState == 38;
            }
        }, 15000);
        assertEquals("短剑", GameCanvas.itemNames[0]);
        assertEquals(48, GameCanvas.itemNames.length);
        // the heroes' base stats are rows 0..3 of /enemy.tbd
        assertEquals(120, GameCanvas.getTableValue(0, 2));
        assertEquals(22, GameCanvas.getTableValue(1, 4));
        waitState(38);
    }
}
