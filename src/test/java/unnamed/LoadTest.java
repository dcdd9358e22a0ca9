/*
 * Saves into the first slot mid-game, then changes the game and returns to the title. It loads
 * that slot and checks that everything comes back as saved: the map, position and facing, the
 * party, a hero stat, gold, an item count, a variable and a flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Loading a save from the title's main menu. */
public class LoadTest extends Harness {
    @Test
    public void loadsASaveFromTheMainMenu() throws Exception {
        newGame();
        // Adds hero 1, sets the variable chief to 1 and sets flag 0 to 1. The messages the script
        // shows are closed with OK.
        canvas.game.runScript("join 1\nset chief 1\nmission 0 1");
        waitState(11);
        press(OK);
        waitState(11);
        press(OK);
        waitState(18);
        // A short walk makes the saved position differ from the start.
        hold(LEFT, 300);
        GameCanvas.itemCounts2[25] = 2;
        GameCanvas.heroStats[1][2] = 30;
        int x = GameCanvas.player.posX, y = GameCanvas.player.posY, facing = GameCanvas.player.facing;
        SaveTest.openSlots();
        press(OK);
        SaveTest.saved();

        // play on, then leave for the title: tab 5, entry 5 "回主菜单"
        hold(DOWN, 300);
        // These changes come after the save, so the load must undo them.
        canvas.gold = 0;
        GameCanvas.itemCounts2[25] = 0;
        press(SOFT_RIGHT);
        waitState(7);
        press(LEFT);
        press(OK);
        // Up from the first entry wraps to the last one, 回主菜单.
        press(UP);
        press(OK);
        waitState(39);
        press(OK);
        waitState(1);

        press(RIGHT);
        press(OK);
        waitState(5);
        // The first OK picks slot one and the second confirms the load.
        press(OK);
        press(OK);
        walkAgain();
        assertEquals("/m1.s", Game.currentMap);
        assertEquals(x, GameCanvas.player.posX);
        assertEquals(y, GameCanvas.player.posY);
        assertEquals(facing, GameCanvas.player.facing);
        assertEquals(2, GameCanvas.heroes.size());
        assertEquals(1, ((HeroEntry) GameCanvas.heroes.elementAt(1)).id);
        assertEquals(30, GameCanvas.heroStats[1][2]);
        // 5500 is a new game's gold, so the zero set above was replaced by the saved amount.
        assertEquals(5500, canvas.gold);
        assertEquals(2, GameCanvas.itemCounts2[25]);
        assertEquals(1, Game.getVar("chief"));
        assertEquals(1, GameCanvas.flags[0]);
    }
}
