import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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

	public static int[] zones = new int[0];

	public static int zoneCount = 0;

	public static int[] warps = new int[0];

	public static int warpCount = 0;

	public static byte[] items = new byte[0];

	public static int itemCount = 0;

	public static byte[] itemFlags = null;

	public static int[] upgrades = new int[7];

	public static byte[] eventTriggers = null;

	public static int storyProgress = 0;

	public static int[] levelProgress = null;

	public static byte[] switchTiles = new byte[0];

	public static int switchTileCount = 0;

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

	static {
		for (int i = 0; i <= 90; i++) {
			sinTable[i] = (int) (Math.sin(Math.toRadians(i)) * 65536.0);
			cosTable[i] = (int) (Math.cos(Math.toRadians(i)) * 65536.0);
		}
	}

	// A random number that is never negative
	public static final int random() {
		return rnd.nextInt() >>> 1;
	}

	// A circle of 512 steps, 16.16 fixed point
	public static final int sin(int a) {
		return BulletPool.sin((a & 511) * 45 >> 6);
	}

	public static final int cos(int a) {
		return BulletPool.cos((a & 511) * 45 >> 6);
	}

	// The length of (dx, dy) in whole pixels
	public static final int distance(int dx, int dy) {
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	// Halvings of a 16.16 move so that no step is longer than a quarter tile
	public static final int stepShift(int dx, int dy) {
		int longest = Math.max(Math.abs(dx), Math.abs(dy));
		int shift = 0;
		while ((longest >> shift) > (tileSize << 14) && shift < 16)
			shift++;
		return shift;
	}

	public static final boolean isPeaceful(int level) {
		return false;
	}

	public static final void setSkillActive(boolean active) {
	}

	public static final void startEvent(int event) {
	}

	public static final void fireTrigger(boolean story) {
		if (story)
			storyProgress++;
		else
			levelProgress[currentLevel]++;
	}

	protected void onInitialize() {
		boolean saved = SettingsStore.openReader("save", 1) != null;
		SettingsStore.close();
		try {
			SettingsStore.setLimit(15, saved ? 0 : 1);
		} catch (Exception ex) {
		}
		SettingsStore.setSetting(8, saved ? 1 : 0);
	}

	// Asks once whether to play sound (state 1 leads to the question), then hands over to the menu
	protected boolean updateState(int frameTime, int totalElapsed) {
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

	protected void onEngineEntered() {
		this.midiPlayer.setEnabled(SettingsStore.getSetting(9) == 0);
	}

	protected void releaseResources() {
		this.midiPlayer.reset();
		ResourceLoader.clearImageCache();
	}

	public void exit() {
	}

	public void enter() {
	}

	public void update(int frameTime, int totalElapsed) {
	}

	public void paint(Graphics graphics, boolean fullRedraw) {
	}

	public void handleKeyInput(int keyCode, int gameAction) {
	}

	public void keyReleased(int keyCode, int gameAction) {
	}

	public void onCommand(Command command) {
	}
}
