package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The items tab: healing items on a hero, up to his maximum, and an empty bag. */
public class ItemUseTest extends Harness {
    // OK on the item list opens the party, OK on a hero uses the item on him
    static void useOnFirstHero() throws InterruptedException {
        press(OK);
        assertEquals(true, canvas.bagOpen);
        press(OK);
        waitState(11);
    }

    @Test
    public void healsUpToTheMaximumAndUsesTheItemUp() throws Exception {
        newGame();
        // after a fight: 草药 (item 24) heals 50 HP, 清水 (item 26) 30 MP
        GameCanvas.itemCounts2[24] = 1;
        GameCanvas.itemCounts2[26] = 1;
        int[] hero = GameCanvas.heroStats[0];
        // HP is 60 below the maximum and MP 10 below. 草药's 50 leaves HP 10 short, while 清水's 30
        // fills MP exactly to the maximum.
        hero[0] = hero[6] - 60;
        hero[1] = hero[7] - 10;
        press(SOFT_RIGHT);
        waitState(7);
        // Three steps right from the first tab reach the items tab.
        press(RIGHT, 3);
        press(OK);
        assertEquals(2, canvas.blankMenuA.items.length);

        useOnFirstHero();
        assertEquals("菲碧使用了草药", GameCanvas.messageLines[0]);
        assertEquals(hero[6] - 10, hero[0]);
        assertEquals(0, GameCanvas.itemCounts2[24]);
        press(OK);
        waitState(7);
        assertEquals("清水", canvas.blankMenuA.items[0]);

        useOnFirstHero();
        assertEquals(hero[7], hero[1]);
        assertEquals(0, GameCanvas.itemCounts2[26]);
        press(OK);
        waitState(7);
        assertEquals("没有道具", canvas.blankMenuA.items[0]);

        // With an empty bag the use still goes through the party and ends in a message.
        useOnFirstHero();
        assertEquals("穷人，包里没有道具可以吃了。", GameCanvas.messageLines[0]);
        press(OK);
        waitState(7);
    }
}
