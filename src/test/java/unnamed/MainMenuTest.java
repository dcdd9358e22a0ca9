/*
 * Drives the title's main menu with sound off. Its seven rows wrap both ways. Row 4 opens a
 * scrolling intro text. The left soft key on row 5 shows the publisher text. The right soft key
 * returns from each text to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MainMenuTest extends Harness {
    @Test
    public void rowsWrapIntroScrollsAndPublisherTextShows() throws Exception {
        waitState(38);
        press(SOFT_RIGHT);
        waitState(1);
        assertEquals(0, GameCanvas.soundSetting);
        assertNull(GameCanvas.musicPlayer);
        // Choosing sound off stores 0 as the first byte of the setting record.
        assertEquals(0, RecordStore.openRecordStore("GameSet_huanjing01", false).getRecord(1)[0]);
        // Left from row 0 wraps to row 6, the last.
        press(LEFT);
        assertEquals(6, canvas.animRow);
        press(RIGHT);
        assertEquals(0, canvas.animRow);
        press(RIGHT, 4);
        assertEquals(4, canvas.animRow);
        press(OK);
        assertEquals(3, GameCanvas.gameState);
        // The intro holds one message per line of introTexts[0], wrapped to the screen width less
        // lineGap.
        assertEquals(GameCanvas.wrapText(GameCanvas.introTexts[0], 240 - canvas.lineGap).length, canvas.messages.length);
        waitFor("the intro to scroll", new Condition() {
            public boolean holds() {
                return canvas.mapOffsetX < -30;
            }
        }, 5000);
        press(SOFT_RIGHT);
        assertEquals(1, GameCanvas.gameState);
        press(RIGHT);
        // Row 5 opens its text on the left soft key.
        press(SOFT_LEFT);
        assertEquals(3, GameCanvas.gameState);
        assertEquals("示例发行商", canvas.messages[1].trim());
        press(SOFT_RIGHT);
        assertEquals(1, GameCanvas.gameState);
        assertEquals(5, canvas.animRow);
        // Two steps right from row 5 pass row 6 and wrap to row 0.
        press(RIGHT, 2);
        assertEquals(0, canvas.animRow);
    }
}
