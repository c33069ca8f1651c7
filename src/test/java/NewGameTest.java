/*
 * Starts a new game with no save and checks that text 1 appears and scrolls. After 5 the hero must
 * stand on level 0 at column 2, row 6, with the camera at x 0 and y 64 pixels above him.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void theOpeningTextRollsUpThenTheHeroStandsAtTheStartWithTheCameraOnHim() throws Exception {
		Phone.startToMenu();
		Phone.press(53);
		assertEquals("no saved game: straight into the game", 1, SettingsStore.getActiveState());
		Phone.waitFor("the opening text", () -> ResourceLoader.getString(1).equals(TextDialog.lastText));
		final int[] before = Phone.screen();
		Phone.waitFor("the text rolls up", () -> !Arrays.equals(before, Phone.screen()));

		Phone.press(53);
		assertEquals(0, FairyWorld.currentLevel);
		assertEquals(2, Phone.column());
		assertEquals(6, Phone.row());
		assertEquals(0, FairyWorld.cameraX);
		// 64 is half the 128-pixel screen height, so he sits mid-screen vertically.
		assertEquals(FairyWorld.player.pixelY - 64, FairyWorld.cameraY);
		assertTrue("the hero is drawn", Phone.count(0xE0B080) > 100);
	}
}
