/*
 * Takes a blood, saves with the right soft key and checks the menu then offers Continue. New Game
 * must warn before overwriting and allow backing out. Continue must restore his position, his
 * blood count and the taken item.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveAndContinueTest {

	@Test
	public void theSoftKeyKeepsTheGameAndContinuePutsTheHeroBackWhereHeLeft() throws Exception {
		Phone.newGame();
		Phone.walk("the items' row", 56, () -> Phone.row() == 10);
		Phone.walk("the blood", 54, () -> FairyWorld.upgrades[6] == 1);
		Phone.press(53);
		final int x = FairyWorld.player.pixelX;
		final int y = FairyWorld.player.pixelY;

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForMenu();
		assertEquals("Continue is offered", 0, SettingsStore.getLimit(15));
		// Setting 8 reads 1 once a game is saved.
		assertEquals(1, SettingsStore.getSetting(8));

		// New Game is now second, and asks before it overwrites the saved game
		Phone.press(56);
		Phone.press(53);
		Phone.waitFor("the warning", () -> SettingsStore.screen == 6);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> SettingsStore.screen == 1);

		// Key 2 moves back up to Continue, the first item.
		Phone.press(50);
		Phone.press(53);
		Phone.waitFor("the saved game", () -> SettingsStore.getActiveState() == 1 && FairyWorld.gameRunning);
		assertEquals(x, FairyWorld.player.pixelX);
		assertEquals(y, FairyWorld.player.pixelY);
		assertEquals(1, FairyWorld.upgrades[6]);
		assertEquals("the blood stays taken", 0, FairyWorld.itemFlags[0]);
	}
}
