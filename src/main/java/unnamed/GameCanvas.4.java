package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
	public static int frameCounter;
	public static boolean bufferReady;
	public Image bufferImage = null;
	public Image backImage = null;
	int animFrame = 200;
	boolean active = false;
	short[] itemCounts;
	boolean alive = false;
	public static byte gameState = -1;
	static boolean flashing = false;
	static boolean debugMode = false;
	static boolean skipIntro = false;
	Image hudImage = null;
	static final int fontHeight2 = smallFont.getHeight();
	static int frameCount;
	static int barLength = 50;
	int lineGap;
	int charIndex;
	int coinCount;
	String playerName2;
	String message;
	static boolean musicOn = true;
	int cameraX;
	int cameraY;
	int cellCount;
	static int tickCount;
	TileMap tileMap;
	static Actor player;
	static Vector actors = new Vector();
	static int cameraX2;
	static int cameraY2;
	String mapName;
	static boolean inputLocked;
	int lastX;
	int lastY;
	int playerWidth;
	int playerHeight;
	byte direction;
	int saveX;
	int saveY;
	static int[][] heroStats = new int[4][11];
	static long[][] heroExp = new long[4][2];
	boolean[][] skillLearned;
	int gold;
	static byte[][] equipIds = new byte[4][6];
	static int[] itemCounts2;
	static int[] itemCounts3;
	static byte[] itemIndex;
	static int[] availableKeys;
	int pendingItem;
	Image[] icons;
	boolean isMoving;
	static int battleLevel = 0;
	QGame game;
	Grid battleScreen;
	boolean encounterEnabled;
	boolean encounterOn;
	int retryCount;
	static boolean keyHeld = false;
	int elapsedTicks;
	static Vector heroes = new Vector();
	static Vector equipment = new Vector();
	static boolean loaded = false;
	public static int[] flags;
	public static int[] counters;
	public static boolean autoFight = false;
	public static boolean canMove = true;
	public static boolean menuOpen2 = false;
	int loadFlag;
	int fontHeight;

	/**
	 * Resets the session and then either builds a new game or loads save slot saveNum. QGame begin
	 * and the "key" and "isST" vars are set in both paths, after the state is in place.
	 */
	void startGame(boolean fromSave, int saveNum) {
		autoFight = false;
		loaded = false;
		gameState = 2;
		tickCount = 0;
		this.game.continuing = fromSave;
		heroes.removeAllElements();
		equipment.removeAllElements();
		cameraY2 = 0;
		cameraX2 = 0;
		int keyCount = 0;

		// Collects the items 33..47 whose stat 4 is 0. itemIndex must have room for all 15. If
		// none match, availableKeys keeps its previous array.
		for (int item = 33; item <= 47; ++item) {
			if (getItemStat(item, 4) == 0) {
				itemIndex[keyCount] = (byte) item;
				++keyCount;
			}
		}

		if (keyCount > 0) {
			availableKeys = new int[keyCount];

			for (int i = 0; i < keyCount; ++i) {
				availableKeys[i] = itemIndex[i];
			}
		}

		this.game.resetState();
		if (!fromSave) {
			player = new Actor(0);
			player.action = 0;
			HeroEntry entry = new HeroEntry();
			entry.id = 0;
			heroes.addElement(entry);
			equipment.addElement(entry);
			this.encounterEnabled = false;
			this.encounterOn = false;
			battleLevel = 1;

			int hero;
			for (hero = 0; hero < 4; ++hero) {
				// The current values in 0 and 1 start equal to their maximums in 6 and 7. Index 8
				// is the level and starts at 1.
				heroStats[hero][6] = heroStats[hero][0] = getTableValue(hero, 2);
				heroStats[hero][7] = heroStats[hero][1] = getTableValue(hero, 3);
				heroStats[hero][2] = getTableValue(hero, 4);
				heroStats[hero][3] = getTableValue(hero, 5);
				heroStats[hero][4] = getTableValue(hero, 6);
				heroStats[hero][9] = getTableValue(hero, 7);
				heroStats[hero][10] = getTableValue(hero, 8);
				heroStats[hero][8] = 1;
				heroStats[hero][5] = 0;
			}

			for (hero = 0; hero < heroExp.length; ++hero) {
				heroExp[hero][0] = 0L;
				// Index 1 is the experience needed for the next level, and index 0 is the
				// experience gained so far.
				heroExp[hero][1] = 1L;
			}

			for (hero = 0; hero < 4; ++hero) {
				for (int skill = 0; skill < Grid.skillCount; ++skill) {
					this.battleScreen.skills[hero][skill] = -1;
				}

				this.battleScreen.selectedSkill[hero] = -1;
			}

			for (hero = 0; hero < 4; ++hero) {
				for (int slot = 0; slot < 6; ++slot) {
					equipIds[hero][slot] = -1;
				}
			}

			for (hero = 0; hero < 4; ++hero) {
				for (int skill = 0; skill < Grid.skillCount; ++skill) {
					this.skillLearned[hero][skill] = false;
				}
			}

			for (hero = 0; hero < flags.length; ++hero) {
				flags[hero] = 0;
			}

			for (hero = 0; hero < counters.length; ++hero) {
				counters[hero] = 0;
			}

			this.gold = 5500;
			itemCounts2 = null;
			itemCounts3 = null;
			// A new game starts with zero counts sized to cellCount. This sizing also fixes how
			// many item ints a later save writes.
			itemCounts2 = new int[this.cellCount];
			itemCounts3 = new int[this.cellCount];
			this.battleScreen.learnSkill(0, (byte) 25, false);
			this.game.load("/start.s");
		} else {
			this.loadGame(saveNum);
		}

		this.game.begin();
		QGame.setVar("key", 2);
		QGame.setVar("isST", this.loadFlag);
		if (this.loadFlag > 0) {
			System.out.println("读档");
			musicOn = false;
		}

	}

	/**
	 * Restores a save written by saveGame into the current state. An empty store only sets
	 * QGame.state to 3 and returns. Any read or storage exception is swallowed, which can leave
	 * the state partly loaded.
	 */
	void loadGame(int slot) {
		try {
			RecordStore store = RecordStore.openRecordStore("huanjing" + slot, true);
			if (store.getNumRecords() <= 0) {
				QGame.state = 3;
				store.closeRecordStore();
				return;
			}

			QGame.state = 5;
			QGame.events.removeAllElements();
			Painter.reset();
			this.game.caption = " ";
			this.refreshScreen();
			byte[] record = store.getRecord(1);
			ByteArrayInputStream input = new ByteArrayInputStream(record);
			DataInputStream reader = new DataInputStream(input);
			this.playerName2 = reader.readUTF();
			this.message = this.playerName2;

			// record layout mirrors saveGame
			int heroCount = reader.readInt();
			for (int i = 0; i < heroCount; ++i) {
				HeroEntry entry = new HeroEntry();
				entry.id = reader.readInt();
				heroes.addElement(entry);
			}

			int equipCount = reader.readInt();
			for (int i = 0; i < equipCount; ++i) {
				HeroEntry entry = new HeroEntry();
				entry.id = reader.readInt();
				equipment.addElement(entry);
			}

			short varTotal = reader.readShort();
			for (int i = 0; i < varTotal; ++i) {
				QGame.vars[i] = reader.readInt();
			}

			// The first hero entry becomes the player actor, so a save needs at least one hero. An
			// empty list throws, and the exception is swallowed by the catch below.
			int leaderId = ((HeroEntry) heroes.elementAt(0)).id;
			player = new Actor(leaderId);
			player.action = 0;
			cameraX2 = reader.readShort();
			cameraY2 = reader.readShort();
			player.posX = reader.readShort();
			player.posY = reader.readShort();
			player.facing = reader.readByte();
			this.lastX = cameraX2;
			this.lastY = cameraY2;
			this.mapName = reader.readUTF();
			this.gold = reader.readInt();

			int hero;
			// Reads into the existing itemCounts2 array, which must already have its saved length
			// before this call.
			for (hero = 0; hero < itemCounts2.length; ++hero) {
				itemCounts2[hero] = reader.readInt();
			}

			for (hero = 0; hero < 4; ++hero) {
				int index;
				for (index = 0; index < 6; ++index) {
					equipIds[hero][index] = reader.readByte();
				}

				for (index = 0; index < Grid.skillCount; ++index) {
					this.battleScreen.skills[hero][index] = reader.readByte();
					this.skillLearned[hero][index] = reader.readBoolean();
				}

				this.battleScreen.selectedSkill[hero] = reader.readByte();

				for (index = 0; index < 11; ++index) {
					heroStats[hero][index] = reader.readInt();
				}

				for (index = 0; index < 2; ++index) {
					heroExp[hero][index] = reader.readLong();
				}
			}

			this.cameraX = reader.readInt();
			this.cameraY = reader.readInt();

			for (hero = 0; hero < flags.length; ++hero) {
				flags[hero] = reader.readInt();
			}

			for (hero = 0; hero < counters.length; ++hero) {
				counters[hero] = reader.readInt();
			}

			this.playerWidth = player.posX;
			this.playerHeight = player.posY;
			this.direction = player.facing;
			this.saveX = this.cameraX;
			this.saveY = this.cameraY;
			// The map is loaded only after all fields are read, since game.load may depend on the
			// restored state.
			this.game.load(this.mapName);
			reader.close();
			store.closeRecordStore();
			Painter.reset();
			QGame.state = 3;
		} catch (Exception e) {
		}

	}

	/**
	 * Writes one save record. The field order here is the record format: loadGame reads the same
	 * fields in the same order, so any field added, removed or reordered must change both methods
	 * together.
	 */
	public void saveGame(int slot) {
		System.out.println("sadsadsa");

		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(output);
			// Slot 2 stores a completion caption built from the "ST" variable instead of the
			// current message. Integer math, for example ST = 46 gives 46 * 100 / 92 = 50, shown
			// as "50%".
			if (slot == 2) {
				writer.writeUTF("完成度 " + QGame.getVar("ST") * 100 / 92 + "%");
			} else {
				writer.writeUTF(this.message);
			}

			int size = heroes.size();
			writer.writeInt(size);

			int i;
			for (i = 0; i < size; ++i) {
				writer.writeInt(((HeroEntry) heroes.elementAt(i)).id);
			}

			size = equipment.size();
			writer.writeInt(size);

			for (i = 0; i < size; ++i) {
				writer.writeInt(((HeroEntry) equipment.elementAt(i)).id);
			}

			// The variable count is written as a short, and loadGame reads it back as a short, so
			// QGame.varCount must fit in a signed 16-bit value.
			writer.writeShort(QGame.varCount);

			for (i = 0; i < QGame.varCount; ++i) {
				writer.writeInt(QGame.vars[i]);
			}

			// Positions are written as shorts and read back as shorts. Values outside
			// -32768..32767 come back wrapped.
			writer.writeShort(cameraX2);
			writer.writeShort(cameraY2);
			writer.writeShort(player.posX);
			writer.writeShort(player.posY);
			writer.writeByte(player.facing);
			writer.writeUTF(this.mapName);
			writer.writeInt(this.gold);

			// The item array length is not stored. loadGame reads itemCounts2.length ints, so
			// cellCount must be the same at save and at load time.
			for (i = 0; i < itemCounts2.length; ++i) {
				writer.writeInt(itemCounts2[i]);
			}

			for (i = 0; i < 4; ++i) {
				int index;
				for (index = 0; index < 6; ++index) {
					writer.writeByte(equipIds[i][index]);
				}

				for (index = 0; index < Grid.skillCount; ++index) {
					writer.writeByte(this.battleScreen.skills[i][index]);
					writer.writeBoolean(this.skillLearned[i][index]);
				}

				writer.writeByte(this.battleScreen.selectedSkill[i]);

				// Writes heroStats[i].length ints, and loadGame reads exactly 11. The two lengths
				// must stay equal.
				for (index = 0; index < heroStats[i].length; ++index) {
					writer.writeInt(heroStats[i][index]);
				}

				for (index = 0; index < heroExp[i].length; ++index) {
					writer.writeLong(heroExp[i][index]);
				}
			}

			writer.writeInt(this.cameraX);
			writer.writeInt(this.cameraY);

			for (i = 0; i < flags.length; ++i) {
				writer.writeInt(flags[i]);
			}

			for (i = 0; i < counters.length; ++i) {
				writer.writeInt(counters[i]);
			}

			// Each slot is its own record store, and record 1 always holds the whole save. It is
			// overwritten if it exists, otherwise it is added.
			RecordStore store = RecordStore.openRecordStore("huanjing" + slot, true);
			byte[] data = output.toByteArray();
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}

			store.closeRecordStore();
			output.close();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.game.showMessage("游戏已保存", 800, true, false);
	}

	/**
	 * Opening with create set to true makes an empty store for a slot that has none. That empty
	 * store still reports false here.
	 */
	boolean hasSave(int slot) {
		boolean exists = false;

		try {
			RecordStore store = RecordStore.openRecordStore("huanjing" + slot, true);
			if (store.getNumRecords() > 0)
				exists = true;
			else
				exists = false;

			store.closeRecordStore();
		} catch (Exception e) {
		}

		return exists;
	}

	/**
	 * Turning movement on adds 2 to player.speed on every call. Turning it off does not subtract
	 * it, so repeated true calls keep adding speed.
	 */
	public void setMoving(boolean moving) {
		if (moving) {
			autoFight = true;
			this.encounterOn = true;
			this.fontHeight = 0;
			player.resetMotion();
			player.speed += 2;
		} else {
			this.fontHeight = 0;
			autoFight = false;
			this.encounterOn = false;
			player.resetMotion();
		}

	}

	/**
	 * Experience needed to reach the next level from the current level in index 8, using integer
	 * division. For example, level 5 gives 120 * 7 / 5 + 400 = 568. The divisors stay positive in
	 * each band, and level 50 or above uses 51 - level, which gives a divisor of 1 at 50 and 0 at
	 * 51.
	 */
	long getUpgradeCost(int hero) {
		long cost;
		if (heroStats[hero][8] == 0)
			cost = 100L;
		else if (heroStats[hero][8] == 1)
			cost = 300L;
		else if (heroStats[hero][8] < 9)
			cost = (120 * (heroStats[hero][8] + 2) / (10 - heroStats[hero][8]) + 400);
		else if (heroStats[hero][8] == 9)
			cost = 1300L;
		else if (heroStats[hero][8] < 19)
			cost = (1200 * (heroStats[hero][8] + 3) / (20 - heroStats[hero][8]) + 700);
		else if (heroStats[hero][8] == 19)
			cost = 15500L;
		else if (heroStats[hero][8] < 29)
			cost = (4000 * heroStats[hero][8] / (30 - heroStats[hero][8]) + 1000);
		else if (heroStats[hero][8] == 29)
			cost = 170000L;
		else if (heroStats[hero][8] <= 49)
			cost = (20000 * (heroStats[hero][8] + 10) / (50 - heroStats[hero][8]) + 10000);
		else
			cost = (80000 * (heroStats[hero][8] + 10) / (51 - heroStats[hero][8]) + 10000);

		return cost;
	}

	/**
	 * Levels a hero up. Equipment bonuses are removed before the base stats are scaled and added
	 * back after, so that equipment is not multiplied by the growth factors.
	 */
	void upgradeSkill(int hero) {
		heroExp[hero][1] = this.getUpgradeCost(hero);
		heroExp[hero][0] = 0L;
		heroStats[hero][8]++;
		int[] growth = new int[7];

		// take equipment bonuses off before scaling the base stats
		for (int slot = 0; slot < 5; ++slot) {
			applyStatBonus(hero, equipIds[hero][slot], -1);
		}

		int divisor = 100;
		// Cases 4 and 5 are unreachable for the 4-hero arrays. At level 60 and above the growth
		// factors stay 0, so every scaled stat becomes 0.
		if (heroStats[hero][8] < 40) {
			switch (hero) {
				case 0:
					growth[0] = 104;
					growth[1] = 103;
					growth[2] = 104;
					growth[3] = 103;
					growth[4] = 104;
					growth[5] = 103;
					growth[6] = 103;
					break;
				case 1:
				case 2:
					growth[0] = 108;
					growth[1] = 103;
					growth[2] = 108;
					growth[3] = 104;
					growth[4] = 100;
					growth[5] = 101;
					growth[6] = 101;
					break;
				case 3:
					growth[0] = 105;
					growth[1] = 105;
					growth[2] = 105;
					growth[3] = 105;
					growth[4] = 105;
					growth[5] = 105;
					growth[6] = 105;
					break;
				case 4:
					growth[0] = 106;
					growth[1] = 103;
					growth[2] = 106;
					growth[3] = 103;
					growth[4] = 102;
					growth[5] = 104;
					growth[6] = 102;
					break;
				case 5:
					growth[0] = 102;
					growth[1] = 108;
					growth[2] = 106;
					growth[3] = 102;
					growth[4] = 100;
					growth[5] = 110;
					growth[6] = 103;
			}
		} else if (heroStats[hero][8] < 50) {
			for (int i = 0; i < 7; ++i) {
				growth[i] = 101;
			}
		} else if (heroStats[hero][8] < 60) {
			for (int i = 0; i < 7; ++i) {
				growth[i] = 108;
			}

			// 108 / 105 gives about 2.9% growth, with the result truncated.
			divisor = 105;
		}

		heroStats[hero][6] = heroStats[hero][6] * growth[0] / divisor;
		heroStats[hero][7] = heroStats[hero][7] * growth[1] / divisor;
		heroStats[hero][2] = heroStats[hero][2] * growth[2] / divisor;
		heroStats[hero][3] = heroStats[hero][3] * growth[3] / divisor;
		heroStats[hero][4] = heroStats[hero][4] * growth[4] / divisor;
		heroStats[hero][9] = heroStats[hero][9] * growth[5] / divisor;
		heroStats[hero][10] = heroStats[hero][10] * growth[6] / divisor;

		for (int slot = 0; slot < 5; ++slot) {
			applyStatBonus(hero, equipIds[hero][slot], 1);
		}

		// After leveling, the current values are refilled to the new maximums.
		heroStats[hero][0] = heroStats[hero][6];
		heroStats[hero][1] = heroStats[hero][7];
		switch (hero) {
			case 0:
				if (heroStats[hero][8] == 5) {
					this.battleScreen.learnSkill(hero, (byte) 1, true);
					this.battleScreen.learnSkill(hero, (byte) 3, true);
				}

				if (heroStats[hero][8] == 10) {
					this.battleScreen.learnSkill(hero, (byte) 0, true);
				}
				break;
			case 1:
				if (heroStats[hero][8] == 5) {
					this.battleScreen.learnSkill(hero, (byte) 6, true);
				}

				if (heroStats[hero][8] == 10) {
					this.battleScreen.learnSkill(hero, (byte) 23, true);
				}
		}

	}

	/**
	 * Resets the per-map state and loads the map, reusing the TileMap after the first load. Mode 4
	 * is set while loading and mode 3 once the load is done.
	 */
	boolean enterMap(String mapId) {
		this.game.messages.removeAllElements();
		menuOpen2 = false;
		this.retryCount = 0;
		this.game.setMode(4);
		cameraY2 = 0;
		cameraX2 = 0;
		this.cameraY = 0;
		this.cameraX = 0;
		this.clearCaches();
		this.isMoving = false;
		cameraY2 = 0;
		cameraX2 = 0;
		this.pendingItem = 0;
		this.encounterOn = false;
		this.retryCount = 0;
		canMove = true;
		this.icons = null;
		this.mapName = QGame.currentMap;
		// The player is appended without removing earlier entries, so callers must clear actors
		// first or the player can appear twice.
		actors.addElement(player);
		if (this.tileMap == null)
			this.tileMap = new TileMap("/map" + mapId, 240, 320, true);
		else
			this.tileMap.load("/map" + mapId, false);

		player.onMapEnter();
		if (canMove && autoFight) {
			this.setMoving(true);
		}

		this.game.setMode(3);
		return true;
	}

	public void keyPressed(int keyCode) {
		Battle.pressKey(keyCode);
		Battle.updateKeys();
	}

	public void keyReleased(int keyCode) {
		keyHeld = true;
		this.elapsedTicks = keyCode;
		if (gameState == 3) {
			this.coinCount = 0;
		}

	}

	/**
	 * Right and fire still work while input is locked, but only when gameState is 126.
	 */
	public static boolean isRightPressed() {
		return Battle.isKeyPressed(9, true) && (!inputLocked || gameState == 126);
	}

	public static boolean isFirePressed() {
		return Battle.isKeyPressed(10, true) && (!inputLocked || gameState == 126);
	}

	public static boolean isMenuPressed() {
		return isRightPressed() || Battle.isKeyPressed(4, true) || Battle.isKeyPressed(16, true);
	}

	public static boolean isUpPressed() {
		return (Battle.isKeyPressed(0, true) || Battle.isKeyPressed(13, true)) && !inputLocked;
	}

	public static boolean isDownPressed() {
		return (Battle.isKeyPressed(1, true) || Battle.isKeyPressed(19, true)) && !inputLocked;
	}

	public static boolean isLeftPressed() {
		return (Battle.isKeyPressed(2, true) || Battle.isKeyPressed(15, true)) && !inputLocked;
	}

	public static boolean isSkipPressed() {
		return (Battle.isKeyPressed(3, true) || Battle.isKeyPressed(17, true)) && !inputLocked;
	}

	public static boolean isPausePressed() {
		return Battle.isKeyPressed(20, true) && !inputLocked;
	}

}
