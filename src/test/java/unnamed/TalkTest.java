package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest extends Harness {
    @Test
    public void talkingShowsTheDialogPageByPageThenTheScriptGoesOn() throws Exception {
        newGame();
        walkToChief();
        assertEquals("村长", canvas.blockerName);
        // The '5' key talks, just as OK does.
        press('5');
        waitState(10);
        // The chief turns to facing 3 when spoken to.
        assertEquals(3, actor("村长").facing);
        assertEquals("村长", canvas.speakerName);
        assertEquals(4, GameCanvas.dialogLines.length);
        assertEquals("菲碧，你来得正好。", GameCanvas.dialogLines[0]);
        // the first line is typed a character at a time
        waitFor("typing", new Condition() {
            public boolean holds() {
                return canvas.typedChars > 0;
            }
        }, 3000);
        assertFalse(canvas.pageComplete);
        assertEquals(0, canvas.textPhase);
        // a key shows the page at once, the next turns it
        press(OK);
        // The first press completes the page without moving on to the next one.
        assertTrue(canvas.pageComplete);
        assertEquals(2, canvas.textPhase);
        assertEquals(0, canvas.dialogLine);
        press(OK);
        assertEquals(2, canvas.dialogLine);
        assertFalse(canvas.pageComplete);
        // The dialog state lasts until the last page is closed.
        assertEquals(10, GameCanvas.gameState);
        // the last page closes with its second key and the script goes on to the choice
        press(OK);
        assertTrue(canvas.pageComplete);
        press(OK);
        waitState(101);
        assertEquals("愿意", canvas.itemMenu.items[0]);
    }
}
