/*
 * Drives the main menu with number keys and joystick codes: 8 and -2 move down, 2 and -1 move up,
 * and 5, -5 and the left soft key open the highlighted item. The right soft key returns to the
 * menu and keeps the selection.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void movesWithTwoEightAndTheJoystickAndChoosesWithFiveFireAndTheSoftKey() throws Exception {
		Phone.startToMenu();
		// no saved game: New Game, Settings, Help, About, Exit
		assertEquals(0, SettingsStore.selectedItem);
		Phone.press(56);
		Phone.press(-2);
		assertEquals(2, SettingsStore.selectedItem);
		Phone.press(50);
		assertEquals(1, SettingsStore.selectedItem);
		Phone.press(-1);
		// A second -1 at the top leaves the cursor on item 0, so it does not wrap upward.
		Phone.press(-1);
		assertEquals(0, SettingsStore.selectedItem);

		Phone.press(-2);
		Phone.press(53);
		assertEquals("Settings", 4, SettingsStore.screen);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, SettingsStore.screen);
		assertEquals("the menu keeps its place", 1, SettingsStore.selectedItem);

		Phone.press(-2);
		Phone.press(-5);
		assertEquals("Help", 2, SettingsStore.screen);
		Phone.press(Phone.RIGHT_SOFT);

		Phone.press(-2);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("About", 3, SettingsStore.screen);
	}
}
