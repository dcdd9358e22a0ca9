package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BossBattleTest extends BattleHarness {
    @Test
    public void theChiefsScriptStartsABossBattleWithNoFlightAndGoesOnAfterIt() throws Exception {
        newGame();
        toForest();
        final Actor hero = GameCanvas.player;
        // Down to y 240, the chief's row, fleeing any battles met on the way.
        walk(DOWN, new Condition() {
            public boolean holds() {
                return hero.posY >= 240;
            }
        }, true);
        // he stands at 420,240; touching him runs /boss.s
        walk(RIGHT, new Condition() {
            public boolean holds() {
                // specialBattle marks the scripted battle, not a random one.
                return GameCanvas.gameState == 15 && battle().specialBattle;
            }
        }, true);
        Grid b = battle();
        // The chief fights alone.
        assertArrayEquals(new int[] { 6 }, b.enemyIds);
        // Mode 0: the script is paused until the battle ends.
        assertEquals(0, Game.mode); // the script waits for the battle
        // The script's next step has not run yet.
        assertEquals(0, Game.getVar("boss"));

        // no flight from a boss: the message, then 菲碧 chooses again
        command(3);
        waitState(11);
        // retreatMessages[1] is the refusal shown in a boss battle.
        assertEquals(GameCanvas.retreatMessages[1], GameCanvas.messageLines[0]);
        press(OK);
        waitSub(1);

        // a worn-down chief falls to one more blow
        b.enemyHp[0] = 1;
        command(0);
        // The second choose picks the first enemy as the target.
        choose(0);
        waitState(11);
        Vector shown = new Vector();
        while (!(GameCanvas.gameState == 18 && Game.mode == 5)) {
            if (GameCanvas.gameState == 11 || GameCanvas.gameState == 10) {
                String what = GameCanvas.gameState == 11 ? GameCanvas.messageLines[0] : canvas.speakerName;
                // A message stays up over many frames, so a repeat is recorded once. Dialogs are
                // recorded by the speaker's name.
                if (shown.isEmpty() || !what.equals(shown.lastElement())) {
                    shown.addElement(what);
                }
                press(OK);
            } else {
                Thread.sleep(20);
            }
        }
        // the script went on after the battle
        assertEquals(1, Game.getVar("boss"));
        assertNull(actor("山贼头目"));
        // the messages of the battle's end, then the script's last words; 2000 experience: 菲碧 rises from level 1 to 6 and learns at level 5
        assertEquals(6, GameCanvas.heroStats[0][8]);
        assertEquals("[战斗胜利！, 菲碧升到了6级！, 菲碧学会了治疗, 菲碧学会了重击, 菲碧]", shown.toString());
        assertTrue(canvas.skillLearned[0][1] && canvas.skillLearned[0][3]);
        // 挖掘, 治疗 and 重击.
        assertEquals(3, b.skillCounts[0]);
    }
}
