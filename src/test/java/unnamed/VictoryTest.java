/*
 * Wins a forest battle by always giving the first command and the first choice. It then checks the
 * experience message, the gold, the return to the map and the level-ups that follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VictoryTest extends BattleHarness {
    @Test
    public void aWonBattleSharesOutExperienceAndGoldAndLevelsUpSeveralTimesAtOnce() throws Exception {
        newGame();
        toForest();
        meetEnemies();
        Grid b = battle();
        int exp = 0;
        int gold = canvas.gold;
        // Expected totals: column 0 of each enemy's stats is its experience, added up with its
        // gold.
        for (int i = 0; i < b.enemyIds.length; i++) {
            exp += GameCanvas.enemyStats[b.enemyIds[i]][0];
            gold += EnemyData.gold[b.enemyIds[i]];
        }
        int[] phoebe = GameCanvas.heroStats[0];
        int maxHp = phoebe[6];
        while (GameCanvas.gameState == 15) {
            waitFor("a turn or the end", new Condition() {
                public boolean holds() {
                    // Wakes on the battle's end or on sub-state 1, which the loop answers with
                    // command 0 and choice 0.
                    return GameCanvas.gameState != 15 || Grid.subState == 1;
                }
            }, 10000);
            if (GameCanvas.gameState == 15) {
                command(0);
                choose(0);
            }
        }
        waitState(11);
        assertEquals("获得经验 " + exp, GameCanvas.messageLines[1]);
        assertEquals(gold, canvas.gold);
        backOnMap();
        assertFalse(GameCanvas.battleActive);
        assertEquals("/m2.s", Game.currentMap);

        // level 1 needs 1, level 2 needs 300, level 3 460 (getUpgradeCost): a battle's 320 or more
        // makes 菲碧, alone in the party, rise two levels or three at once, keeping the rest
        int level = 1;
        long left = exp;
        long[] needs = { 1, 300, 460, 485 };
        // For example, with 320: level 1 takes 1, leaving 319; level 2 takes 300, leaving 19 at
        // level 3, short of 460. So heroExp[0] would hold 19 and 460.
        while (left >= needs[level - 1]) {
            left -= needs[level - 1];
            level++;
        }
        assertTrue(level >= 3);
        assertEquals(level, phoebe[8]);
        assertEquals(left, GameCanvas.heroExp[0][0]);
        assertEquals(needs[level - 1], GameCanvas.heroExp[0][1]);
        // levelUp raised her stats and filled her HP
        assertTrue(phoebe[6] > maxHp);
        assertEquals(phoebe[6], phoebe[0]);
    }
}
