package unnamed;

import org.junit.Test;

public class ExploreTest extends Harness {
    @Test
    public void explore() throws Exception {
        waitState(38);
        press(SOFT_LEFT);
        waitState(1);
        System.out.println("music " + GameCanvas.musicPlayer + " sound " + GameCanvas.gameState2);
        press(OK);
        waitState(18);
        waitFor("walk", new Condition() { public boolean holds() { return Game.mode == 5 || GameCanvas.gameState == 10; } }, 10000);
        System.out.println("state " + GameCanvas.gameState + " mode " + Game.mode + " map " + Game.currentMap + " msg " + canvas.message + " player " + GameCanvas.player.posX + "," + GameCanvas.player.posY + " actors " + GameCanvas.actors.size());
        while (GameCanvas.gameState == 10) { press(OK); }
        waitFor("walk", new Condition() { public boolean holds() { return Game.mode == 5; } }, 10000);
        System.out.println("state " + GameCanvas.gameState + " mode " + Game.mode);
        int x = GameCanvas.player.posX, y = GameCanvas.player.posY;
        hold(DOWN, 500);
        System.out.println("moved " + x + "," + y + " -> " + GameCanvas.player.posX + "," + GameCanvas.player.posY + " cam " + GameCanvas.cameraX2 + "," + GameCanvas.cameraY2);
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        canvas.paint(img.getGraphics());
        int[] px = new int[240*320]; img.getRGB(px, 0, 240, 0, 0, 240, 320);
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, 240, 320, px, 0, 240);
        javax.imageio.ImageIO.write(bi, "png", new java.io.File("/tmp/explore/map.png"));
    }
}
