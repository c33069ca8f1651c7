import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;

/** Starts the real MIDlet in MicroEmulator's headless phone, in this JVM, and presses its keys. */
final class Phone {

	/**
	 * MicroEmulator's soft key codes. The digit keys use their characters, '0' to '9' being 48 to
	 * 57.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	// The screen as the phone's last whole repaint left it
	private static volatile int[] shown = new int[0];

	private Phone() {
	}

	/** Starts FairyWorld and waits until its first question (GameMIDlet state 2) shows its icon. */
	static FairyWorld start() throws Exception {
		return start("memory");
	}

	/** rms: "memory", or "file" for record stores kept under user.home from one run to the next. */
	static FairyWorld start(String rms) throws Exception {
		// The system class loader lets the test and the MIDlet share classes, and so statics such
		// as FairyWorld.player.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "FairyWorld" });
		// each repaint is copied once it is done: a read of the screen never catches one half drawn
		DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(image -> shown = pixels(image));
		waitFor("the sound question", new Check() {
			public boolean ok() {
				return GameMIDlet.getInstance() != null && GameMIDlet.getInstance().state == 2
						&& count(0x3366CC) > 0;
			}
		});
		return (FairyWorld) GameMIDlet.getInstance();
	}

	/** Answers the sound question with "Да" and leaves the cover for the main menu. */
	static FairyWorld startToMenu() throws Exception {
		return startToMenu("memory");
	}

	static FairyWorld startToMenu(String rms) throws Exception {
		FairyWorld game = start(rms);
		press(LEFT_SOFT);
		waitFor("the cover", new Check() {
			public boolean ok() {
				return count(0x2E5E3A) > 1000;
			}
		});
		press(53);
		return game;
	}

	/** The game's 128x128 screen as the phone shows it, 0xRRGGBB a pixel. */
	static int[] screen() {
		return shown;
	}

	private static int[] pixels(Image image) {
		// Sized by the game's own screen constants, 128x128.
		int[] pixels = new int[GameMIDlet.screenWidth * GameMIDlet.screenHeight];
		image.getRGB(pixels, 0, GameMIDlet.screenWidth, 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] &= 0xFFFFFF;
		return pixels;
	}

	/** Waits until exactly this many pixels of the screen have this colour. */
	static void waitForPixels(String what, final int rgb, final int pixels) throws Exception {
		// An exact count, not a lower bound.
		waitFor(what, () -> count(rgb) == pixels);
	}


	/** How many pixels of the screen have this colour. */
	static int count(int rgb) {
		int n = 0;
		int[] pixels = screen();
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] == rgb)
				n++;
		return n;
	}

	/** Presses and releases a key on the game's canvas, then lets the game run a while. */
	static void press(int keyCode) throws Exception {
		// 150 ms down, then another 150 ms after the release.
		hold(keyCode, 150);
	}

	static void hold(int keyCode, int millis) throws Exception {
		GameCanvas canvas = GameMIDlet.getInstance().canvas;
		canvas.keyPressed(keyCode);
		Thread.sleep(millis);
		canvas.keyReleased(keyCode);
		// Time for the game to act on the release before the next key comes.
		Thread.sleep(150);
	}

	/** Holds a key until the check passes, then lets it go. */
	static void walk(String where, int keyCode, Check until) throws Exception {
		GameCanvas canvas = GameMIDlet.getInstance().canvas;
		canvas.keyPressed(keyCode);
		// The key is released even if the wait times out, so it is never left down.
		try {
			waitFor(where, until);
		} finally {
			canvas.keyReleased(keyCode);
		}
		Thread.sleep(100);
	}

	/** From the main menu: New Game, and a key that skips the opening text. */
	static FairyWorld newGame() throws Exception {
		FairyWorld game = startToMenu();
		press(53);
		waitFor("the game", () -> SettingsStore.getActiveState() == 1 && FairyWorld.gameRunning);
		// The second 5 skips the opening text.
		press(53);
		return game;
	}

	/** Waits until the main menu is back and has the keys: the game hands them over a moment after it leaves. */
	static void waitForMenu() throws Exception {
		final GameMIDlet game = GameMIDlet.getInstance();
		// Compared by identity: the menu must hold the keys, which screen 1 alone does not show.
		waitFor("the main menu", () -> SettingsStore.getActiveState() == 0 && SettingsStore.screen == 1
				&& field(game, GameMIDlet.class, "currentState") == game.menu);
	}

	/** Walks the hero at a map monster until they meet and the battle begins. */
	static void meet(Monster monster) throws Exception {
		chase(monster, () -> FairyWorld.gameMode == 1);
	}

	/** Walks the hero at a monster until the check passes. */
	static void chase(Monster monster, Check until) throws Exception {
		until("the hero to walk at the monster", until, () -> {
			int dx = monster.pixelX - FairyWorld.player.pixelX;
			int dy = monster.pixelY - FairyWorld.player.pixelY;
			// He moves along the longer axis, 100 ms at a time, and the check is rerun between
			// steps.
			if (Math.abs(dx) > Math.abs(dy))
				hold(dx > 0 ? 54 : 52, 100);
			else
				hold(dy > 0 ? 56 : 50, 100);
		});
	}

	/** The hero's tile column and row. */
	static int column() {
		// Integer division by the tile size gives whole tiles.
		return FairyWorld.player.pixelX / FairyWorld.tileSize;
	}

	static int row() {
		return FairyWorld.player.pixelY / FairyWorld.tileSize;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	interface Step {
		void take() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		until(what, check, () -> Thread.sleep(20));
	}

	/** Takes a step at a time until the check passes. */
	static void until(String what, Check check, Step step) throws Exception {
		// A 20 s budget. The check comes before each step, so a check that already passes takes no
		// step.
		long end = System.currentTimeMillis() + 20000;
		while (!between(check)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			step.take();
		}
	}

	// FairyWorld's frame and its keys hold the MIDlet's lock: a check that holds it too sees no frame half done
	private static boolean between(Check check) throws Exception {
		synchronized (GameMIDlet.getInstance()) {
			return check.ok();
		}
	}

	/** A private field of the game's own code, for what the screen can't show. */
	static Object field(Object owner, Class type, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		// Needed for private fields. For a static field the owner may be null.
		field.setAccessible(true);
		return field.get(owner);
	}
}
