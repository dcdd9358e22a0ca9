/*
 * Turns sound on and opens the intro. Hiding the canvas behind another screen pauses the game into
 * state 126, stops the music and keeps the previous state. Once the canvas shows again, the right
 * soft key resumes the intro with its tune, and a second press returns to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.dobetter.client.GameMidlet;

public class PauseTest extends Harness {
    @Test
    public void hiddenCanvasPausesAndRightSoftKeyReturnsWithMusic() throws Exception {
        waitState(38);
        press(SOFT_LEFT);
        waitState(1);
        press(RIGHT, 4);
        press(OK);
        assertEquals(3, GameCanvas.gameState);
        Display display = Display.getDisplay(GameMidlet.instance);
        display.setCurrent(new Form("x"));
        // No key is pressed: hiding the canvas alone moves the game into the pause state.
        waitState(126);
        assertEquals(3, GameCanvas.lastGameState);
        assertNull(GameCanvas.musicPlayer);
        display.setCurrent(canvas);
        waitFor("the canvas to be shown", new Condition() {
            public boolean holds() {
                return canvas.isShown();
            }
        }, 5000);
        press(SOFT_RIGHT);
        assertEquals(3, GameCanvas.gameState);
        assertEquals("/kaishi.mid", GameCanvas.musicPlayer.name);
        press(SOFT_RIGHT);
        assertEquals(1, GameCanvas.gameState);
    }
}
