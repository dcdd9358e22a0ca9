package unnamed;

/**
 * The shop: buy or sell (modeMenu), the goods (goodsMenu) and a notice (noticeMenu).
 */
public class Assets {
    GameCanvas canvas;
    Menu modeMenu;
    Menu goodsMenu;
    Menu noticeMenu;
    int mode;
    int selectedItem;

    public Assets(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void openGoods() {
    }

    void rebuild() {
    }
}
