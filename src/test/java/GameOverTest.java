/*
 * Walks the hero into a pit and waits for text 2 at the end of his fall, then dismisses it with 5
 * and waits until the main menu has the keys again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {

	@Test
	public void onceTheHerosFallHasPlayedOutTheGameSaysSoAndReturnsToTheMenu() throws Exception {
		Phone.newGame();
		Phone.walk("beside the pit", 56, () -> Phone.row() == 8);
		Phone.walk("into the pit", 54, () -> !FairyWorld.player.isAlive());
		Phone.waitFor("the end of the fall", () -> ResourceLoader.getString(2).equals(TextDialog.lastText));
		Phone.press(53);
		Phone.waitForMenu();
	}
}
