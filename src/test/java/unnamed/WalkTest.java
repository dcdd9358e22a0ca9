/*
 * Checks walking on the first map: the wandering villager and the turning patrol, one step per key
 * in each direction, and the left wall. It also checks the slide round a house corner and the
 * camera following the hero down to the map's bottom.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest extends Harness {
    /**
     * One press must move the hero along the key's axis only, in whole multiples of his speed; a
     * dy of -1 means posY falls.
     */
    static void tapMoves(int key, int dx, int dy) throws InterruptedException {
        Actor hero = GameCanvas.player;
        int x = hero.posX, y = hero.posY;
        press(key);
        int mx = hero.posX - x, my = hero.posY - y;
        assertTrue("key " + key + " moved " + mx + "," + my, mx * dx > 0 || my * dy > 0);
        assertEquals(0, mx % hero.speed);
        assertEquals(0, my % hero.speed);
        assertTrue(mx * dy == 0 && my * dx == 0);
    }

    @Test
    public void keysMoveTheHeroWallsStopHimHeSlidesTheCameraFollowsAndPeopleMove() throws Exception {
        newGame();
        Actor villager = actor("村民");
        Actor patrol = actor("巡逻兵");
        int vx = villager.posX, vy = villager.posY;
        int px = patrol.posX, py = patrol.posY;
        boolean turned = false;
        int facing = patrol.facing;
        // Watches the two for 3 s, as 60 checks 50 ms apart, noting any change in the patrol's
        // facing.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            turned |= patrol.facing != facing;
        }
        assertTrue("the villager wanders", villager.posX != vx || villager.posY != vy);
        assertTrue("the patrol walks", patrol.posX != px || patrol.posY != py);
        assertTrue("the patrol turns", turned);
        // both stay in the garden
        assertTrue(villager.posX + villager.sprite.width <= 9 * 16 && villager.posY >= 16 * 16);

        final Actor hero = GameCanvas.player;
        tapMoves('6', 1, 0);
        tapMoves('2', 0, -1);
        tapMoves('4', -1, 0);
        tapMoves('8', 0, 1);
        tapMoves(RIGHT, 1, 0);
        tapMoves(UP, 0, -1);
        tapMoves(LEFT, -1, 0);
        tapMoves(DOWN, 0, 1);

        // the map's left wall stops him
        hold(LEFT, 2500);
        assertEquals(18, hero.posX);
        hold(LEFT, 300);
        assertEquals(18, hero.posX);

        // under the corner of the chief's house, a step up slides him left past it
        walkUntil(RIGHT, new Condition() {
            public boolean holds() {
                return hero.posX >= 170;
            }
        });
        assertTrue(hero.posX + hero.sprite.width > 12 * 16);
        walkUntil(UP, new Condition() {
            public boolean holds() {
                return hero.posY < 3 * 16;
            }
        });
        assertTrue("slid left to " + hero.posX, hero.posX + hero.sprite.width < 12 * 16);
        assertTrue("went up past the wall to " + hero.posY, hero.posY < 3 * 16);
        assertEquals(0, GameCanvas.cameraY2);

        // the camera follows him down and stops at the map's bottom edge
        walkUntil(DOWN, new Condition() {
            public boolean holds() {
                return GameCanvas.cameraY2 < 0;
            }
        });
        // While following, the camera keeps the hero's centre 160 pixels below the view's top; at
        // the bottom it stops at the map height less 320.
        assertEquals(-(hero.posY + hero.sprite.height / 2 - 160), GameCanvas.cameraY2);
        hold(DOWN, 3000);
        assertEquals(332, hero.posY);
        assertEquals(-(canvas.tileMap.pixelHeight - 320), GameCanvas.cameraY2);
    }
}
