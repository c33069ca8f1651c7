import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class FairyWorld extends GameMIDlet {

	public static final int tileSize = 16;

	public static final int shooterCount = 6;

	public static final int extraShooterCount = 2;

	public static int[] sinTable = new int[91];

	public static int[] cosTable = new int[91];

	private static final Random rnd = new Random();

	public static int mapWidth = 0;

	public static int mapHeight = 0;

	public static byte[] tileMap = null;

	public static int[] tileTypes = new int[256];

	public static int[] docks = new int[0];

	public static int dockCount = 0;

	public static int[] conveyors = new int[0];

	public static int conveyorCount = 0;

	public static byte[] items = new byte[0];

	public static int itemCount = 0;

	public static byte[] itemFlags = null;

	public static int[] upgrades = new int[7];

	public static byte[] eventTriggers = null;

	public static int storyProgress = 0;

	public static int[] levelProgress = null;

	public static byte[] doors = new byte[0];

	public static int doorCount = 0;

	public static byte[] tileObjects = new byte[0];

	public static int tileObjectCount = 0;

	public static int breakableKind = 0;

	public static int[] breakableKinds = new int[] { 0 };

	public static int stage = 0;

	public static Monster[] npcs = new Monster[0];

	public static int npcCount = 0;

	public static byte[][] npcSchedules = null;

	public static Monster player = null;

	public static Monster[] monsters = new Monster[0];

	public static int monsterCount = 0;

	public static int aliveMonsterCount = 0;

	public static int gameMode = 0;

	public static int currentLevel = 0;

	public static int cameraX = 0;

	public static int cameraY = 0;

	public static int tick = 0;

	public static int playerWeaponCount = 0;

	public static int skillTimer = 0;

	public static int skillFrame = 0;

	public static int freezeTimer = 0;

	public static int haltTimer = 0;

	public static int transitionTimer = 0;

	public static int shield = 0;

	public static int shieldHits = 0;

	public static int reflectTime = 0;

	public static int reflectHits = 0;

	public static int healFlashTimer = 0;

	public static int[] monsterEvents = new int[24];

	public static int eventMonsterType = 0;

	public static int musicTrack = -1;

	public static boolean gameRunning = false;

	public static boolean needsRepaint = false;

	public static boolean keyDown = false;

	public static int pressedKey = 0;

	private boolean soundAsked = false;

	// ---------------- The world's data ----------------
	// The maps' tile characters, in the order of their cells in the tile sheet (2.png), and their types
	private static final String tileChars = ".#~,O=DTBX";

	private static final int[] charTypes = { 0, 10, 6, 7, 5, 5, 2, 1, 7, 1 };

	private static final int levelCount = 2;

	// Level by level: the map, its tune, whether its monsters stand still
	private static final String[] levelMaps = { "/m0.map", "/m1.map" };

	private static final int[] levelTunes = { 0, 1 };

	private static final boolean[] peacefulLevels = { false, true };

	// The ways into each level, x and y (tiles) each; a new game starts at entry 0 of level 0
	private static final byte[][] levelEntries = { { 2, 6, 8, 2 }, { 5, 3 } };

	// Boat docks: x, y (tile), ride length, spare
	private static final int[][] levelDocks = { { 11, 3, 2, 0 }, {} };

	// Conveyors: x, y (tile), upright, spare, offset x, offset y (pixels), three spare, pixels added x, y
	private static final int[][] levelConveyors = { { 10, 8, 0, 0, 0, 0, 0, 0, 0, 2, 0, 12, 8, 0, 0, 0, 0, 0, 0, 0, 2, 0 }, {} };

	// Items: x, y (tile), kind, spare, spare, least storyProgress to appear
	private static final byte[][] levelItems = { { 4, 10, 2, 0, 0, 0, 6, 10, 0, 0, 0, 0, 19, 10, 1, 0, 0, 1 }, {} };

	// Triggers: armed, x, y, w, h (tiles), event, progress from, to, advances, tests the level's progress
	private static final byte[][] levelTriggers = { { 1, 16, 9, 2, 2, 0, 0, 0, 1, 0 }, {} };

	// Doors: x, y (tile), level, spare, entry, story step from which it is shut
	private static final byte[][] levelDoors = { { 8, 1, 1, 0, 0, 127, 5, 1, 0, 0, 0, 0 }, { 5, 1, 0, 0, 1, 127 } };

	// Tile objects that stop the magic shot: x, y (tile), uses breakableKinds[stage], spare, spare, kind
	private static final byte[][] levelObjects = { { 1, 9, 0, 0, 0, 0 }, {} };

	// People: x, y (tile), frame in 4.png, then the schedule: current entry, and entries of
	// from, until (storyProgress) and the dialog.t text they say
	private static final byte[][][] levelPeople = { { { 2, 3, 0, 0, 0, 127, 30 }, { 19, 8, 1, 0, 1, 127, 31 } }, {} };

	// Monster types: monsterType, then configure's values: speed in battle, damage, health, behaviorMode,
	// attackThreshold, attackMode (0 strikes, 1 charges or jumps, 2 shoots), reach (4 px), shotSpeed,
	// attack interval, reloadTime, shots, circling shots, weaponType, scale, circling speed, spare
	private static final short[][] monsterTable = {
			{ 0, 8, 8, 30, 0, 500, 0, 6, 0, 1500, 0, 0, 0, 0, 50, 0, 0 },
			{ 2, 6, 10, 30, 1, 600, 1, 20, 0, 2500, 0, 0, 0, 0, 50, 0, 0 },
			{ 8, 4, 6, 30, 1, 500, 2, 40, 40, 2000, 1500, 2, 3, 1, 50, 2, 0 } };

	// Map monsters, level by level: row of monsterTable, team, x, y (tile); groupId is their place here
	private static final byte[][] levelMonsters = { { 0, 0, 27, 8, 1, 1, 27, 2, 2, 2, 29, 5 }, { 0, 0, 8, 6 } };

	// The teams met in battle: row of monsterTable, x, y (tile of the battle map m2.map), each
	private static final byte[][] battleTeams = { { 0, 5, 4, 0, 6, 6 }, { 1, 5, 4, 0, 6, 3 }, { 2, 5, 4 } };

	// Map monsters still there: [currentLevel * 8 + groupId] is 1 until beaten
	private static byte[] monsterFlags = null;

	private int returnX = 0;

	private int returnY = 0;

	private boolean battleWon = false;

	private Image tiles = null;

	private Image itemImage = null;

	private Image peopleImage = null;

	private Font font = null;

	private Command menuCommand = null;

	private boolean intro = false;

	private boolean dialogOpen = false;

	private boolean gameOver = false;

	private boolean toMenu = false;

	// The hero's slots in the bullet pool: three arrows (kind 5), then the magic shot (kind 9)
	private static final int arrowCount = 3;

	// The chosen skill, 0 to 3: freeze, shield, reflect, magic shot (names: dialog.t 10 to 13)
	private int skill = 0;

	private static boolean skillActive = false;

	// Which way each of Monster's facings (left, up, down, right) shoots
	private static final int[] facingX = { -1, 0, 0, 1 };

	private static final int[] facingY = { 0, -1, 1, 0 };

	// A page (hero or task) over the game, and the dialog it hid, brought back when it closes
	private boolean page = false;

	private String hiddenText = null;

	private long lastFrame = 0L;

	static {
		// tileTypes is indexed by the character itself, so every tile character must be below 256;
		// bytes not in tileChars keep type 0.
		for (int i = 0; i < tileChars.length(); i++)
			tileTypes[tileChars.charAt(i)] = charTypes[i];
		// A quarter circle in 16.16 fixed point, index in whole degrees: sinTable[90] is 65536 and
		// sinTable[0] is 0.
		for (int i = 0; i <= 90; i++) {
			sinTable[i] = (int) (Math.sin(Math.toRadians(i)) * 65536.0);
			cosTable[i] = (int) (Math.cos(Math.toRadians(i)) * 65536.0);
		}
	}

	// A random number that is never negative
	public static final int random() {
		// The unsigned shift drops the sign bit, giving 0 to 2^31-1; Math.abs would leave
		// Integer.MIN_VALUE negative.
		return rnd.nextInt() >>> 1;
	}

	// A circle of 512 steps, 16.16 fixed point
	public static final int sin(int a) {
		// Maps the 512-step circle onto whole degrees 0 to 359: a = 128 gives 128 * 45 >> 6 = 90,
		// and a = 511 gives 359.
		return BulletPool.sin((a & 511) * 45 >> 6);
	}

	public static final int cos(int a) {
		return BulletPool.cos((a & 511) * 45 >> 6);
	}

	// The length of (dx, dy) in whole pixels
	public static final int distance(int dx, int dy) {
		// Squares are taken in double, because an int dx * dx overflows once dx passes 46340.
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	// Halvings of a 16.16 move so that no step is longer than a quarter tile
	public static final int stepShift(int dx, int dy) {
		// tileSize << 14 is 262144, which is 4 pixels in 16.16, a quarter tile. A 20-pixel move
		// (1310720) needs 3 halvings, giving 8 steps of 2.5 pixels. The shift never passes 16.
		int longest = Math.max(Math.abs(dx), Math.abs(dy));
		int shift = 0;
		while ((longest >> shift) > (tileSize << 14) && shift < 16)
			shift++;
		return shift;
	}

	public static final boolean isPeaceful(int level) {
		return peacefulLevels[level];
	}

	public static final void setSkillActive(boolean active) {
		skillActive = active;
	}

	public static final void startEvent(int event) {
		((FairyWorld) getInstance()).showText(ResourceLoader.getString(26 + event));
	}

	public static final void fireTrigger(boolean story) {
		if (story)
			storyProgress++;
		else
			levelProgress[currentLevel]++;
	}

	protected void onInitialize() {
		// A save exists exactly when its record can be opened.
		boolean saved = SettingsStore.openReader("save", 1) != null;
		SettingsStore.close();
		markSaved(saved);
	}

	// Tells the menu whether a saved game exists: Continue (limit 15) and New Game's warning (setting 8)
	private static void markSaved(boolean saved) {
		// The exception is swallowed so setting 8 is still written when setLimit fails.
		try {
			SettingsStore.setLimit(15, saved ? 0 : 1);
		} catch (Exception ex) {
		}
		SettingsStore.setSetting(8, saved ? 1 : 0);
	}

	// Asks once whether to play sound (state 1 leads to the question), then hands over to the menu
	protected boolean updateState(int frameTime, int totalElapsed) {
		// Returns true only on the first call, which moves to state 1; after that it returns false
		// and does nothing.
		if (this.soundAsked)
			return false;
		this.soundAsked = true;
		this.state = 1;
		return true;
	}

	protected void paintState(Graphics graphics) {
		this.paintTransition(graphics);
	}

	protected void paintTransition(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	protected void onMenuFrame() {
		this.midiPlayer.setEnabled(SettingsStore.getSetting(9) == 0);
	}

	protected void releaseResources() {
		this.midiPlayer.reset();
		ResourceLoader.clearImageCache();
	}

	// ---------------- The game's own state (SettingsStore's active state 1) ----------------
	// Called once when the menu hands over: New Game (setting 16 is 0) or Continue
	public void exit() {
		this.tiles = ResourceLoader.getCachedImage(2);
		this.itemImage = ResourceLoader.getCachedImage(5);
		this.peopleImage = ResourceLoader.getCachedImage(4);
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.gameOver = false;
		this.dialogOpen = false;
		// Continue falls back to a new game when the save cannot be read.
		if (SettingsStore.getSetting(16) == 0 || !this.loadGame())
			this.newGame();
		this.menuCommand = new Command(ResourceLoader.getString(0), Command.BACK, 1);
		this.canvas.setSoftKey(this.menuCommand, null);
		gameRunning = true;
	}

	// Applies the switch back to the menu that a key or the soft key asked for
	public void enter() {
		if (this.toMenu) {
			this.toMenu = false;
			this.intro = false;
			this.dialogOpen = false;
			gameRunning = false;
			TextDialog.clear();
			this.canvas.clearSoftKey(this.menuCommand);
			musicTrack = -1;
			this.midiPlayer.stop();
			this.menu.onBack(2);
		}
	}

	private void newGame() {
		storyProgress = 0;
		// Fresh arrays, so nothing from an earlier game or a loaded save carries over.
		levelProgress = new int[levelCount];
		upgrades = new int[7];
		itemFlags = allThere(levelItems, 6);
		monsterFlags = allThere(levelMonsters, 4);
		this.newHero();
		this.enterLevel(0, 0);
		// the opening text rolls up the screen from its bottom edge
		TextDialog.showSlideDialog(0, screenHeight, screenWidth, 1000, 0, Graphics.HCENTER, -1);
		TextDialog.setBodyText(ResourceLoader.getString(1));
		this.intro = true;
	}

	// Flags [level * 8 + i], 1 for each entry of each level's table (entries of `width` bytes)
	private static byte[] allThere(byte[][] levelTables, int width) {
		// Each level owns 8 flags, so no level's table may hold more than 8 entries; a ninth would
		// write into the next level's flags. Level 0's items give 18 / 6 = 3 flags.
		byte[] flags = new byte[8 * levelCount];
		for (int level = 0; level < levelCount; level++)
			for (int i = 0; i < levelTables[level].length / width; i++)
				flags[level * 8 + i] = 1;
		return flags;
	}

	private void newHero() {
		player = new Monster(0, 0, ResourceLoader.getCachedImage(3));
		player.health = 100;
		player.maxHealth = 100;
		player.damage = 10;
		// Clears the whole pool before the hero's slots are taken; loadLevel and startBattle clear
		// only from 35, so these slots survive level changes.
		BulletPool.clearFrom(0);
		player.weaponIds = new int[arrowCount + 1];
		for (int i = 0; i < arrowCount; i++)
			player.weaponIds[i] = BulletPool.allocate(5);
		player.weaponIds[arrowCount] = BulletPool.allocate(9);
		playerWeaponCount = arrowCount;
		skillTimer = 0;
		skillActive = false;
	}

	private void enterLevel(int level, int entry) {
		this.loadLevel(level);
		// + 8 is half a tile, so the hero stands in the tile's middle. Entry 0 of level 0, tile
		// (2, 6), gives pixel (40, 104).
		this.placeHero((levelEntries[level][entry * 2] * tileSize) + 8, (levelEntries[level][entry * 2 + 1] * tileSize) + 8);
	}

	// A level: its map (ResourceLoader.readByteArray: a byte of rows, a byte of columns, then the rows,
	// each after the first preceded by a separator byte) and its tables above
	private void loadLevel(int level) {
		currentLevel = level;
		gameMode = 0;
		this.loadMap(levelMaps[level]);
		docks = levelDocks[level];
		dockCount = docks.length / 4;
		conveyors = levelConveyors[level];
		// 11 values per conveyor: level 0's 22 values make 2 conveyors.
		conveyorCount = conveyors.length / 11;
		items = levelItems[level];
		itemCount = items.length / 6;
		// A copy, so changes made to eventTriggers during play leave levelTriggers untouched, and
		// entering the level again restores the table's values.
		eventTriggers = new byte[levelTriggers[level].length];
		System.arraycopy(levelTriggers[level], 0, eventTriggers, 0, eventTriggers.length);
		doors = levelDoors[level];
		doorCount = doors.length / 6;
		tileObjects = levelObjects[level];
		tileObjectCount = tileObjects.length / 6;
		byte[][] people = levelPeople[level];
		npcCount = people.length;
		npcs = new Monster[npcCount];
		npcSchedules = new byte[npcCount][];
		for (int i = 0; i < npcCount; i++) {
			npcs[i] = new Monster(2, people[i][2], this.peopleImage);
			npcs[i].setPixelPosition(people[i][0] * tileSize + 8, people[i][1] * tileSize + 8);
			// The schedule is the person's entry without x, y and frame. {2, 3, 0, 0, 0, 127, 30}
			// gives {0, 0, 127, 30}: entry 0, present from 0 until 127, saying text 30.
			npcSchedules[i] = new byte[people[i].length - 3];
			System.arraycopy(people[i], 3, npcSchedules[i], 0, npcSchedules[i].length);
		}
		// Slots below 35 belong to the hero and are kept; every monster shot slot is dropped.
		BulletPool.clearFrom(35);
		byte[] placed = levelMonsters[level];
		monsterCount = 0;
		monsters = new Monster[placed.length / 4];
		for (int i = 0; i < monsters.length; i++) {
			// groupId stays i even when earlier monsters are skipped, so it indexes monsterFlags,
			// not monsters. monsterCount can end below monsters.length.
			if (monsterFlags[level * 8 + i] == 1)
				this.addMonster(placed[i * 4], i, placed[i * 4 + 1], placed[i * 4 + 2], placed[i * 4 + 3]);
		}
		this.playTune(levelTunes[level]);
	}

	// A kind 1 monster of row `row` of monsterTable, spawned at a tile and configured for the current mode
	private void addMonster(int row, int groupId, int teamId, int x, int y) {
		short[] type = monsterTable[row];
		// The sheet is image 10 + monsterType: types 0, 2 and 8 use images 10, 12 and 18.
		Monster monster = new Monster(1, type[0], ResourceLoader.getCachedImage(10 + type[0]));
		monster.spawn(groupId, teamId, x, y);
		monster.configure(type[1], type[2], type[3], type[4], type[5], type[6], type[7], type[8], type[9], type[10],
				type[11], type[12], type[13], type[14], type[15], type[16]);
		monsters[monsterCount++] = monster;
		// Every monster counts as alive as soon as it is added.
		aliveMonsterCount = monsterCount;
	}

	// The hero met monster `group` of team `team` on the map: they fight on the battle map
	private void startBattle(int team) {
		this.returnX = player.pixelX;
		this.returnY = player.pixelY;
		// placeHero sets metGroupId to -1, so the group is kept here and put back afterwards for
		// endBattle.
		int group = player.metGroupId;
		gameMode = 1;
		this.loadMap("/m2.map");
		// The battle map has none of the level's objects; zeroing the counts keeps every loop away
		// from the level's arrays, which stay assigned.
		dockCount = 0;
		conveyorCount = 0;
		itemCount = 0;
		eventTriggers = null;
		doorCount = 0;
		tileObjectCount = 0;
		npcCount = 0;
		this.placeHero(2 * tileSize + 8, 5 * tileSize + 8);
		player.metGroupId = group;
		player.teamId = team;
		BulletPool.clearFrom(35);
		byte[] members = battleTeams[team];
		monsters = new Monster[members.length / 3];
		monsterCount = 0;
		for (int i = 0; i < monsters.length; i++)
			this.addMonster(members[i * 3], i, team, members[i * 3 + 1], members[i * 3 + 2]);
		this.battleWon = false;
		// Counts down in step; set at the battle's start.
		haltTimer = 1500;
		this.playTune(2);
	}

	// Back on the map where he met them, that monster gone for good, safe from another meeting a while
	private void endBattle() {
		// The flag is cleared before loadLevel, so the beaten monster is not spawned again.
		monsterFlags[currentLevel * 8 + player.metGroupId] = 0;
		this.loadLevel(currentLevel);
		this.placeHero(this.returnX, this.returnY);
		player.endMeeting();
	}

	private void loadMap(String name) {
		// Only the two header bytes are read here. If this fails, mapHeight and mapWidth keep the
		// previous map's values.
		try {
			DataInputStream in = ResourceLoader.openStream(name);
			mapHeight = in.readByte();
			mapWidth = in.readByte();
			in.close();
		} catch (Exception ex) {
			System.out.println("loadMap error:" + ex);
		}
		tileMap = ResourceLoader.readByteArray(name);
	}

	private void playTune(int tune) {
		musicTrack = tune;
		this.midiPlayer.play(musicTrack, -1);
	}

	// Puts the hero on his feet at a pixel of the map, ready to walk
	private void placeHero(int x, int y) {
		player.setPixelPosition(x, y);
		player.prevPosX = player.posX;
		player.prevPosY = player.posY;
		player.clearDirections();
		player.boatState = 0;
		player.elevation = 0;
		player.pickupIndex = -1;
		player.triggeredEvent = -1;
		player.atOpenDoor = false;
		player.atShutDoor = false;
		player.metGroupId = -1;
		keyDown = false;
		this.followCamera();
	}

	private void followCamera() {
		// Keeps the view inside the map: with the map narrower than the screen the inner bound
		// goes negative and max pins the camera to 0.
		cameraX = Math.max(0, Math.min(player.pixelX - (screenWidth >> 1), mapWidth * tileSize - screenWidth));
		// The vertical bound lets the view go 18 pixels below the map's last row.
		cameraY = Math.max(0, Math.min(player.pixelY - (screenHeight >> 1), mapHeight * tileSize - screenHeight + 18));
	}

	// ---------------- Saved game: one record of the record store "save" ----------------
	private void saveGame() {
		DataOutputStream out = SettingsStore.openWriter("save", 1);
		try {
			out.writeInt(currentLevel);
			// During a battle the return point is saved, so loading puts the hero back on the map;
			// the battle itself is not kept.
			out.writeInt(gameMode == 1 ? this.returnX : player.pixelX);
			out.writeInt(gameMode == 1 ? this.returnY : player.pixelY);
			out.writeInt(player.health);
			out.writeInt(storyProgress);
			for (int i = 0; i < levelCount; i++)
				out.writeInt(levelProgress[i]);
			for (int i = 0; i < upgrades.length; i++)
				out.writeInt(upgrades[i]);
			// 16 raw bytes each, read back in this order by loadGame. Changing levelCount or the
			// field order makes older saves unreadable.
			out.write(itemFlags);
			out.write(monsterFlags);
		} catch (Exception ex) {
			System.out.println("saveGame error:" + ex);
		}
		SettingsStore.close();
		// whether the save is really there now
		this.onInitialize();
	}

	private boolean loadGame() {
		DataInputStream in = SettingsStore.openReader("save", 1);
		if (in == null)
			return false;
		try {
			int level = in.readInt();
			int x = in.readInt();
			int y = in.readInt();
			// Before health is read, because newHero sets health to 100.
			this.newHero();
			player.health = in.readInt();
			storyProgress = in.readInt();
			levelProgress = new int[levelCount];
			for (int i = 0; i < levelCount; i++)
				levelProgress[i] = in.readInt();
			upgrades = new int[7];
			for (int i = 0; i < upgrades.length; i++)
				upgrades[i] = in.readInt();
			itemFlags = new byte[8 * levelCount];
			in.readFully(itemFlags);
			monsterFlags = new byte[8 * levelCount];
			in.readFully(monsterFlags);
			// The flags must already be read, because loadLevel spawns monsters from monsterFlags.
			this.loadLevel(level);
			this.placeHero(x, y);
		} catch (Exception ex) {
			System.out.println("loadGame error:" + ex);
			// exit then starts a new game, and newGame resets everything this read may have
			// half-set.
			return false;
		} finally {
			SettingsStore.close();
		}
		return true;
	}

	// ---------------- Dialogs ----------------
	// A text box that slides in from the left over the lower part of the map
	private void showText(String text) {
		// Starts one screen width to the left; step slides it in 8 pixels a frame.
		TextDialog.showSlideDialog(-screenWidth, 30, screenWidth, 80, 1, 0, -1);
		TextDialog.setBodyText(text);
		this.dialogOpen = true;
		// Stops the hero so he does not keep walking under the text.
		player.clearDirections();
	}

	private void pageDialog() {
		if (!TextDialog.isAtEnd()) {
			TextDialog.scrollBy(1);
			return;
		}
		TextDialog.clear();
		this.dialogOpen = false;
		for (int i = 0; i < npcCount; i++)
			npcs[i].isMarked = false;
		// Closing the game-over text leads back to the menu.
		if (this.gameOver)
			this.toMenu = true;
	}

	// ---------------- Each frame ----------------
	public void update(int frameTime, int totalElapsed) {
		// about 25 frames a second, as GameMIDlet's frame timer assumes
		long wait = this.lastFrame + 40 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException ex) {
			}
		}
		this.lastFrame = System.currentTimeMillis();
		this.step(frameTime);
	}

	// Keys arrive on the phone's own thread: they and the frame take turns
	private synchronized void step(int frameTime) {
		// toMenu is set by the soft key; enter does the switch, so no frame runs in between.
		if (!gameRunning || this.toMenu)
			return;
		if (this.intro) {
			if (TextDialog.advance(1))
				this.endIntro();
			return;
		}
		// While text covers the game, no timer counts and nothing moves.
		if (this.dialogOpen || this.page) {
			TextDialog.slideX(8);
			return;
		}
		tick += frameTime;
		healFlashTimer = Math.max(0, healFlashTimer - frameTime);
		haltTimer = Math.max(0, haltTimer - frameTime);
		freezeTimer = Math.max(0, freezeTimer - frameTime);
		reflectTime = Math.max(0, reflectTime - frameTime);
		shield = Math.max(0, shield - frameTime);
		if (skillTimer > 0) {
			skillFrame++;
			skillTimer -= frameTime;
		}
		// Returns at once: endBattle has reloaded the level, and the battle's monsters are gone.
		if (transitionTimer > 0) {
			transitionTimer -= frameTime;
			if (transitionTimer <= 0) {
				transitionTimer = 0;
				this.endBattle();
				return;
			}
		}
		player.act(frameTime, tileMap);
		for (int i = 0; i < npcCount; i++)
			npcs[i].act(frameTime, tileMap);
		for (int i = 0; i < monsterCount; i++)
			monsters[i].act(frameTime, tileMap);
		BulletPool.updateAll(frameTime);
		if (skillTimer <= 0)
			this.endShots();
		// arrows that have come down are ready again, at the front of the hero's slots
		for (int i = playerWeaponCount; i < arrowCount; i++) {
			int slot = player.weaponIds[i];
			if (BulletPool.state[slot] != 1) {
				player.weaponIds[i] = player.weaponIds[playerWeaponCount];
				player.weaponIds[playerWeaponCount++] = slot;
			}
		}
		for (int i = 0; i < monsterCount; i++)
			monsters[i].isMarked = false;
		this.followCamera();
		this.actOnHero();
	}

	// The hero's shots move only while skillTimer runs; once it has run out, or BulletPool ended it, they fall
	private void endShots() {
		skillTimer = 0;
		skillFrame = 0;
		setSkillActive(false);
		// <= includes the magic shot in slot arrowCount.
		for (int i = 0; i <= arrowCount; i++) {
			if (BulletPool.state[player.weaponIds[i]] == 1)
				BulletPool.deactivate(player.weaponIds[i]);
		}
	}

	// A shot from the hero's middle, the way he faces
	private void shoot(int slot, int speed, int damage) {
		// frameHeight << 15 is half the frame height in 16.16, matching frameHeight >> 1 in pixels
		// below.
		BulletPool.setOrigin(player.posX, player.posY - (player.frameHeight << 15), slot);
		BulletPool.damage[slot] = (byte) damage;
		// Aims at a point 100 pixels off in the facing direction.
		BulletPool.fire(player.pixelX + facingX[player.facing] * 100,
				player.pixelY - (player.frameHeight >> 1) + facingY[player.facing] * 100, speed, slot);
		// Every shot restarts the 2 seconds for all of the hero's shots in flight.
		skillTimer = 2000;
	}

	// 5: the chosen skill
	private void useSkill() {
		if (this.skill == 0) {
			freezeTimer = 3000;
		} else if (this.skill == 1) {
			shield = 10000;
			shieldHits = 3;
		} else if (this.skill == 2) {
			reflectTime = 10000;
			reflectHits = 3;
		} else if (!skillActive) {
			this.shoot(player.weaponIds[arrowCount], 80, player.damage * 2);
			skillFrame = 0;
			setSkillActive(true);
		}
	}

	private void showPage(String text) {
		// Remembers the text of a dialog the page covers, so closePage can show it again.
		this.hiddenText = TextDialog.capturing ? TextDialog.lastText : null;
		TextDialog.showDialog(null, null, 0, 0, 0, -1, -1);
		TextDialog.setBodyText(text);
		this.page = true;
	}

	private void closePage() {
		TextDialog.clear();
		this.page = false;
		if (this.hiddenText != null) {
			TextDialog.showSlideDialog(TextDialog.savedX, TextDialog.savedY, TextDialog.savedWidth, TextDialog.savedHeight,
					TextDialog.savedBorderFlag, TextDialog.savedLayout, TextDialog.savedTextColor);
			TextDialog.setBodyText(this.hiddenText);
		}
	}

	private void endIntro() {
		this.intro = false;
		TextDialog.clear();
	}

	// What Monster left for the world to act on
	private void actOnHero() {
		if (player.pickupIndex != -1) {
			this.takeItem(player.pickupIndex);
			player.pickupIndex = -1;
		}
		if (player.triggeredEvent != -1) {
			startEvent(player.triggeredEvent);
			player.triggeredEvent = -1;
		}
		if (player.atOpenDoor) {
			this.enterLevel(player.doorLevel, player.doorEntry);
			return;
		}
		if (player.atShutDoor) {
			player.atShutDoor = false;
			this.showText(ResourceLoader.getString(6));
		}
		for (int i = 0; i < npcCount; i++) {
			// showText sets dialogOpen, so only the first marked person speaks in a frame.
			if (npcs[i].isMarked && !this.dialogOpen) {
				byte[] schedule = npcSchedules[i];
				// The text of the schedule's current entry: entry 0 reads schedule[3].
				this.showText(ResourceLoader.getString(schedule[schedule[0] * 3 + 3]));
			}
		}
		if (gameMode == 0 && player.metGroupId != -1)
			this.startBattle(player.teamId);
		else if (gameMode == 1 && aliveMonsterCount == 0 && !this.battleWon && player.isAlive()) {
			this.battleWon = true;
			transitionTimer = 2000;
		}
		// Waits for stunCounter to run out before showing the game-over text.
		if (!player.isAlive() && player.stunCounter <= 0 && !this.gameOver) {
			this.gameOver = true;
			this.showText(ResourceLoader.getString(2));
		}
	}

	// Takes item i of this level for good: upgrades by its kind (2, blood, counts in upgrades[6])
	private void takeItem(int i) {
		itemFlags[currentLevel * 8 + i] = 0;
		int kind = items[i * 6 + 2];
		// Kind 2 counts in upgrades[6]; other kinds count at their own index, so kind 6 would
		// share that counter.
		upgrades[kind == 2 ? 6 : kind]++;
		if (kind == 2)
			this.showText(ResourceLoader.getFormattedString(4, new String[] { String.valueOf(upgrades[6]) }));
		else
			this.showText(ResourceLoader.getFormattedString(3, new String[] { ResourceLoader.getString(20 + kind) }));
	}

	private static boolean isPresent(int npc) {
		byte[] schedule = npcSchedules[npc];
		int k = schedule[0];
		// Present while from <= storyProgress < until.
		return schedule[k * 3 + 1] <= storyProgress && storyProgress < schedule[k * 3 + 2];
	}

	// ---------------- Drawing ----------------
	public void paint(Graphics graphics, boolean fullRedraw) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (this.intro) {
			TextDialog.drawMenuText(graphics);
			return;
		}
		if (this.page) {
			SettingsStore.redrawDialog = true;
			TextDialog.draw(graphics);
			return;
		}
		this.drawMap(graphics);
		for (int i = 0; i < itemCount; i++) {
			// Item 2 of level 0 needs storyProgress 1 to show.
			if (itemFlags[currentLevel * 8 + i] == 1 && items[i * 6 + 5] <= storyProgress)
				graphics.drawRegion(this.itemImage, items[i * 6 + 2] * tileSize, 0, tileSize, tileSize, Sprite.TRANS_NONE,
						items[i * 6] * tileSize - cameraX, items[i * 6 + 1] * tileSize - cameraY, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < npcCount; i++) {
			if (isPresent(i))
				this.drawFigure(graphics, npcs[i]);
		}
		for (int i = 0; i < monsterCount; i++) {
			if (monsters[i].aiState != 4 && monsters[i].isVisible)
				this.drawMonster(graphics, monsters[i]);
		}
		this.drawFigure(graphics, player);
		for (int i = 0; i < BulletPool.nextSlot; i++) {
			if (BulletPool.state[i] == 1) {
				// The magic shot switches between 6 and 8 pixels every 4 frames.
				int size = BulletPool.kind[i] == 9 ? 6 + (skillFrame >> 2 & 1) * 2 : 4;
				// Slots below 35 are the hero's and are drawn white; monster shots are red.
				graphics.setColor(i < 35 ? 0xFFFFFF : 0xFF2000);
				graphics.fillRect(BulletPool.posXHigh[i] - cameraX - (size >> 1), BulletPool.posYHigh[i] - cameraY - (size >> 1), size, size);
			}
		}
		this.drawStatus(graphics);
		if (this.dialogOpen) {
			SettingsStore.redrawDialog = true;
			TextDialog.draw(graphics);
		}
	}

	private void drawMap(Graphics graphics) {
		int firstColumn = cameraX / tileSize;
		int firstRow = cameraY / tileSize;
		// One row and one column more than fit, for the tiles the camera only partly shows.
		for (int row = firstRow; row < mapHeight && row <= firstRow + screenHeight / tileSize; row++) {
			for (int column = firstColumn; column < mapWidth && column <= firstColumn + screenWidth / tileSize; column++) {
				int cell = tileChars.indexOf((char) tileMap[row * mapWidth + column]);
				// Bytes not in tileChars draw nothing.
				if (cell >= 0)
					graphics.drawRegion(this.tiles, cell * tileSize, 0, tileSize, tileSize, Sprite.TRANS_NONE,
							column * tileSize - cameraX, row * tileSize - cameraY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// The hero and the people: frames of equal width, 0x100 mirrored, feet at (pixelX, pixelY)
	private void drawFigure(Graphics graphics, Monster figure) {
		int frame = figure.getFrame();
		int transform = (frame & 0x100) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		graphics.drawRegion(figure.sprite, (frame & 0xFF) * figure.frameWidth, 0, figure.frameWidth, figure.frameHeight,
				transform, figure.pixelX - (figure.frameWidth >> 1) - cameraX,
				figure.drawY() + figure.frameOffset - cameraY, Graphics.TOP | Graphics.LEFT);
	}

	// A kind 1 monster: frame f of its sheet starts at frameXTable[row][f]; it is drawn at drawX and drawY
	private void drawMonster(Graphics graphics, Monster monster) {
		int row = Monster.typeIndexTable[monster.monsterType];
		int frame = monster.getFrame();
		int f = frame & 0xFF;
		int x = Monster.frameXTable[row][f];
		graphics.drawRegion(monster.sprite, x, 0, Monster.frameXTable[row][f + 1] - x, Monster.frameHeightTable[row],
				(frame & 0x100) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, monster.drawX(row, f) - cameraX,
				monster.drawY() - cameraY, Graphics.TOP | Graphics.LEFT);
	}

	// The hero's health (flashing while healFlashTimer runs) and blood, on a band at the top
	private void drawStatus(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, this.font.getHeight());
		graphics.setFont(this.font);
		// Switches color every 150 ms while the timer runs.
		graphics.setColor(healFlashTimer / 150 % 2 == 1 ? 0x00FF00 : 0xFFFFFF);
		graphics.drawString(ResourceLoader.getFormattedString(14, new String[] { String.valueOf(player.health),
				String.valueOf(upgrades[6]) }), 1, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xFFFF00);
		graphics.drawString(ResourceLoader.getString(10 + this.skill), 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
	}

	// ---------------- Keys ----------------
	public synchronized void handleKeyInput(int keyCode, int gameAction) {
		gameRunning = true;
		if (this.intro) {
			this.endIntro();
			return;
		}
		if (this.page) {
			// 0 and # always close the page; 5 and 8 close it only at its end and scroll it
			// otherwise.
			if (keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_POUND
					|| TextDialog.isAtEnd() && (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM8))
				this.closePage();
			else if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM8)
				TextDialog.scrollBy(1);
			return;
		}
		if (keyCode == Canvas.KEY_NUM0) {
			this.showPage(ResourceLoader.getFormattedString(8, new String[] { String.valueOf(player.health),
					String.valueOf(player.maxHealth), String.valueOf(upgrades[6]), String.valueOf(upgrades[0]),
					String.valueOf(upgrades[1]), String.valueOf(upgrades[3]), String.valueOf(storyProgress) }));
			return;
		}
		if (keyCode == Canvas.KEY_POUND) {
			this.showPage(ResourceLoader.getString(35 + storyProgress));
			return;
		}
		if (this.dialogOpen) {
			if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.FIRE || gameAction == Canvas.DOWN)
				this.pageDialog();
			return;
		}
		if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) {
			// Adding 3 modulo 4 steps back: skill 0 with key 1 becomes 3.
			this.skill = (this.skill + (keyCode == Canvas.KEY_NUM3 ? 1 : 3)) % 4;
			return;
		}
		if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
			this.useSkill();
			return;
		}
		if (keyCode == Canvas.KEY_NUM7) {
			if (playerWeaponCount > 0)
				this.shoot(player.weaponIds[--playerWeaponCount], 60, player.damage);
			return;
		}
		if (keyCode == Canvas.KEY_NUM9) {
			if (upgrades[6] > 0) {
				upgrades[6]--;
				// Heals at most 30 and never past maxHealth; at full health a blood is still used
				// and heals 0.
				player.heal(Math.min(30, player.maxHealth - player.health));
			}
			return;
		}
		int direction = -1;
		if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
			direction = 0;
		else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)
			direction = 1;
		else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
			direction = 2;
		else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)
			direction = 3;
		if (direction != -1) {
			// One direction at a time; only releasing that same key stops the hero.
			keyDown = true;
			pressedKey = keyCode;
			player.clearDirections();
			player.pressDirection(direction);
		}
	}

	public void keyReleased(int keyCode, int gameAction) {
		if (keyDown && keyCode == pressedKey) {
			keyDown = false;
			player.clearDirections();
		}
	}

	// The right soft key ("Меню"): keeps the game and returns to the main menu
	public synchronized void onCommand(Command command) {
		if (command == this.menuCommand) {
			// Saved first, so Continue resumes from here.
			this.saveGame();
			this.toMenu = true;
		}
	}
}
