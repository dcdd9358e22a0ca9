package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The skills tab (four a page, with descriptions) and the missions tab (main and side). */
public class SkillMissionTabsTest extends Harness {
    static void closeMessages() throws InterruptedException {
        // Press OK through each message (state 11) that the script raises until the map has
        // control again (state 18, mode 5).
        while (GameCanvas.gameState != 18 || Game.mode != 5) {
            if (GameCanvas.gameState == 11) {
                press(OK);
            } else {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void listsSkillsFourAPageAndMissionsWithTheirTexts() throws Exception {
        newGame();
        press(SOFT_RIGHT);
        waitState(7);
        // Two steps left from where the menu starts is the missions tab, which is empty on a new
        // game.
        press(LEFT, 2);
        press(OK);
        assertEquals("没有任务", canvas.blankMenuA.items[0]);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        waitState(18);

        // hero 0 knows 挖掘 (25) from the start; four more make a second page
        canvas.game.runScript("skill 0 0\nskill 0 1\nskill 0 3\nskill 0 6\nmission 0 2\nmission 1 1\nside 1 1");
        closeMessages();
        Grid grid = canvas.battleScreen;
        // 挖掘 plus the four skills learnt makes 5, one more than a page holds.
        assertEquals(5, grid.skillCounts[0]);

        press(SOFT_RIGHT);
        waitState(7);
        // Two steps right from the start is the skills tab.
        press(RIGHT, 2);
        press(OK);
        assertEquals(0, canvas.pageIndex);
        assertEquals(SkillText.descriptions[grid.skills[0][0]], canvas.infoBox.text);
        // Four presses down from the first skill reach index 4, the first entry on page 1.
        press(DOWN, 4);
        assertEquals(1, canvas.pageIndex);
        assertEquals(4, canvas.selectedSkill);
        assertEquals(SkillText.descriptions[grid.skills[0][4]], canvas.infoBox.text);
        press(SOFT_RIGHT);

        // missions: main ones started or finished, then with right the side ones
        press(RIGHT, 2);
        press(OK);
        // Two main missions have been started or finished (0 and 1), so two entries are listed.
        assertEquals(2, canvas.blankMenuA.items.length);
        assertEquals("圣灵宝石", canvas.blankMenuA.items[0]);
        assertEquals("打败树林里的山贼头目。", canvas.infoBox.text);
        // Right switches the list to the side missions.
        press(RIGHT);
        assertEquals(1, canvas.blankMenuA.items.length);
        assertEquals("草药", canvas.blankMenuA.items[0]);
        assertEquals("给村长带一株草药。", canvas.infoBox.text);
    }
}
