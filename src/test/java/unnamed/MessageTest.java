/*
 * Checks the two ways a message box closes. One with a 1500 ms close time and no blinking prompt
 * returns to the map by itself. One with close time 0 blinks and stays up past two seconds until
 * OK, with state 18 kept as the state to return to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageTest extends Harness {
    @Test
    public void aTimedMessageClosesByItselfAnUntimedOneOnAKey() throws Exception {
        newGame();
        walkToChief();
        ChoiceTest.talkToTheChief();
        press(DOWN);
        press(OK);
        // msg 1500: closes after its time, without a key
        waitState(11);
        assertEquals(1500, canvas.closeTime);
        assertFalse(canvas.messageBox.blink);
        long shown = System.currentTimeMillis();
        waitState(18);
        // 1200 rather than 1500 allows for the polling delay before shown was taken.
        assertTrue(System.currentTimeMillis() - shown >= 1200);
        waitFor("the script ends", new Condition() {
            public boolean holds() {
                return Game.mode == 5;
            }
        }, 3000);
        // the mission's message waits for a key, then the map comes back
        ChoiceTest.talkToTheChief();
        press(OK);
        waitState(10);
        press(OK, 2);
        waitState(11);
        assertEquals(0, canvas.closeTime);
        assertTrue(canvas.messageBox.blink);
        Thread.sleep(2000);
        assertEquals(11, GameCanvas.gameState);
        // curState holds the state the message returns to once closed.
        assertEquals(18, GameCanvas.curState);
        press(OK);
        waitState(18);
    }
}
