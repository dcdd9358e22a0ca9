package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FrontStartTest extends Harness {
    @Test
    public void leftSoftKeyTurnsSoundOnThenTitleAndMainMenuWithMusic() throws Exception {
        // State 38 is the sound prompt. The left soft key answers it with sound on.
        waitState(38);
        press(SOFT_LEFT);
        assertEquals(1, GameCanvas.soundSetting);
        // the title follows once the device has tried to start the logo tune
        waitState(37);
        waitState(1);
        // the title played every row of its table
        assertEquals(canvas.stageTable.length, GameCanvas.selectedIndex2);
        assertEquals(0, canvas.animRow);
        assertEquals("/kaishi.mid", GameCanvas.musicPlayer.name);
        // The sound choice is kept as the first byte of record 1 in "GameSet_huanjing01", so it
        // lasts past this run.
        assertEquals(1, RecordStore.openRecordStore("GameSet_huanjing01", false).getRecord(1)[0]);
    }
}
