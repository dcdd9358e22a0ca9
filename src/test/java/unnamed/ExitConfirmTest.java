/*
 * From the end screen (state 38), the right soft key leads to the title; LEFT, OK and SOFT_RIGHT
 * then reach state 35, where the left soft key must end the MIDlet within five seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dobetter.client.GameMidlet;

public class ExitConfirmTest extends Harness {
    @Test
    public void leftSoftKeyOnTheEndScreenEndsTheMidlet() throws Exception {
        waitState(38);
        press(SOFT_RIGHT);
        waitState(1);
        press(LEFT);
        press(OK);
        press(SOFT_RIGHT);
        assertEquals(35, GameCanvas.gameState);
        press(SOFT_LEFT);
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != GameMidlet.instance;
            }
        }, 5000);
    }
}
