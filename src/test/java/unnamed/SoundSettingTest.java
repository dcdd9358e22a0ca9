/*
 * Opens the options from the title menu and switches sound with left and right. After each switch
 * it checks the menu label, the setting, the music player and the value written to the record
 * store. Leaving the options keeps the last value stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundSettingTest extends Harness {
    static int storedSetting() throws Exception {
        // Opened with false, so the store must already exist; the setting is the first byte of
        // record 1.
        RecordStore store = RecordStore.openRecordStore("GameSet_huanjing01", false);
        int b = store.getRecord(1)[0];
        store.closeRecordStore();
        return b;
    }

    /** Switching sound may wait on the device's MIDI system, so the label is waited for. */
    static void waitLabel(final String label) throws InterruptedException {
        waitFor(label, new Condition() {
            public boolean holds() {
                return label.equals(GameCanvas.soundLabels[0]);
            }
        }, 5000);
    }

    @Test
    public void leftAndRightSwitchSoundLabelAndStoredSetting() throws Exception {
        waitState(38);
        press(SOFT_RIGHT);
        waitState(1);
        press(RIGHT, 3);
        press(OK);
        assertEquals(33, GameCanvas.gameState);
        assertEquals("声音：关", canvas.optionsMenu.items[0]);
        press(RIGHT);
        waitLabel("声音：开");
        assertEquals(1, GameCanvas.soundSetting);
        // Turning sound on starts the title music at once.
        assertEquals("/kaishi.mid", GameCanvas.musicPlayer.name);
        assertEquals(1, storedSetting());
        press(LEFT);
        waitLabel("声音：关");
        assertEquals(0, GameCanvas.soundSetting);
        // With sound off there is no player at all.
        assertNull(GameCanvas.musicPlayer);
        assertEquals(0, storedSetting());
        // left from off wraps round to on
        press(LEFT);
        waitLabel("声音：开");
        assertEquals(1, GameCanvas.soundSetting);
        assertEquals("/kaishi.mid", GameCanvas.musicPlayer.name);
        // Soft right closes the options and clears the menu, while the stored value stays on.
        press(SOFT_RIGHT);
        assertEquals(1, GameCanvas.gameState);
        assertNull(canvas.optionsMenu);
        assertEquals(1, storedSetting());
    }
}
