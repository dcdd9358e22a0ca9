/*
 * Buys herbs from the merchant with a fixed purse and checks the price, the count that the right
 * key sets, the gold taken and the stock added, then that the count stops where the gold runs out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopBuyTest extends ShopHarness {
    @Test
    public void buysHerbsUntilTheGoldRunsShort() throws Exception {
        newGame();
        canvas.gold = 100;
        openShop();
        press(OK); // 购买道具
        waitState(112);
        assertEquals("草药", GameCanvas.itemNames[GameCanvas.itemIndex[0]]);
        assertEquals(20, GameCanvas.itemCost[0]);
        press(OK); // the first item, 草药
        press(RIGHT, 3);
        assertEquals(3, GameCanvas.tradeCount);
        press(OK);
        waitState(11);
        assertEquals("购买成功！", GameCanvas.messageLines[0]);
        // Three at 20 each: 100 - 60 = 40.
        assertEquals(40, canvas.gold);
        assertEquals(3, GameCanvas.itemCounts2[24]);
        press(OK);
        waitState(112);

        // 40 gold pays for two more, the third press stops the count and says so
        press(OK);
        // 40 / 20 = 2, so the third right press is refused.
        press(RIGHT, 3);
        waitState(11);
        assertEquals(2, GameCanvas.tradeCount);
        assertTrue(GameCanvas.messageLines[0].startsWith("真遗憾，钱不够"));
        assertEquals(40, canvas.gold);
    }
}
