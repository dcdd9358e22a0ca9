/*
 * Saves twice into the first slot: once while it is empty, at once, and once while it holds a
 * save, through an overwrite prompt. It checks the slot labels, the saved message and that the
 * stored bytes change. openSlots, record and saved are also used by the load tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Saving from the menu's last tab: an empty slot, then a used one after asking. */
public class SaveTest extends Harness {
    // tab 5, entry 2 "储存进度": the slot menu (state 6)
    static void openSlots() throws InterruptedException {
        press(SOFT_RIGHT);
        waitState(7);
        press(LEFT);
        press(OK);
        // From entry 0, two steps down reach entry 2.
        press(DOWN, 2);
        assertEquals("储存进度", canvas.menuLabels[canvas.mainMenuIndex]);
        press(OK);
        waitState(6);
    }

    static byte[] record(int slot) throws Exception {
        // Slot numbers count from 0, so slot 0 is store huanjing0, and its save is record 1.
        RecordStore store = RecordStore.openRecordStore("huanjing" + slot, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    static void saved() throws InterruptedException {
        waitState(11);
        assertEquals("游戏已保存", GameCanvas.messageLines[0]);
        waitState(18);
    }

    @Test
    public void savesIntoAnEmptySlotAndOverAUsedOneAfterAsking() throws Exception {
        newGame();
        openSlots();
        assertEquals("存档一： 没有存档", canvas.saveSlotMenu.items[0]);
        press(OK);
        saved();
        byte[] first = record(0);

        // Changing the gold makes the second save's bytes differ from the first.
        canvas.gold += 100;
        openSlots();
        // A used slot shows its place name after two spaces, where the empty label has one.
        assertEquals("存档一：  " + canvas.message, canvas.saveSlotMenu.items[0]);
        press(OK);
        // Choosing a used slot first pauses for the overwrite question.
        assertEquals(true, canvas.isPaused);
        assertEquals("确定覆盖存档", canvas.overwriteMenu.items[0]);
        press(OK);
        saved();
        assertFalse(Arrays.equals(first, record(0)));
    }
}
