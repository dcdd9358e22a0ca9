package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FightTest extends BattleHarness {
    static int[] phoebe = GameCanvas.heroStats[0];

    /** Waits for 菲碧's next command menu: by then every enemy standing has acted once. */
    static void nextRound() throws InterruptedException {
        waitFor("菲碧's turn", new Condition() {
            public boolean holds() {
                // Also done once the battle is over, so a won battle doesn't wait out the timeout.
                return GameCanvas.gameState != 15 || Grid.subState == 1;
            }
        }, 10000);
    }

    /** What the enemies standing deal to 菲碧 in a round: attack - defence each. */
    static int enemyHits() {
        Grid b = battle();
        int sum = 0;
        for (int i = 0; i < b.enemyIds.length; i++) {
            if (b.enemyHp[i] > 0) {
                // Enemy stat 4 is attack, hero stat 3 is defence.
                sum += Grid.damage(GameCanvas.enemyStats[b.enemyIds[i]][4], phoebe[3]);
            }
        }
        return sum;
    }

    @Test
    public void heroesAttackUseSkillsAndItemsAndRunEnemiesHitBackTheFallenLeaveTheOrder() throws Exception {
        newGame();
        toForest();
        GameCanvas.itemCounts2[24] = 1; // a 草药 bought in the village
        meetEnemies();
        Grid b = battle();
        // Enemy stat 5 is defence.
        int def = GameCanvas.enemyStats[b.enemyIds[0]][5];
        int hp = b.enemyHp[0];

        // 攻击 the first enemy: attack - defence
        command(0);
        choose(0);
        assertEquals(hp - (phoebe[2] - def), b.enemyHp[0]);
        // Counted before the enemies act, while they all stand.
        int hits = enemyHits();
        nextRound();
        assertEquals(phoebe[6] - hits, phoebe[0]);

        // 道具: the herb heals 50, not past the maximum
        int before = phoebe[0];
        command(2);
        choose(0);
        choose(0);
        // Capped at her maximum HP (stat 6).
        assertEquals(Math.min(phoebe[6], before + 50), phoebe[0]);
        assertEquals(0, GameCanvas.itemCounts2[24]);
        nextRound();

        // 技能: 挖掘 costs 4 MP and adds its power 15 to the attack
        int mp = phoebe[1];
        hp = b.enemyHp[0];
        command(1);
        choose(0);
        choose(0);
        assertEquals(mp - 4, phoebe[1]);
        // HP doesn't fall below 0.
        assertEquals(Math.max(0, hp - (phoebe[2] + 15 - def)), b.enemyHp[0]);

        // the fallen enemy leaves the turn order
        while (b.enemyHp[0] > 0) {
            nextRound();
            command(0);
            choose(0);
        }
        assertFalse(b.order.contains(new Integer(4)));
        nextRound();
        // Both enemies may already be down and the battle over.
        if (GameCanvas.gameState == 15) {
            // 逃跑 from the one left
            command(3);
        }
        backOnMap();
        assertFalse(GameCanvas.battleActive);
    }
}
