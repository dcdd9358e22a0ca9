package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle screen (state 15) and the heroes' skills.
 *
 * The heroes of the party (GameCanvas.heroes) fight up to three enemies (rows of
 * GameCanvas.enemyStats). Everyone acts once a round, the fastest first (speed: heroStats[h][4],
 * enemyStats[e][6]; heroes first on a tie), and who falls leaves the order. On a hero's turn
 * the menu asks 攻击/技能/道具/逃跑, then for the skill or item, then for the target; an enemy
 * attacks a standing hero it picks at random. Fighters are numbered 0..3 for the heroes (their
 * id) and 4 + i for enemy i.
 *
 * The rules:
 * - a hit deals attack - defence, at least 1 (damage). A plain attack uses attack and defence
 *   (heroStats 2 and 3, enemyStats 4 and 5); a skill of kind 0 adds its power to the attack, and
 *   with column 3 set it uses magic attack and magic defence (heroStats 9 and 10, enemyStats 7
 *   and 8) instead.
 * - a skill of kind 1 heals its power plus half the caster's magic attack, up to the maximum HP.
 * - a skill costs its MP (skillStats column 0), paid when it is used; an item works through
 *   canvas.applyItemEffect.
 * - flight is not allowed in a boss battle (specialBattle); else it works when the hero is as fast
 *   as the fastest enemy standing, and when it fails the turn is lost.
 * - victory: the enemies' experience (enemyStats column 0) is shared out evenly among the heroes
 *   standing, their gold (EnemyData.gold) goes to the purse. A hero levels up (canvas.levelUp)
 *   as often as his experience reaches heroExp[h][1], up to levelCap; what is left over is kept
 *   (gainExp).
 * - when the battle ends, won or fled, a fallen hero gets up with 1 HP.
 * - defeat: the revive menu (state 116), which calls refreshParty or resume.
 */
public class Grid {
    static int skillCount;
    /**
     * Indexed by skill id: column 0 is the MP cost, 1 the kind (1 heals heroes), 2 the power, and
     * 3 set to 1 makes it use the magic stats.
     */
    static short[][] skillStats;
    /**
     * 0 the enemies appear, 1 the command menu, 2 the skill list, 6 the item list, 18 the target
     * list, 3 an action's result shows, 4 a message box is up.
     */
    static int subState;
    static final String[] COMMANDS = { "攻击", "技能", "道具", "逃跑" };

    /** The battle's message box: the canvas marks it dismissed when the box closes. */
    static class Dialog {
        boolean dismissed;

        void refresh() {
        }
    }

    GameCanvas canvas;
    Menu menu;
    Dialog dialog = new Dialog();
    boolean specialBattle;
    /**
     * For each hero, the learnt skill ids in the order they were learnt.
     */
    byte[][] skills = new byte[4][64];
    byte[] skillCounts = new byte[4];
    /**
     * The list row each hero last used, so the skill list reopens on it.
     */
    byte[] selectedSkill = new byte[4];
    byte[][] skillLevels;

    /** The enemies the current map's random battles draw from (script "enemies"), or null. */
    int[] mapEnemies;
    int[] enemyIds;
    /**
     * Parallel to enemyIds: fighter 4 + i reads and writes enemyHp[i]. Damage lands here, not in
     * the shared enemyStats rows.
     */
    int[] enemyHp;
    boolean fromScript;
    /** Who has yet to act this round, the fastest first. */
    Vector order = new Vector();
    int actor;
    /** The hero's command: 0 attack, 1 skill, 2 item; choice is the skill or item. */
    int action;
    int choice;
    int[] targets;
    int target;
    int shown;
    long waitUntil;
    /** After the message box: 0 the next turn, 1 the same hero's commands, 2 the battle ends. */
    int next;
    Image digits;
    Image bigDigits;

    public Grid(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * A step on the map has passed the encounter count: on a map with enemies, one or two of them
     * attack.
     */
    void encounter() {
        // Null means this map has no random battles, even when the count is passed.
        if (mapEnemies == null) {
            return;
        }
        // Indexing with random(0, length) below only stays in range if the upper bound is left
        // out.
        int[] ids = new int[Drawer.random(1, 3)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mapEnemies[Drawer.random(0, mapEnemies.length)];
        }
        start(ids, false, false);
    }

    /**
     * Starts a battle against the enemies of these enemy.tbd rows; a boss battle allows no flight,
     * and a script's battle lets its script go on when it ends.
     */
    void start(int[] ids, boolean boss, boolean script) {
        enemyIds = ids;
        enemyHp = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            enemyHp[i] = GameCanvas.enemyStats[ids[i]][2];
        }
        specialBattle = boss;
        fromScript = script;
        digits = GameCanvas.loadImage("number0", 4, null);
        bigDigits = GameCanvas.loadImage("number1", 4, null);
        // Leftover fighters from the last battle would otherwise act. The first nextTurn builds a
        // fresh round.
        order.removeAllElements();
        menu = null;
        GameCanvas.battleActive = true;
        GameCanvas.gameState = 15;
        canvas.playMusic(2);
        subState = 0;
        // subState 0 shares the timer with 3, so half a second passes before the first turn.
        waitUntil = System.currentTimeMillis() + 500;
    }

    void update() {
        switch (subState) {
            case 0:
            case 3:
                if (System.currentTimeMillis() >= waitUntil) {
                    nextTurn();
                }
                break;
            case 4:
                // say() and refreshParty() clear this, so the battle stands still until the canvas
                // marks the box closed.
                if (dialog.dismissed) {
                    if (next == 2) {
                        end();
                    } else if (next == 1) {
                        commands();
                    } else {
                        nextTurn();
                    }
                }
                break;
            default:
                // In the skill, item and target lists, fire steps back to the command menu and
                // spends nothing. The command menu itself has no way back. list() sets menu before
                // any of these states, so menu is never null here.
                if (subState != 1 && GameCanvas.isFirePressed()) {
                    commands();
                } else {
                    menu.update();
                }
                break;
        }
    }

    void nextTurn() {
        if (standing(false).length == 0) {
            victory();
            return;
        }
        if (standing(true).length == 0) {
            // the battle waits for the revive menu's answer
            subState = 4;
            canvas.showReviveMenu();
            return;
        }
        // Fighters leave the order when they fall to a hit. An empty order therefore means the
        // round is over.
        if (order.isEmpty()) {
            newRound();
        }
        actor = ((Integer) order.elementAt(0)).intValue();
        order.removeElementAt(0);
        if (actor < 4) {
            commands();
        } else {
            // This is never empty, because the defeat check above has already run.
            int[] heroes = standing(true);
            int t = heroes[Drawer.random(0, heroes.length)];
            show(t, hit(actor, t, 0, false));
        }
    }

    void newRound() {
        int[] heroes = standing(true);
        int[] enemies = standing(false);
        // Insertion sort by speed, fastest first. With >= a newcomer goes after every equal, and
        // heroes are inserted first. So heroes win ties and keep party order among themselves.
        // Heroes A at speed 5 and B at 7 with an enemy at 5 give B, A, then the enemy.
        for (int i = 0; i < heroes.length + enemies.length; i++) {
            int c = i < heroes.length ? heroes[i] : enemies[i - heroes.length];
            int at = 0;
            while (at < order.size() && stat(((Integer) order.elementAt(at)).intValue(), 4, 6) >= stat(c, 4, 6)) {
                at++;
            }
            order.insertElementAt(new Integer(c), at);
        }
    }

    /** The party's heroes, or the enemies, who still stand. */
    int[] standing(boolean heroes) {
        // Fighter numbers come in party order, with enemies as 4 + i. The array is empty when that
        // whole side is down.
        Vector v = new Vector();
        int n = heroes ? GameCanvas.heroes.size() : enemyIds.length;
        for (int i = 0; i < n; i++) {
            int c = heroes ? ((HeroEntry) GameCanvas.heroes.elementAt(i)).id : 4 + i;
            if (hp(c) > 0) {
                v.addElement(new Integer(c));
            }
        }
        int[] result = new int[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return result;
    }

    int hp(int c) {
        return c < 4 ? GameCanvas.heroStats[c][0] : enemyHp[c - 4];
    }

    int stat(int c, int heroColumn, int enemyColumn) {
        // Heroes and enemies keep the same stat in different columns, so callers name both.
        return c < 4 ? GameCanvas.heroStats[c][heroColumn] : GameCanvas.enemyStats[enemyIds[c - 4]][enemyColumn];
    }

    String name(int c) {
        return c < 4 ? GameCanvas.characterNames[c] : EnemyData.names[enemyIds[c - 4]];
    }

    /** The damage of a hit (the attack counts the skill's power). */
    static int damage(int attack, int defence) {
        // A hit always deals at least 1: attack 10 plus power 5 against defence 20 still deals 1.
        return Math.max(1, attack - defence);
    }

    /** A hit of from on to; who falls leaves the order. Returns the damage. */
    int hit(int from, int to, int power, boolean magic) {
        int d = magic ? damage(stat(from, 9, 7) + power, stat(to, 10, 8)) : damage(stat(from, 2, 4) + power, stat(to, 3, 5));
        if (to < 4) {
            // HP stops at 0, which standing() and the order treat as fallen.
            GameCanvas.heroStats[to][0] = Math.max(0, GameCanvas.heroStats[to][0] - d);
        } else {
            enemyHp[to - 4] = Math.max(0, enemyHp[to - 4] - d);
        }
        if (hp(to) == 0) {
            // removeElement compares with equals, so a new Integer finds the entry. If the fighter
            // has already acted this round, nothing is removed.
            order.removeElement(new Integer(to));
        }
        return d;
    }

    /**
     * Adds experience to a hero; he levels up as often as it reaches what the level needs, up to
     * levelCap, and keeps the rest. Returns the levels gained.
     */
    static int gainExp(GameCanvas canvas, int hero, long exp) {
        // The total is a long so a large gain can't overflow. Example: with 30 of 50 and 80
        // gained, the total is 110. One level leaves 60, which is kept if the next level asks for
        // more.
        long total = GameCanvas.heroExp[hero][0] + exp;
        int levels = 0;
        // At levelCap the loop stops, but experience still piles up in heroExp[hero][0]. The loop
        // only ends if heroExp[hero][1] is above 0 or levelUp raises heroStats[hero][8].
        while (total >= GameCanvas.heroExp[hero][1] && GameCanvas.heroStats[hero][8] < GameCanvas.levelCap) {
            total -= GameCanvas.heroExp[hero][1];
            canvas.levelUp(hero);
            levels++;
        }
        GameCanvas.heroExp[hero][0] = total;
        return levels;
    }

    /** The command menu for the hero whose turn it is. */
    void commands() {
        list(GameCanvas.characterNames[actor], COMMANDS, 1);
    }

    void list(String title, String[] items, int state) {
        // At most four rows show at once; longer lists scroll.
        menu = new Menu(title, items, 4, 150, Math.min(items.length, 4), 1, 100);
        menu.framed = true;
        menu.init();
        subState = state;
    }

    void onMenuItem(int index) {
        switch (subState) {
            case 1:
                if (index == 0) {
                    action = 0;
                    chooseTarget(false);
                } else if (index == 1 && skillCounts[actor] > 0) {
                    String[] names = new String[skillCounts[actor]];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = SkillText.names[skills[actor][i]] + " " + skillStats[skills[actor][i]][0];
                    }
                    list(null, names, 2);
                    // The skill used last comes back under the cursor if the list is still that
                    // long.
                    if (selectedSkill[actor] >= 0 && selectedSkill[actor] < names.length) {
                        menu.selectedIndex = selectedSkill[actor];
                        menu.refresh();
                    }
                } else if (index == 2 && (GameCanvas.itemList = GameCanvas.findSpecialItems()) != null) {
                    String[] names = new String[GameCanvas.itemList.length];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = GameCanvas.itemNames[GameCanvas.itemList[i]] + " ×" + GameCanvas.itemCounts2[GameCanvas.itemList[i]];
                    }
                    list(null, names, 6);
                } else if (index == 3) {
                    flee();
                }
                break;
            case 2:
                choice = skills[actor][index];
                // MP is checked here but only paid in act(), after the target is chosen. Backing
                // out of the target list therefore costs nothing, and too little MP keeps the
                // skill list open.
                if (GameCanvas.heroStats[actor][1] < skillStats[choice][0]) {
                    canvas.game.showMessage("魔法不足", 800, true, false);
                    return;
                }
                action = 1;
                selectedSkill[actor] = (byte) index;
                // Kind 1 heals and aims at heroes; every other kind aims at enemies.
                chooseTarget(skillStats[choice][1] == 1);
                break;
            case 6:
                action = 2;
                choice = GameCanvas.itemList[index];
                chooseTarget(true);
                break;
            case 18:
                act(targets[index]);
                break;
        }
    }

    void chooseTarget(boolean heroes) {
        // Only standing fighters are offered, so a fallen hero can't be healed or given an item.
        // The actor may pick himself.
        targets = standing(heroes);
        String[] names = new String[targets.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = name(targets[i]);
        }
        list(null, names, 18);
    }

    /** The hero whose turn it is does what he chose to the target. */
    void act(int t) {
        int amount = 0;
        int[] hero = GameCanvas.heroStats[actor];
        if (action == 0) {
            amount = hit(actor, t, 0, false);
        } else if (action == 1) {
            // The cost is paid even when a heal restores nothing.
            hero[1] -= skillStats[choice][0];
            if (skillStats[choice][1] == 1) {
                int before = GameCanvas.heroStats[t][0];
                // The heal is power plus half the caster's magic attack, capped at max HP (column
                // 6). With HP 40 of 100, power 30 and magic attack 25: 40 + 30 + 12 = 82, and 42
                // is shown. At full HP, 0 is shown.
                GameCanvas.heroStats[t][0] = Math.min(GameCanvas.heroStats[t][6], before + skillStats[choice][2] + hero[9] / 2);
                amount = GameCanvas.heroStats[t][0] - before;
            } else {
                amount = hit(actor, t, skillStats[choice][2], skillStats[choice][3] == 1);
            }
        } else {
            int before = GameCanvas.heroStats[t][0];
            canvas.applyItemEffect(t, choice);
            // Only the HP change is shown, so an item that touches anything else shows 0.
            amount = GameCanvas.heroStats[t][0] - before;
        }
        show(t, amount);
    }

    void flee() {
        if (specialBattle) {
            // A boss battle refuses at once, and the same hero chooses again without losing the
            // turn.
            say(GameCanvas.retreatMessages[1], 1);
            return;
        }
        int fastest = 0;
        int[] enemies = standing(false);
        for (int i = 0; i < enemies.length; i++) {
            // Fallen enemies don't count, and a tie with the fastest still escapes.
            fastest = Math.max(fastest, stat(enemies[i], 4, 6));
        }
        if (GameCanvas.heroStats[actor][4] >= fastest) {
            // A successful flight ends the battle with no experience or gold.
            end();
        } else {
            say(GameCanvas.retreatMessages[0], 0);
        }
    }

    /** The number over the target for a moment. */
    void show(int t, int amount) {
        target = t;
        shown = amount;
        subState = 3;
        waitUntil = System.currentTimeMillis() + 500;
    }

    void say(String text, int then) {
        next = then;
        subState = 4;
        dialog.dismissed = false;
        canvas.game.showMessage(text, 0, true, false);
    }

    void victory() {
        int exp = 0;
        int gold = 0;
        for (int i = 0; i < enemyIds.length; i++) {
            // Every enemy counts, since all of them have fallen by now.
            exp += GameCanvas.enemyStats[enemyIds[i]][0];
            gold += EnemyData.gold[enemyIds[i]];
        }
        say("战斗胜利！\n获得经验 " + exp + "\n获得金钱 " + gold, 2);
        canvas.game.addGold(gold, false);
        int[] heroes = standing(true);
        for (int i = 0; i < heroes.length; i++) {
            // the messages wait for the map; each hero's level comes before the skills he learnt
            int at = canvas.game.messages.size();
            // Integer division drops the remainder: 100 experience for three heroes gives 33 each.
            // Fallen heroes get nothing.
            if (gainExp(canvas, heroes[i], exp / heroes.length) > 0) {
                canvas.game.messages.insertElementAt(name(heroes[i]) + "升到了" + GameCanvas.heroStats[heroes[i]][8] + "级！", at);
            }
        }
    }

    /** Back to the map; a script's battle lets its script go on. */
    void end() {
        for (int i = 0; i < GameCanvas.heroes.size(); i++) {
            int h = ((HeroEntry) GameCanvas.heroes.elementAt(i)).id;
            // This runs after a battle that was won or fled, so no hero reaches the map at 0 HP.
            if (GameCanvas.heroStats[h][0] <= 0) {
                GameCanvas.heroStats[h][0] = 1;
            }
        }
        GameCanvas.battleActive = false;
        subState = 0;
        menu = null;
        GameCanvas.gameState = 18;
        canvas.playMusic(1);
        if (fromScript) {
            canvas.game.setMode(3);
        }
    }

    /** 即时复活 in the revive menu has restored the party: the battle goes on with a new round. */
    void refreshParty() {
        canvas.recoverMenu = null;
        GameCanvas.gameState = 15;
        // The order may still hold fighters from before the party fell. Once it is cleared, the
        // next turn builds a round from the restored party.
        order.removeAllElements();
        next = 0;
        subState = 4;
        // With next at 0, nextTurn runs once the canvas marks the message box dismissed.
        dialog.dismissed = false;
    }

    /** The other choice of the revive menu (退出游戏): the game ends and the title comes back. */
    void resume() {
        GameCanvas.battleActive = false;
        subState = 0;
        menu = null;
        canvas.returnToTitle();
    }

    /**
     * Teaches a hero a skill: it goes after those he knows. With show, a message says so.
     */
    void learnSkill(int hero, byte id, boolean show) {
        // A skill learnt twice is ignored, so it can't take two slots.
        if (canvas.skillLearned[hero][id]) {
            return;
        }
        int n = learnt(hero);
        skills[hero][n] = id;
        canvas.skillLearned[hero][id] = true;
        skillCounts[hero] = (byte) (n + 1);
        if (show) {
            canvas.game.showMessage(GameCanvas.characterNames[hero] + "学会了" + SkillText.names[id], 0, true, false);
        }
    }

    /** How many skills the hero has learnt: they fill skills[hero] from its start. */
    int learnt(int hero) {
        int n = 0;
        // Free slots must hold a negative id; the count also stops at skillCount.
        while (n < skillCount && skills[hero][n] >= 0) {
            n++;
        }
        return n;
    }

    void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x202838);
        g.fillRect(0, 0, 240, 320);
        g.setFont(GameCanvas.smallFont);
        for (int i = 0; i < enemyIds.length; i++) {
            if (enemyHp[i] <= 0) {
                continue;
            }
            // The boxes sit at 16, 92 and 168 px and are 48 wide, so three enemies fit on the 240
            // px screen.
            int x = 16 + i * 76;
            // targets is only read in state 18, where chooseTarget has filled it.
            boolean aimed = subState == 18 && targets[menu.selectedIndex] == 4 + i;
            g.setColor(aimed ? GameCanvas.colorYellow : 0x884433);
            g.fillRect(x, 40, 48, 48);
            Drawer.drawText(g, EnemyData.names[enemyIds[i]], x, 92, GameCanvas.textColor, GameCanvas.shadowColor);
            GameCanvas.drawNumber(g, digits, enemyHp[i], x, 110, 0);
            g.setClip(0, 0, 240, 320);
        }
        for (int i = 0; i < GameCanvas.heroes.size(); i++) {
            int h = ((HeroEntry) GameCanvas.heroes.elementAt(i)).id;
            int y = 150 + i * 22;
            // The acting hero is lit except while a result shows. In the target list the aimed
            // hero is lit too.
            boolean lit = h == actor && subState != 3 || subState == 18 && targets[menu.selectedIndex] == h;
            Drawer.drawText(g, GameCanvas.characterNames[h], 112, y, lit ? GameCanvas.colorYellow : GameCanvas.textColor, GameCanvas.shadowColor);
            GameCanvas.drawNumber(g, digits, GameCanvas.heroStats[h][0], 160, y + 4, 0);
            GameCanvas.drawNumber(g, digits, GameCanvas.heroStats[h][1], 205, y + 4, 0);
            g.setClip(0, 0, 240, 320);
        }
        if (subState == 3) {
            // The number sits above the enemy's box, or ten pixels above the hero's row: enemy 1
            // gets x 102, y 24.
            int x = target < 4 ? 150 : 26 + (target - 4) * 76;
            int y = target < 4 ? 140 + 22 * indexOfHero(target) : 24;
            GameCanvas.drawNumberLarge(g, bigDigits, shown, x, y, 0);
            g.setClip(0, 0, 240, 320);
        }
        // menu outlives its choice but is only drawn in the menu states.
        if (menu != null && (subState == 1 || subState == 2 || subState == 6 || subState == 18)) {
            menu.draw(g);
        }
    }

    int indexOfHero(int h) {
        for (int i = 0; i < GameCanvas.heroes.size(); i++) {
            if (((HeroEntry) GameCanvas.heroes.elementAt(i)).id == h) {
                return i;
            }
        }
        // An id not in the party falls back to row 0.
        return 0;
    }
}
