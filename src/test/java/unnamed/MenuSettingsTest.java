package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The sound setting (state 33) and the help (state 4) from the menu, and back. */
public class MenuSettingsTest extends Harness {
    @Test
    public void soundSettingAndHelpFromTheMenuAndBack() throws Exception {
        newGame();
        press(SOFT_RIGHT);
        waitState(7);
        // LEFT wraps to tab 5, and OK opens its entries.
        press(LEFT);
        press(OK);

        // "声音设置": right turns the sound on, left off again; confirm goes back to the menu
        press(DOWN, 3);
        press(OK);
        waitState(33);
        press(RIGHT);
        assertEquals(1, GameCanvas.soundSetting);
        assertEquals("/kaishi.mid", GameCanvas.musicPlayer.name);
        press(LEFT);
        assertEquals(0, GameCanvas.soundSetting);
        assertNull(GameCanvas.musicPlayer);
        // Confirming returns to tab 5 with its first entry selected.
        press(SOFT_LEFT);
        waitState(7);
        assertEquals(5, canvas.menuMode2);
        assertEquals(0, canvas.mainMenuIndex);

        press(DOWN, 3);
        press(OK);
        waitState(33);
        // The right soft key also leaves the sound setting.
        press(SOFT_RIGHT);
        waitState(7);

        // "游戏帮助": the help text, and back
        press(DOWN, 4);
        assertEquals("游戏帮助", canvas.menuLabels[canvas.mainMenuIndex]);
        press(OK);
        waitState(4);
        // The help text wraps at 145 px, narrower than the intro on the title.
        assertEquals(GameCanvas.wrapText(GameCanvas.introTexts[0], 145).length, canvas.messages.length);
        press(SOFT_RIGHT);
        waitState(7);
        assertEquals(true, canvas.menuOpen);
    }
}
