/*
 * Checks random encounters. In the village, which has no enemy list, the step counter goes round
 * without a battle. In the forest, with enemies 4 and 5, a battle starts with one or two of them
 * at full HP. Running away returns to the forest map.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomBattleTest extends BattleHarness {
    @Test
    public void walkingInTheForestMeetsEnemiesWhenTheCounterPassesButNotInTheVillage() throws Exception {
        newGame();
        // the village has no enemies: the counter goes round with no battle
        assertNull(battle().mapEnemies);
        // A one-element array lets the anonymous condition count resets that the test can read
        // afterwards.
        final int[] resets = new int[1];
        Condition counted = new Condition() {
            int last;

            public boolean holds() {
                // A reading lower than the last one means the counter went round and started
                // again.
                if (canvas.encounterSteps < last) {
                    resets[0]++;
                }
                last = canvas.encounterSteps;
                return resets[0] > 0;
            }
        };
        // Up to 30 walks alternate up and down so the hero stays near the start. The loop stops
        // after the first reset.
        for (int i = 0; i < 30 && !counted.holds(); i++) {
            walk(i % 2 == 0 ? UP : DOWN, counted, false);
        }
        assertEquals(1, resets[0]);
        assertEquals(18, GameCanvas.gameState);
        assertFalse(GameCanvas.battleActive);

        toForest();
        assertArrayEquals(new int[] { 4, 5 }, battle().mapEnemies);
        meetEnemies();
        // the battle starts on the step whose count passed encounterBase plus its jitter
        assertEquals(0, canvas.encounterSteps);
        assertTrue(GameCanvas.battleActive);
        assertEquals(5, Game.mode);
        assertFalse(battle().specialBattle);
        int[] ids = battle().enemyIds;
        assertTrue(ids.length == 1 || ids.length == 2);
        for (int i = 0; i < ids.length; i++) {
            assertTrue(ids[i] == 4 || ids[i] == 5);
            // Each enemy starts with the HP in column 2 of its enemyStats row.
            assertEquals(GameCanvas.enemyStats[ids[i]][2], battle().enemyHp[i]);
        }
        // the fastest acts first: 菲碧 (speed 10) is faster than both; she runs away
        command(3);
        waitState(18);
        assertFalse(GameCanvas.battleActive);
        assertEquals(5, Game.mode);
        assertEquals("/m2.s", Game.currentMap);
    }
}
