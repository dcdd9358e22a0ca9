package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DefeatTest extends BattleHarness {
    @Test
    public void aLostBattleOffersRevivalWhichGoesOnWithTheBattleOrTheTitle() throws Exception {
        newGame();
        toForest();
        int[] phoebe = GameCanvas.heroStats[0];
        // One HP, so the first enemy blow fells her.
        phoebe[0] = 1; // badly hurt, she walks on
        GameCanvas.itemCounts2[26] = 2; // with two 清水 bought in the village
        meetEnemies();
        // she drinks one (it gives MP, not HP)
        command(2);
        choose(0);
        choose(0);
        // the enemies' first blow fells her: the party is down
        waitState(116);
        assertArrayEquals(new String[] { "即时复活", "退出游戏" }, canvas.recoverMenu.items);

        // 即时复活: the party is whole again and the battle goes on
        press(OK);
        waitState(11);
        assertEquals("全体复活！", GameCanvas.messageLines[0]);
        // Revival fills HP and MP to their maxima (stats 6 and 7).
        assertEquals(phoebe[6], phoebe[0]);
        assertEquals(phoebe[7], phoebe[1]);
        press(OK);
        waitSub(1);
        // The battle goes on from 菲碧's turn.
        assertEquals(0, battle().actor);

        // felled again, she gives up: the game ends at the title
        phoebe[0] = 1;
        command(2);
        choose(0);
        choose(0);
        waitState(116);
        // Row 1 is 退出游戏.
        press(DOWN);
        press(OK);
        waitState(1);
        assertFalse(GameCanvas.battleActive);
    }
}
