/*
 * Talks to the chief three times and checks that the script branches on the option picked.
 * Cancelling runs nothing, the second option only prints a sigh, and the first sets the chief
 * variable and flag 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChoiceTest extends Harness {
    /**
     * Presses OK through the chief's dialog until the choice menu (state 101) is shown.
     */
    static void talkToTheChief() throws InterruptedException {
        press(OK);
        waitState(10);
        while (GameCanvas.gameState == 10) {
            press(OK);
        }
        waitState(101);
    }

    @Test
    public void theChosenOptionDecidesWhatTheScriptDoes() throws Exception {
        newGame();
        walkToChief();
        // cancelled: nothing follows and the hero walks again
        talkToTheChief();
        press(SOFT_RIGHT);
        waitState(18);
        assertEquals(5, Game.mode);
        assertEquals(0, Game.getVar("chief"));
        // "不愿意"
        talkToTheChief();
        press(DOWN);
        press(OK);
        // Read right after OK, before any message appears, so the choice is stored as soon as it
        // is confirmed.
        assertEquals(1, Game.getVar("optionIndex"));
        waitState(11);
        assertEquals("村长叹了口气。", GameCanvas.messageLines[0]);
        assertEquals(0, Game.getVar("chief"));
        waitState(18);
        // "愿意"
        talkToTheChief();
        press(OK);
        assertEquals(0, Game.getVar("optionIndex"));
        waitState(10);
        assertEquals("太好了！路上小心。", GameCanvas.dialogLines[0]);
        assertEquals(1, Game.getVar("chief"));
        press(OK, 2);
        waitState(11);
        assertEquals(1, GameCanvas.flags[0]);
    }
}
