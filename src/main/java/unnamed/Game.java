package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The script runner. A script is UTF-8 text, one command a line, its words split by spaces (the
 * last word of a text command takes the rest of the line). Scripts are resources named by a path
 * ("/start.s"); a person's or an area's script is such a path too. See the README for the
 * commands. mode: 3 runs the script, 4 while a map loads, 5 lets the hero walk, 0 waits for the
 * canvas (a dialog, a message, a transition...), which sets 3 again when it is done.
 */
public class Game {
    static int mode;
    static Vector entities = new Vector();
    static Vector pendingEvents = new Vector();
    /**
     * Room for 64 variables. Their indexes come from the order in vars.txt, then from the first
     * use of each new name.
     */
    static int[] vars = new int[64];
    static int varCount;
    static Hashtable varIds = new Hashtable();
    static String currentMap;
    static boolean hidden;
    static int progress;
    static int progressMax = 20;
    static int sceneState;

    GameCanvas canvas;
    Vector messages = new Vector();
    String caption = " ";
    boolean continuing;
    int scriptPos;
    String scriptText = " ";
    String scriptName;
    boolean firstMap;
    Hashtable areas = new Hashtable();

    static {
        // The story's variables, in a fixed order, so that a save finds each at its index.
        String[] names = split(read("/vars.txt"), '\n');
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0) {
                // Blank lines take no index, so the indexes stay the same when blank lines are
                // added.
                varIds.put(names[i], new Integer(varCount++));
            }
        }
    }

    public Game(GameCanvas canvas) {
        this.canvas = canvas;
    }

    static void setVar(String name, int value) {
        Integer id = (Integer) varIds.get(name);
        if (id == null) {
            // A name not listed in vars.txt gets the next free index when it is first set.
            id = new Integer(varCount++);
            varIds.put(name, id);
        }
        vars[id.intValue()] = value;
    }

    static int getVar(String name) {
        Integer id = (Integer) varIds.get(name);
        // Reading a name that was never set gives 0 and creates no index.
        return id == null ? 0 : vars[id.intValue()];
    }

    void setMode(int m) {
        mode = m;
    }

    /**
     * Drops any script and its queue, and sets the mode.
     */
    void reset(int m) {
        mode = m;
        scriptText = " ";
        scriptPos = 0;
        pendingEvents.removeAllElements();
        messages.removeAllElements();
    }

    /**
     * A new session: variables back to 0, no areas, no script.
     */
    void resetState() {
        for (int i = 0; i < vars.length; i++) {
            vars[i] = 0;
        }
        areas.clear();
        // The current mode is kept.
        reset(mode);
        caption = " ";
    }

    /**
     * Takes the script at path as the one to run when begin() is called.
     */
    void load(String path) {
        scriptName = path;
        scriptText = read(path);
        scriptPos = 0;
    }

    /**
     * Starts the loaded script behind the loading screen, with a tip to read meanwhile.
     */
    void begin() {
        mode = 3;
        progress = 0;
        firstMap = true;
        GameCanvas.createTipBox();
    }

    void loadScript(String path) {
        runScript(path);
    }

    /**
     * Runs a script given by its path or as text; while another script runs, it waits its turn.
     */
    void runScript(String script) {
        if (mode != 5) {
            // While a script runs or the screen waits, the new script is queued; finish() starts
            // it later.
            pendingEvents.addElement(script);
            return;
        }
        // A leading "/" marks a resource path; any other string is the script's text itself.
        if (script.startsWith("/")) {
            scriptName = script;
            script = read(script);
        }
        scriptText = script;
        scriptPos = 0;
        mode = 3;
    }

    String scriptAt(int col, int row) {
        return (String) areas.get(col + "," + row);
    }

    Actor findActor(String name) {
        for (int i = 0; i < GameCanvas.actors.size(); i++) {
            Actor a = (Actor) GameCanvas.actors.elementAt(i);
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    void showMessage(String text) {
        showMessage(text, 0, true, false);
    }

    /**
     * The message box (state 11). With a time in ms it closes by itself, with 0 on a key; back
     * makes the state before it come back then. A message while one shows waits for it.
     */
    void showMessage(String text, int time, boolean back, boolean hide) {
        if (GameCanvas.gameState == 11) {
            messages.addElement(text);
            return;
        }
        GameCanvas.messageLines = GameCanvas.wrapText(text, 180);
        Menu box = new Menu(null, GameCanvas.messageLines, 0, 0, GameCanvas.messageLines.length, 1, 200);
        box.active = false;
        box.popup = true;
        box.blink = time <= 0;
        box.hidden = hide;
        box.prepare();
        box.layout();
        canvas.messageBox = box;
        canvas.closeTime = time;
        canvas.elapsedTime = 0;
        if (back) {
            GameCanvas.curState = GameCanvas.gameState;
        }
        GameCanvas.gameState = 11;
    }

    void addGold(int n, boolean show) {
        canvas.gold += n;
        if (show) {
            showMessage((n < 0 ? "失去金钱 " : "获得金钱 ") + Math.abs(n), 0, true, false);
        }
    }

    void addItem(byte item, int n, boolean show) {
        GameCanvas.itemCounts2[item] += n;
        if (show) {
            showMessage("获得 " + GameCanvas.itemNames[item] + " ×" + n, 0, true, false);
        }
    }

    void update() {
        if (GameCanvas.gameState == 2) {
            // The loading screen (state 2) lasts progressMax updates (20) before the map state 18.
            if (++progress < progressMax) {
                return;
            }
            GameCanvas.gameState = 18;
        }
        // Messages queued while a box was open are shown one at a time, only once the game is back
        // in state 18.
        if (GameCanvas.gameState == 18 && messages.size() > 0) {
            String text = (String) messages.elementAt(0);
            messages.removeElementAt(0);
            showMessage(text);
            return;
        }
        while (mode == 3) {
            if (scriptPos >= scriptText.length()) {
                finish();
                return;
            }
            int end = scriptText.indexOf('\n', scriptPos);
            if (end < 0) {
                end = scriptText.length();
            }
            String line = scriptText.substring(scriptPos, end).trim();
            // The check comes before scriptPos moves on, so this line runs once the canvas sets
            // mode 3 again.
            if (canvas.mapTransition && !instant(line)) {
                // the map transition plays first
                mode = 0;
                return;
            }
            // After the last line scriptPos passes the end of the text, and the next pass calls
            // finish().
            scriptPos = end + 1;
            if (line.length() > 0 && !line.startsWith("#")) {
                run(line);
            }
            // A command that left state 18 (a dialog, a screen) makes the runner wait. Commands
            // that keep state 18 run on in the same update.
            if (mode == 3 && GameCanvas.gameState != 18) {
                mode = 0;
            }
        }
    }

    // commands that change no screen, so they may run while the map transition plays
    static boolean instant(String line) {
        String[] w = split(line, ' ');
        // Splitting on spaces drops empty parts, so a blank line has no words.
        if (w.length == 0) {
            return true;
        }
        String c = w[0];
        return c.equals("map") || c.equals("hero") || c.equals("npc") || c.equals("area") || c.equals("set")
                || c.equals("add") || c.equals("if") || c.equals("goto") || c.equals("label") || c.equals("remove")
                || c.equals("enemies") || c.startsWith("#");
    }

    /**
     * The script has ended: the next one waiting runs, or the hero walks again (after the map
     * transition, if one plays), and an event he touched is over.
     */
    void finish() {
        scriptText = " ";
        scriptPos = 0;
        canvas.inEvent = false;
        if (pendingEvents.size() > 0) {
            String next = (String) pendingEvents.elementAt(0);
            pendingEvents.removeElementAt(0);
            // mode 5 is set first, so runScript runs the queued script instead of queuing it
            // again.
            mode = 5;
            runScript(next);
            return;
        }
        // During a map transition the hero only walks once the canvas has finished it.
        mode = canvas.mapTransition ? 0 : 5;
    }

    /**
     * The script ends where a screen takes over that does not hand it back (a choice, the shop):
     * the hero may walk once that screen is left.
     */
    void stop() {
        scriptText = " ";
        scriptPos = 0;
        canvas.inEvent = false;
        mode = 5;
    }

    void run(String line) {
        String[] w = split(line, ' ');
        String c = w[0];
        if (c.equals("map")) {
            currentMap = scriptName;
            areas.clear();
            // The first map after begin() appears without a transition.
            if (!firstMap) {
                canvas.mapTransition = true;
            }
            firstMap = false;
            canvas.enterMap(w[1]);
            canvas.battleScreen.mapEnemies = null;
            canvas.message = rest(line, 2);
            // The map's caption starts one text width to the left of 0.
            GameCanvas.fadeOffset = -GameCanvas.smallFont.stringWidth(canvas.message);
            GameCanvas.fadeTimer = 0;
        } else if (c.equals("hero")) {
            Actor hero = GameCanvas.player;
            // A go command with a position overrides the script's hero position once.
            if (continuing) {
                continuing = false;
                hero.posX = canvas.resumeX;
                hero.posY = canvas.resumeY;
                hero.setDirection(canvas.resumeFacing);
            } else {
                hero.posX = Integer.parseInt(w[1]);
                hero.posY = Integer.parseInt(w[2]);
                hero.setDirection(Integer.parseInt(w[3]));
            }
            hero.onMapEnter();
            canvas.centerCamera();
        } else if (c.equals("npc")) {
            Actor a = new Actor(Integer.parseInt(w[1]));
            a.posX = Integer.parseInt(w[2]);
            a.posY = Integer.parseInt(w[3]);
            a.setDirection(Integer.parseInt(w[4]));
            // The state word of the command replaces the variant column read from /npc.tbd.
            a.state = Integer.parseInt(w[5]);
            a.actionInterval = Integer.parseInt(w[6]);
            if (w.length > 7) {
                a.script = w[7];
            }
            a.onMapEnter();
            GameCanvas.actors.addElement(a);
        } else if (c.equals("area")) {
            areas.put(w[1] + "," + w[2], w[3]);
        } else if (c.equals("remove")) {
            // A name that matches no person removes nothing.
            GameCanvas.actors.removeElement(findActor(w[1]));
        } else if (c.equals("say")) {
            // the dialog box is drawn with the menu's frame, whose images leaving the menu drops
            if (GameCanvas.menuBorderImage == null) {
                GameCanvas.menuBorderImage = GameCanvas.loadImage("menuBorder", 4, null);
                GameCanvas.menuBgImage = GameCanvas.loadImage("menuBg", 4, null);
            }
            GameCanvas.dialogLines = GameCanvas.wrapText(lineBreaks(rest(line, 2)), 216);
            canvas.speakerName = w[1];
            canvas.dialogLine = 0;
            canvas.textPhase = 0;
            canvas.typedChars = 0;
            canvas.pageComplete = false;
            GameCanvas.gameState = 10;
        } else if (c.equals("msg")) {
            showMessage(lineBreaks(rest(line, 2)), Integer.parseInt(w[1]), true, false);
        } else if (c.equals("choice")) {
            canvas.menuItems = split(rest(line, 1), '|');
            // The rest of the script after the choice line is kept in pendingText.
            canvas.pendingText = scriptText.substring(Math.min(scriptPos, scriptText.length()));
            canvas.showItemMenu();
            stop();
        } else if (c.equals("shop")) {
            // shop <item ids...>: leaving the shop goes back to the map, so the script ends here
            canvas.assets.goods = numbers(w);
            canvas.assets.rebuild();
            GameCanvas.gameState = 109;
            stop();
        } else if (c.equals("set")) {
            setVar(w[1], Integer.parseInt(w[2]));
        } else if (c.equals("add")) {
            setVar(w[1], getVar(w[1]) + Integer.parseInt(w[2]));
        } else if (c.equals("if")) {
            if (compare(getVar(w[1]), w[2], Integer.parseInt(w[3]))) {
                // jump lands on the label line itself, which runs as a no-op.
                jump(w[4]);
            }
        } else if (c.equals("goto")) {
            jump(w[1]);
        } else if (c.equals("label")) {
            // a place to jump to
        } else if (c.equals("end")) {
            // The next pass sees the end of the text and calls finish().
            scriptPos = scriptText.length();
        } else if (c.equals("go")) {
            if (w.length > 4) {
                canvas.resumeX = Integer.parseInt(w[2]);
                canvas.resumeY = Integer.parseInt(w[3]);
                canvas.resumeFacing = (byte) Integer.parseInt(w[4]);
                continuing = true;
            }
            // load resets scriptPos, so the new script runs on from its first line in this same
            // loop.
            load(w[1]);
        } else if (c.equals("gold")) {
            addGold(Integer.parseInt(w[1]), true);
        } else if (c.equals("item")) {
            addItem((byte) Integer.parseInt(w[1]), Integer.parseInt(w[2]), true);
        } else if (c.equals("join")) {
            HeroEntry entry = new HeroEntry();
            entry.id = Integer.parseInt(w[1]);
            GameCanvas.heroes.addElement(entry);
            // The same entry object is added to both vectors.
            GameCanvas.equipment.addElement(entry);
            showMessage(GameCanvas.characterNames[entry.id] + "加入了队伍", 0, true, false);
        } else if (c.equals("skill")) {
            canvas.battleScreen.learnSkill(Integer.parseInt(w[1]), (byte) Integer.parseInt(w[2]), true);
        } else if (c.equals("mission")) {
            int i = Integer.parseInt(w[1]);
            GameCanvas.flags[i] = Integer.parseInt(w[2]);
            showMessage((GameCanvas.flags[i] == 1 ? "接受任务：" : "完成任务：") + GameCanvas.missionTitles[i], 0, true, false);
        } else if (c.equals("enemies")) {
            canvas.battleScreen.mapEnemies = numbers(w);
        } else if (c.equals("battle") || c.equals("boss")) {
            canvas.battleScreen.start(numbers(w), c.equals("boss"), true);
        } else if (c.equals("side")) {
            int i = Integer.parseInt(w[1]);
            GameCanvas.counters[i] = Integer.parseInt(w[2]);
            showMessage((GameCanvas.counters[i] == 1 ? "接受任务：" : "完成任务：") + GameCanvas.mission2Titles[i], 0, true, false);
        } else if (c.equals("scroll")) {
            canvas.scrollDeltaX = Integer.parseInt(w[1]);
            canvas.scrollDeltaY = Integer.parseInt(w[2]);
            canvas.scrollSpeed = Integer.parseInt(w[3]);
            GameCanvas.gameState = 23;
        } else if (c.equals("shake")) {
            canvas.tileMap.shakeTime = Integer.parseInt(w[1]);
            canvas.shakeActive = true;
        } else if (c.equals("flash")) {
            canvas.flashTimer = Integer.parseInt(w[1]);
            canvas.flashActive = true;
        } else if (c.equals("screen")) {
            // without text the screen only fades to dark (stage 0); with text it shows it (stage 5)
            canvas.closeTime = Integer.parseInt(w[1]);
            canvas.elapsedTime = 0;
            GameCanvas.stage = w.length > 2 ? 5 : 0;
            GameCanvas.introFade = 30;
            GameCanvas.introTimer = 0;
            GameCanvas.scrollBox = new Popup(lineBreaks(rest(line, 2)), 200, 180, GameCanvas.smallFont.getHeight(), 1, GameCanvas.smallFont);
            GameCanvas.curState = 18;
            GameCanvas.gameState = 24;
        } else if (c.equals("credits")) {
            GameCanvas.creditsLines = GameCanvas.wrapText(lineBreaks(rest(line, 1)), 210);
            canvas.charIndex = 0;
            canvas.height = 0;
            canvas.tick = 0;
            GameCanvas.curState = 18;
            GameCanvas.gameState = 25;
        } else if (c.equals("walk")) {
            Actor a = findActor(w[1]);
            a.scriptDirection = Integer.parseInt(w[2]);
            // The value stored is one less than the count written in the script.
            a.scriptLength = Integer.parseInt(w[3]) - 1;
            a.scriptStep = 0;
            // The fourth word is either "loop" or "wait", never both.
            a.loopScript = w.length > 4 && w[4].equals("loop");
            a.scripted = true;
            canvas.awaitedWalker = null;
            if (w.length > 4 && w[4].equals("wait")) {
                // The runner waits in mode 0 while awaitedWalker names the walker.
                canvas.awaitedWalker = a.name;
                mode = 0;
            }
        } else if (c.equals("anim")) {
            Actor a = findActor(w[1]);
            a.animation = (byte) Integer.parseInt(w[2]);
            a.frame = 0;
            a.frameTimer = 0;
            a.animationRepeats = Integer.parseInt(w[3]);
            // After the repeats the person rests in the walk animation of the way it faces.
            a.restAnimation = a.facing;
            a.playingAnimation = true;
            GameCanvas.awaitedAnimator = null;
            // Any fourth word makes the runner wait for the animation.
            if (w.length > 4) {
                GameCanvas.awaitedAnimator = a.name;
                mode = 0;
            }
        } else {
            System.out.println("unknown script command: " + line);
        }
    }

    // the numbers after the command word
    static int[] numbers(String[] w) {
        // Every word after the command must be a number, or parseInt throws NumberFormatException.
        int[] n = new int[w.length - 1];
        for (int i = 1; i < w.length; i++) {
            n[i - 1] = Integer.parseInt(w[i]);
        }
        return n;
    }

    void jump(String label) {
        String text = "\n" + scriptText + "\n";
        int at = text.indexOf("\nlabel " + label);
        // "label ab" is no place for "goto a"
        while (at >= 0 && text.charAt(at + 7 + label.length()) > ' ') {
            // "\nlabel " is 7 characters long, and the trailing "\n" keeps at + 7 + label.length()
            // inside text.
            at = text.indexOf("\nlabel " + label, at + 1);
        }
        // An unknown label is ignored and the next line runs.
        if (at >= 0) {
            scriptPos = at;
        }
    }

    static boolean compare(int a, String op, int b) {
        if (op.equals("==")) {
            return a == b;
        } else if (op.equals("!=")) {
            return a != b;
        } else if (op.equals("<")) {
            return a < b;
        } else if (op.equals(">")) {
            return a > b;
        } else if (op.equals("<=")) {
            return a <= b;
        }
        // Any other operator word is taken as >=.
        return a >= b;
    }

    // "\n" written in a script's text is a line break
    static String lineBreaks(String text) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // A backslash as the last character is kept as it is.
            if (text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                b.append('\n');
                i++;
            } else {
                b.append(text.charAt(i));
            }
        }
        return b.toString();
    }

    /**
     * The line from its n-th word on.
     */
    static String rest(String line, int n) {
        int pos = 0;
        for (int i = 0; i < n; i++) {
            // Each pass skips spaces and then one word. Example: rest("msg 2000 hi there", 2)
            // gives "hi there".
            while (pos < line.length() && line.charAt(pos) == ' ') {
                pos++;
            }
            while (pos < line.length() && line.charAt(pos) != ' ') {
                pos++;
            }
        }
        return line.substring(pos).trim();
    }

    static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                String part = text.substring(start, i).trim();
                // Splitting on spaces drops empty parts; other separators keep them, so "a||b"
                // split on '|' gives "a", "" and "b".
                if (part.length() > 0 || separator != ' ') {
                    parts.addElement(part);
                }
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    static String read(String path) {
        try {
            return new String(Drawer.readAll(path), "UTF-8");
        } catch (Exception e) {
            Drawer.logError(e);
            // A missing file reads as one space: a script with no commands.
            return " ";
        }
    }
}
