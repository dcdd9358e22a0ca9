/*
 * Sets many fields to known values in the forest and saves into the second slot. It snapshots
 * every field the save holds, returns to the village and overwrites them. It then loads the slot
 * from the party menu and compares each field with its snapshot. ids turns a Vector of HeroEntry
 * into an id array, and copy deep-copies nested arrays, since the later writes change the same
 * arrays in place.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The save record: every field it holds comes back when the save is loaded from the menu. */
public class SaveRecordTest extends Harness {
    /**
     * Keeps the Vector's order, so comparing the arrays also checks the order of heroes.
     */
    static int[] ids(java.util.Vector v) {
        int[] a = new int[v.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ((HeroEntry) v.elementAt(i)).id;
        }
        return a;
    }

    /**
     * Clones recursively. An Object[] is cloned and each element copied, and int, long and byte
     * arrays are cloned. Anything else is cast to boolean[], so a null element fails with
     * NullPointerException and any other type with ClassCastException.
     */
    static Object copy(Object a) {
        if (a instanceof Object[]) {
            Object[] b = (Object[]) ((Object[]) a).clone();
            for (int i = 0; i < b.length; i++) {
                b[i] = copy(b[i]);
            }
            return b;
        }
        if (a instanceof int[]) {
            return ((int[]) a).clone();
        }
        if (a instanceof long[]) {
            return ((long[]) a).clone();
        }
        if (a instanceof byte[]) {
            return ((byte[]) a).clone();
        }
        return ((boolean[]) a).clone();
    }

    @Test
    public void aSaveLoadsBackFieldByField() throws Exception {
        newGame();
        // Adds hero 3, runs skill 3 23 and goes to /m2.s at x 40, y 192, facing 1.
        canvas.game.runScript("join 3\nskill 3 23\ngo /m2.s 40 192 1");
        // Closes each message with OK until the hero walks on the new map with the transition
        // over.
        while (GameCanvas.gameState != 18 || Game.mode != 5 || canvas.mapTransition) {
            if (GameCanvas.gameState == 11) {
                press(OK);
            }
            Thread.sleep(50);
        }
        // not where the forest's script puts a hero who comes from the village (40, 160)
        assertEquals(192, GameCanvas.player.posY);
        Grid grid = canvas.battleScreen;
        Game.setVar("ST", 46);
        canvas.gold = 4321;
        GameCanvas.itemCounts2[24] = 3;
        GameCanvas.itemCounts2[47] = 2;
        GameCanvas.equipIds[3][0] = 3;
        GameCanvas.equipIds[0][2] = 16;
        grid.selectedSkill[3] = 0;
        GameCanvas.heroStats[3][8] = 4;
        GameCanvas.heroStats[0][0] = 77;
        // 123456789012 is above the int maximum of 2147483647, so this check needs the save to
        // keep all 64 bits.
        GameCanvas.heroExp[0][0] = 123456789012L;
        GameCanvas.flags[1] = 1;
        GameCanvas.counters[0] = 2;
        canvas.cameraX = 12;
        canvas.cameraY = -8;

        SaveTest.openSlots();
        // Down picks the second slot, store huanjing1.
        press(DOWN);
        press(OK);
        SaveTest.saved();
        // The snapshots are taken after the save, from the values it wrote. The arrays are copied
        // because the writes below change the same arrays.
        int[] heroes = ids(GameCanvas.heroes);
        int[] party = ids(GameCanvas.equipment);
        int[] vars = (int[]) Game.vars.clone();
        Actor hero = GameCanvas.player;
        int[] place = {hero.posX, hero.posY, hero.facing, GameCanvas.cameraX2, GameCanvas.cameraY2};
        int[] items = (int[]) GameCanvas.itemCounts2.clone();
        byte[][] equip = (byte[][]) copy(GameCanvas.equipIds);
        byte[][] skills = (byte[][]) copy(grid.skills);
        boolean[][] learnt = (boolean[][]) copy(canvas.skillLearned);
        byte[] counts = (byte[]) grid.skillCounts.clone();
        byte[] selected = (byte[]) grid.selectedSkill.clone();
        int[][] stats = (int[][]) copy(GameCanvas.heroStats);
        long[][] exp = (long[][]) copy(GameCanvas.heroExp);
        int[] flags = (int[]) GameCanvas.flags.clone();
        int[] counters = (int[]) GameCanvas.counters.clone();

        // play on: back to the village, and everything else changes
        canvas.game.runScript("go /m1.s 150 200 1");
        walkAgain();
        Game.setVar("ST", 0);
        canvas.gold = 1;
        GameCanvas.itemCounts2[24] = 0;
        // Each write here changes a snapshotted field, so its check after loading passes only if
        // the load writes it back.
        GameCanvas.equipIds[3][0] = -1;
        grid.skills[3][0] = -1;
        canvas.skillLearned[3][23] = false;
        grid.skillCounts[3] = 0;
        grid.selectedSkill[3] = -1;
        GameCanvas.heroStats[3][8] = 9;
        GameCanvas.heroExp[0][0] = 0;
        GameCanvas.flags[1] = 2;
        GameCanvas.counters[0] = 0;

        // tab 5, entry 1 "读取进度", slot 2, "读取"
        press(SOFT_RIGHT);
        waitState(7);
        press(LEFT);
        press(OK);
        press(DOWN);
        press(OK);
        waitState(5);
        assertEquals("存档二：  东边树林", canvas.loadMenu.items[1]);
        // Down moves to the second slot, whose label shows the forest's place name.
        press(DOWN);
        press(OK);
        assertEquals("读取", canvas.readConfirmMenu.items[0]);
        press(OK);
        walkAgain();

        assertEquals("/m2.s", Game.currentMap);
        assertEquals("/m2.s", canvas.mapName);
        assertEquals("东边树林", canvas.message);
        hero = GameCanvas.player;
        assertArrayEquals(place, new int[] {hero.posX, hero.posY, hero.facing, GameCanvas.cameraX2, GameCanvas.cameraY2});
        // saveX and saveY hold the camera offsets 12 and -8 set before saving.
        assertArrayEquals(new int[] {12, -8}, new int[] {canvas.saveX, canvas.saveY});
        assertArrayEquals(heroes, ids(GameCanvas.heroes));
        assertArrayEquals(party, ids(GameCanvas.equipment));
        assertArrayEquals(vars, Game.vars);
        assertEquals(4321, canvas.gold);
        assertArrayEquals(items, GameCanvas.itemCounts2);
        assertArrayEquals(equip, GameCanvas.equipIds);
        assertArrayEquals(skills, grid.skills);
        assertArrayEquals(learnt, canvas.skillLearned);
        assertArrayEquals(counts, grid.skillCounts);
        assertArrayEquals(selected, grid.selectedSkill);
        assertArrayEquals(stats, GameCanvas.heroStats);
        assertArrayEquals(exp, GameCanvas.heroExp);
        assertArrayEquals(flags, GameCanvas.flags);
        assertArrayEquals(counters, GameCanvas.counters);
    }
}
