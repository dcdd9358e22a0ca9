package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle screen (state 15) and the heroes' skills.
 */
public class Grid {
    static int skillCount;
    static short[][] skillStats;
    static int subState;

    /** A battle message; the canvas marks it dismissed when the message box closes. */
    static class Dialog {
        boolean dismissed;

        void refresh() {
        }
    }

    GameCanvas canvas;
    Menu menu;
    Dialog dialog;
    boolean specialBattle;
    byte[][] skills = new byte[4][64];
    byte[] skillCounts = new byte[4];
    byte[] selectedSkill = new byte[4];
    byte[][] skillLevels;

    public Grid(GameCanvas canvas) {
        this.canvas = canvas;
    }

    void update() {
    }

    void draw(Graphics g) {
    }

    void onMenuItem(int index) {
    }

    void refreshParty() {
    }

    void resume() {
    }

    void learnSkill(int hero, byte id, boolean show) {
    }
}
