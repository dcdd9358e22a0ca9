package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The battle's rules on their edges: damage that would be zero or negative, and experience that
 * is short of, exactly at, or several levels past what a level needs.
 */
public class BattleRulesTest extends BattleHarness {
    @Test
    public void aHitDealsAtLeastOnePoint() {
        // 20 - 5 = 15.
        assertEquals(15, Grid.damage(20, 5));
        // 9 - 8 = 1. 8 - 8 = 0 and 3 - 40 < 0 are both raised to 1.
        assertEquals(1, Grid.damage(9, 8));
        assertEquals(1, Grid.damage(8, 8));
        assertEquals(1, Grid.damage(3, 40));
    }

    @Test
    public void experienceLevelsUpAsOftenAsItReachesTheNeedAndKeepsTheRest() throws Exception {
        newGame();
        // No experience gives no level; a new hero is level 1.
        assertEquals(0, Grid.gainExp(canvas, 0, 0));
        assertEquals(1, GameCanvas.heroStats[0][8]);
        // exactly what level 1 needs
        assertEquals(1, Grid.gainExp(canvas, 0, 1));
        assertEquals(0, GameCanvas.heroExp[0][0]);
        assertEquals(300, GameCanvas.heroExp[0][1]);
        // one short
        assertEquals(0, Grid.gainExp(canvas, 0, 299));
        assertEquals(299, GameCanvas.heroExp[0][0]);
        // levels 2..9 need 300+460+485+520+568+640+760+1000 = 4733: eight levels at once, 7 left
        assertEquals(8, Grid.gainExp(canvas, 0, 4733 - 299 + 7));
        assertEquals(10, GameCanvas.heroStats[0][8]);
        assertEquals(7, GameCanvas.heroExp[0][0]);
        assertEquals(1300, GameCanvas.heroExp[0][1]);
        // on the way she learnt 治疗 and 重击 at level 5 and 火球 at level 10, after 挖掘
        Grid b = battle();
        assertEquals(4, b.skillCounts[0]);
        // Skill ids in learning order: 25 (挖掘), 1 (治疗), 3 (重击), 0 (火球). -1 marks the first free
        // slot.
        assertEquals(25, b.skills[0][0]);
        assertEquals(1, b.skills[0][1]);
        assertEquals(3, b.skills[0][2]);
        assertEquals(0, b.skills[0][3]);
        assertEquals(-1, b.skills[0][4]);

        // heroes stop at levelCap (50): more experience is kept, no level past it is asked for
        GameCanvas.heroStats[0][8] = 48;
        // The amount is a long: far more than any level asks.
        assertEquals(2, Grid.gainExp(canvas, 0, 100000000L));
        assertEquals(50, GameCanvas.heroStats[0][8]);
        // At the cap nothing more is gained.
        assertEquals(0, Grid.gainExp(canvas, 0, 100000000L));
        assertEquals(50, GameCanvas.heroStats[0][8]);
    }
}
