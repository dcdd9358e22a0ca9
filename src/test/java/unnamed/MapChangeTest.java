/*
 * Walks from the village past the guard into the exit and waits through the change to the forest
 * map. It checks where the hero lands, lets the forest's dog see him, then walks back west. There
 * it checks the village entry point and that the guard is gone. endTheScript presses through
 * dialogs and messages until the hero may walk.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapChangeTest extends Harness {
    static void endTheScript() throws InterruptedException {
        waitFor("the hero walks", new Condition() {
            public boolean holds() {
                // Taps OK on each poll while a dialog (state 10) or message (state 11) is up. A
                // script with any number of them can therefore end within the 10 s limit.
                if (GameCanvas.gameState == 10 || GameCanvas.gameState == 11) {
                    canvas.keyPressed(OK);
                    canvas.keyReleased(OK);
                }
                return GameCanvas.gameState == 18 && Game.mode == 5;
            }
        }, 10000);
    }

    @Test
    public void theExitLeadsToTheWoodAndBack() throws Exception {
        newGame();
        final Actor hero = GameCanvas.player;
        walkIntoTheGuard();
        endTheScript();
        // east along the road into the exit's area
        walkUntil(RIGHT, new Condition() {
            public boolean holds() {
                return canvas.mapTransition;
            }
        });
        assertTrue(canvas.mapTransition);
        waitFor("the title scene", new Condition() {
            public boolean holds() {
                return canvas.menuState != null;
            }
        }, 3000);
        waitFor("the wipe", new Condition() {
            public boolean holds() {
                return canvas.countdown < 19;
            }
        }, 5000);
        endTheScript();
        assertEquals(false, canvas.mapTransition);
        assertEquals("/m2.s", Game.currentMap);
        assertEquals("东边树林", canvas.message);
        // The hero enters the forest at x 40, y 160, facing 3, whatever his place in the village.
        assertEquals(40, hero.posX);
        assertEquals(160, hero.posY);
        assertEquals(3, hero.facing);
        // The forest is 30 tiles of 16 px, 480 px wide, against the village's 320.
        assertEquals(30 * 16, canvas.tileMap.pixelWidth);

        // the dog in its pen chases the hero once it sees him
        final Actor dog = actor("野狗");
        assertNotNull(dog);
        // Stopping at y 144, 16 px above the arrival row, lets the dog see the hero. The chase may
        // take up to 20 s to begin.
        walkUntil(UP, new Condition() {
            public boolean holds() {
                return hero.posY <= 144;
            }
        });
        waitFor("the dog chases", new Condition() {
            public boolean holds() {
                return dog.chaseCounter > 0;
            }
        }, 20000);

        // back west to the village, by the guard's empty post
        walkUntil(LEFT, new Condition() {
            public boolean holds() {
                return canvas.mapTransition;
            }
        });
        endTheScript();
        assertEquals("/m1.s", Game.currentMap);
        // Coming back west puts the hero at x 260, y 160, facing 2.
        assertEquals(260, hero.posX);
        assertEquals(160, hero.posY);
        assertEquals(2, hero.facing);
        // After the guard's event the village has no actor named 卫兵.
        assertNull(actor("卫兵"));
    }
}
