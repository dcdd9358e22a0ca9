/*
 * Leaves through the title's exit row. State 34 asks first, and its left soft key returns to the
 * title. From state 35 the right soft key sets exitConfirmed, stops the game thread and ends the
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dobetter.client.GameMidlet;

public class ExitTest extends Harness {
    @Test
    public void lastRowAsksThenTheEndScreenEndsTheMidlet() throws Exception {
        waitState(38);
        press(SOFT_LEFT);
        waitState(1);
        press(LEFT);
        press(OK);
        assertEquals(34, GameCanvas.gameState);
        // the left soft key is "否"
        press(SOFT_LEFT);
        assertEquals(1, GameCanvas.gameState);
        press(OK);
        assertEquals(34, GameCanvas.gameState);
        press(SOFT_RIGHT);
        assertEquals(35, GameCanvas.gameState);
        press(SOFT_RIGHT);
        assertTrue(canvas.exitConfirmed);
        // Waits up to five seconds so the thread can leave its loop before isAlive is checked.
        canvas.gameThread.join(5000);
        assertFalse(canvas.gameThread.isAlive());
        assertNotSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
        // the host hid the canvas as it ended the MIDlet, and hideNotify dropped the music
        assertNull(GameCanvas.musicPlayer);
    }
}
