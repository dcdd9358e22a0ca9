/*
 * Checks the title's load menu. A save is written straight into the second slot's store. The empty
 * first slot shows as empty, and choosing it leaves the menu open with no game started. The right
 * soft key then returns to the main menu on the load row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LoadMenuTest extends Harness {
    @Test
    public void listsBothSlotsAndAnEmptySlotDoesNothing() throws Exception {
        waitState(38);
        press(SOFT_RIGHT);
        waitState(1);
        // the second slot holds a save: its record starts with the place name
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF("村庄");
        // Store huanjing1 is the second slot, since slots count from 0. The true flag creates the
        // store if it is absent.
        RecordStore store = RecordStore.openRecordStore("huanjing1", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // Right moves the main menu from row 0 to row 1, the load entry.
        press(RIGHT);
        press(OK);
        assertEquals(5, GameCanvas.gameState);
        assertEquals("存档一： 没有存档", GameCanvas.saveSlotInfo[0]);
        assertEquals("存档二：  村庄", GameCanvas.saveSlotInfo[1]);
        assertEquals(2, canvas.loadMenu.items.length);
        press(OK);
        assertEquals(5, GameCanvas.gameState);
        assertFalse(canvas.isGameOver);
        press(SOFT_RIGHT);
        assertEquals(1, GameCanvas.gameState);
        assertEquals(1, canvas.animRow);
    }
}
