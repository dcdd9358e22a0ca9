/*
 * Checks that OK on the main menu's row 2 ends the MIDlet. The emulator then no longer reports
 * this instance as the current MIDlet.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dobetter.client.GameMidlet;

public class QuitRowTest extends Harness {
    @Test
    public void rowTwoEndsTheMidletAtOnce() throws Exception {
        waitState(38);
        press(SOFT_RIGHT);
        waitState(1);
        press(RIGHT, 2);
        press(OK);
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != GameMidlet.instance;
            }
        }, 5000);
    }
}
