/*
 * Runs the game twice in separate JVMs that share a temporary user.home, with file-backed record
 * stores. The first run saves a game and the second continues it. Each run prints its level and
 * hero position on a line starting "hero ". The test passes only when both lines match, so the
 * saved game and the sound setting must outlast the process.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

public class ContinueAfterRestartTest {

	@Test
	public void theSavedGameAndTheSettingsOutliveTheProgram() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		String saved = run(home, "save");
		assertEquals(saved, run(home, "continue"));
	}

	// Runs one start of the program in a JVM of its own, with its record stores in home
	private static String run(File home, String what) throws Exception {
		// The child uses this JVM's java binary and classpath, with this class as its main, and
		// headless AWT so the emulator starts with no display.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
				"ContinueAfterRestartTest", what);
		// Merging stderr into stdout lets one reader drain all output, including a stack trace
		// printed by a failing child.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		String result = null;
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		// Only the last line starting with "hero " is kept; the rest is the emulator's own output.
		for (String line = out.readLine(); line != null; line = out.readLine())
			if (line.startsWith("hero "))
				result = line;
		// A nonzero exit means play threw in the child.
		assertEquals(0, process.waitFor());
		return result;
	}

	// "save": no sound, a new game, a walk, the soft key; "continue": Continue, first in the menu
	public static void main(String[] args) {
		try {
			play(args[0]);
			// The exit code tells run whether play succeeded: 0 here, 1 after a printed failure.
			System.exit(0);
		} catch (Throwable failure) {
			failure.printStackTrace();
			System.exit(1);
		}
	}

	private static void play(String what) throws Exception {
		Phone.start("file");
		if (what.equals("save")) {
			// In the save run the right soft key answers the sound question with no sound, which
			// the continue run expects to find as setting 9 equal to 1.
			Phone.press(Phone.RIGHT_SOFT);
		} else {
			assertEquals("the sound setting kept in \"settings\"", 1, SettingsStore.getSetting(9));
			Phone.press(Phone.LEFT_SOFT);
		}
		Phone.waitFor("the cover", () -> Phone.count(0x2E5E3A) > 1000);
		// Key 5 leaves the cover for the main menu.
		Phone.press(53);
		if (what.equals("save")) {
			// With no save yet, New Game is the first item.
			Phone.press(53);
			Phone.waitFor("the game", () -> SettingsStore.getActiveState() == 1 && FairyWorld.gameRunning);
			// Skips the opening text.
			Phone.press(53);
			// Walking down to row 9 puts him somewhere other than the start, so a restored
			// position can be told apart.
			Phone.walk("a walk", 56, () -> Phone.row() == 9);
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitForMenu();
		} else {
			// A limit of 0 for key 15 marks Continue as offered.
			assertEquals("Continue is offered", 0, SettingsStore.getLimit(15));
			Phone.press(53);
			Phone.waitFor("the saved game", () -> SettingsStore.getActiveState() == 1 && FairyWorld.gameRunning);
		}
		// Level and pixel position, compared between the two runs.
		System.out.println("hero " + FairyWorld.currentLevel + " " + FairyWorld.player.pixelX + " " + FairyWorld.player.pixelY);
	}
}
