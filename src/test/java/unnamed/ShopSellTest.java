package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopSellTest extends ShopHarness {
    @Test
    public void sellsOnlyTheCopiesNotEquipped() throws Exception {
        newGame();
        // two short swords (短剑, price 100), one of them in the hero's weapon slot
        GameCanvas.itemCounts2[0] = 2;
        // Hero 0's first slot holds item 0, one of the two swords.
        GameCanvas.equipIds[0][0] = 0;
        openShop();
        press(DOWN);
        press(OK); // 卖出道具
        waitState(112);
        // Only the copy that is not worn is offered.
        assertEquals(1, canvas.assets.goodsMenu.items.length);
        assertEquals(0, GameCanvas.itemIndex[0]);
        press(OK);
        press(RIGHT, 3);
        // Three presses to the right still give a count of 1, since only one copy can be sold.
        assertEquals(1, GameCanvas.tradeCount);
        press(OK);
        waitState(11);
        assertEquals("卖出成功！", GameCanvas.messageLines[0]);
        assertEquals(5550, canvas.gold);
        // The sold copy is gone and the worn one is still held.
        assertEquals(1, GameCanvas.itemCounts2[0]);
        press(OK);
        waitState(109);

        // the sword left is worn, so there is nothing to sell
        press(DOWN);
        press(OK);
        waitState(11);
        assertEquals("没有可以卖出的物品", GameCanvas.messageLines[0]);
        press(OK);
        waitState(109);
    }
}
