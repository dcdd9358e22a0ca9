package unnamed;

/**
 * The shop: buy or sell (modeMenu), the goods (goodsMenu) and a notice (noticeMenu). A script's
 * shop command gives the goods it sells and opens it in state 109.
 */
public class Assets {
    GameCanvas canvas;
    Menu modeMenu;
    Menu goodsMenu;
    Menu noticeMenu;
    int mode;
    int selectedItem;
    int[] goods;

    public Assets(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Lists the goods of the chosen mode (0 buy from goods, 1 sell what the party owns and has
     * not equipped) in goodsMenu, their ids in itemIndex and unit prices in itemCost, and goes to
     * state 112. With nothing to sell a message shows and the mode menu stays.
     */
    void openGoods() {
        // leaving the count entry with the right soft key keeps tradeActive; a new list starts without it
        GameCanvas.tradeActive = false;
        canvas.updateAvailableCounts();
        int n = 0;
        // Selling walks every item id and keeps those with a count above 0.
        int count = mode == 0 ? goods.length : GameCanvas.itemCounts3.length;
        for (int i = 0; i < count; i++) {
            int id = mode == 0 ? goods[i] : i;
            if (mode == 0 || GameCanvas.itemCounts3[id] > 0) {
                GameCanvas.itemIndex[n] = (byte) id;
                // selling pays half the price (column 3 of /item.tbd)
                GameCanvas.itemCost[n++] = GameCanvas.getItemStat(id, 3) / (mode + 1);
            }
        }
        // gameState is left as it is, so the mode menu stays on screen under the message.
        if (n == 0) {
            canvas.game.showMessage("没有可以卖出的物品");
            return;
        }
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            labels[i] = GameCanvas.itemNames[GameCanvas.itemIndex[i]]
                    + (mode == 0 ? "" : "*" + GameCanvas.itemCounts3[GameCanvas.itemIndex[i]])
                    + "  " + GameCanvas.itemCost[i] + "金";
        }
        // At most 6 rows are shown at once; longer lists scroll.
        goodsMenu = new Menu(GameCanvas.itemMenuLabels[mode], labels, 0, 10, Math.min(n, 6), 1, 180);
        goodsMenu.init();
        goodsMenu.framed = true;
        GameCanvas.gameState = 112;
    }

    /**
     * A fresh buy/sell menu, for opening the shop and for coming back to it after a sale.
     */
    void rebuild() {
        modeMenu = new Menu(null, GameCanvas.itemMenuLabels, 0, 0, 2, 1, 130);
        modeMenu.init();
        modeMenu.framed = true;
    }
}
