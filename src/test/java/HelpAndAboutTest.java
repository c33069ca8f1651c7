/*
 * Opens Help and then About from the main menu. In each, 8 must change the page and 2 must restore
 * exactly the first page, compared as whole screen copies. The right soft key must return to menu
 * screen 1.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class HelpAndAboutTest {

	@Test
	public void pagesScrollWithTwoAndEightAndBackReturnsToTheMenu() throws Exception {
		Phone.startToMenu();
		// no saved game: Help is the third item, About the fourth (screens 2 and 3)
		for (int screen = 2; screen <= 3; screen++) {
			// Item index and screen number are equal for these two items, so this moves the cursor
			// to item 2, then 3.
			while (SettingsStore.selectedItem < screen)
				Phone.press(56);
			Phone.press(53);
			assertEquals(screen, SettingsStore.screen);
			// Waits until no menu colour is left, so the copy taken next shows the page alone.
			Phone.waitFor("the page over the menu", () -> Phone.count(0x00FFFF) == 0);
			final int[] first = Phone.screen();
			Phone.press(56);
			Phone.waitFor("8 shows the next page", () -> !Arrays.equals(first, Phone.screen()));
			Phone.press(50);
			Phone.waitFor("2 shows the first page again", () -> Arrays.equals(first, Phone.screen()));
			Phone.press(Phone.RIGHT_SOFT);
			assertEquals(1, SettingsStore.screen);
		}
	}
}
