package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopLeaveTest extends ShopHarness {
    @Test
    public void rightSoftKeyStepsBackToTheMenuThenToTheMap() throws Exception {
        newGame();
        openShop();
        press(OK);
        waitState(112);
        press(OK); // into the count, then out of the goods with it
        // The first soft-right leaves both the count and the goods list, and it drops goodsMenu.
        press(SOFT_RIGHT);
        waitState(109);
        assertNull(canvas.assets.goodsMenu);
        press(SOFT_RIGHT);
        waitState(18);
        // State 18 with mode 5 means the map has control, so the hero must move when left is held.
        assertEquals(5, Game.mode);
        int x = GameCanvas.player.posX;
        hold(LEFT, 300);
        assertTrue(GameCanvas.player.posX < x);

        // back in, the goods list opens without the count left from before
        openShop();
        press(OK);
        waitState(112);
        // A new visit starts with no count open.
        assertFalse(GameCanvas.tradeActive);
    }
}
