package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The party menu (state 7): opening it from the map, its six tabs, the hero shown, leaving it. */
public class PartyMenuTest extends Harness {
    @Test
    public void opensMovesThroughTabsChangesHeroAndLeaves() throws Exception {
        newGame();
        // "join 2" shows a message, which OK closes.
        canvas.game.runScript("join 2");
        waitState(11);
        press(OK);
        waitState(18);
        assertEquals(2, GameCanvas.heroes.size());

        press(SOFT_RIGHT);
        waitState(7);
        assertEquals(0, canvas.menuMode2);
        // the five stat rows' labels (the "state0" strip) are drawn below the number cells' clips
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Rows at y 145 to 225, 20 px apart, at x 40. The mask drops alpha before comparing the
        // colour.
        for (int y = 145; y <= 225; y += 20) {
            screen.getRGB(pixel, 0, 1, 40, y, 1, 1);
            assertEquals(0xE6C896, pixel[0] & 0xFFFFFF);
        }
        press(LEFT);
        assertEquals(5, canvas.menuMode2);
        press(RIGHT);
        press(RIGHT);
        assertEquals(1, canvas.menuMode2);
        // '0' shows the next hero on the first three tabs, and wraps after the last
        press('0');
        assertEquals(1, canvas.heroIndex);
        press('0');
        assertEquals(0, canvas.heroIndex);
        // On tab 4, '0' leaves the hero unchanged.
        press(RIGHT, 3);
        assertEquals(4, canvas.menuMode2);
        press('0');
        assertEquals(0, canvas.heroIndex);

        press(SOFT_RIGHT);
        waitState(18);
        assertEquals(5, Game.mode);
    }
}
