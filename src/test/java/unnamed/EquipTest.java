package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The equip tab: an item fits a slot, the hero's role and level, and its bonuses come and go. */
public class EquipTest extends Harness {
    // the equip page: OK on a slot opens the bag, OK there offers 卸下/装备/取消
    static void choose(int action) throws InterruptedException {
        // action is the row in that menu: 0 卸下, 1 装备, 2 取消.
        press(OK);
        assertEquals(true, canvas.equipMode);
        press(DOWN, action);
        press(OK);
    }

    @Test
    public void equipsWhatFitsSlotRoleAndLevelAndTakesItOff() throws Exception {
        newGame();
        // a sword for a level-5 hero (长剑, item 4); an axe (铁斧, item 1) is another role's
        GameCanvas.itemCounts2[4] = 1;
        GameCanvas.itemCounts2[1] = 1;
        // Three items, of which only the sword fits slot 0 and this hero's role.
        GameCanvas.itemCounts2[8] = 1;
        int[] before = (int[]) GameCanvas.heroStats[0].clone();
        press(SOFT_RIGHT);
        waitState(7);
        press(RIGHT);
        press(OK);
        assertEquals(0, canvas.equipSlot);
        press(OK);
        assertEquals(true, canvas.bagOpen);
        // Slot 0's bag lists only the sword: the axe is another role's, the clothes another
        // slot's.
        assertEquals(1, canvas.bagItems.length);
        choose(1);
        waitState(11);
        assertEquals("等级不足无法装备", GameCanvas.messageLines[0]);
        press(OK);
        waitState(7);
        // -1 is an empty slot.
        assertEquals(-1, GameCanvas.equipIds[0][0]);

        // the clothes (布衣, item 8: HP +20, defence +5) go in slot 1
        press(SOFT_RIGHT);
        // The right soft key leaves the bag; RIGHT moves to slot 1.
        press(RIGHT);
        assertEquals(1, canvas.equipSlot);
        press(OK);
        assertEquals(8, canvas.bagItems[0]);
        choose(1);
        assertEquals(8, GameCanvas.equipIds[0][1]);
        assertEquals(before[6] + 20, GameCanvas.heroStats[0][6]);
        assertEquals(before[3] + 5, GameCanvas.heroStats[0][3]);
        // Clothes leave attack as it was.
        assertEquals(before[2], GameCanvas.heroStats[0][2]);
        // the clothes worn are no longer in the bag
        assertEquals(null, canvas.bagItems);

        // 卸下 takes both bonuses back off.
        choose(0);
        assertEquals(-1, GameCanvas.equipIds[0][1]);
        assertEquals(before[6], GameCanvas.heroStats[0][6]);
        assertEquals(before[3], GameCanvas.heroStats[0][3]);
    }
}
