/*
 * Checks that key 0 opens the hero's page, text 8 filled with his values, and hides the map until
 * 0 is pressed again. It also checks that # over the old man's words shows text 35, and that a
 * second # brings his words back over the map.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PagesTest {

	@Test
	public void zeroShowsTheHerosPageHashTheTaskAndAHiddenDialogComesBack() throws Exception {
		Phone.newGame();
		Phone.press(48);
		// A fresh hero gives 100 for the first two values and 0 for the other five.
		assertEquals(ResourceLoader.getFormattedString(8, new String[] { "100", "100", "0", "0", "0", "0", "0" }),
				TextDialog.lastText);
		Phone.waitFor("the page over the map", () -> Phone.count(0x5A9A3C) == 0);
		Phone.press(48);
		Phone.waitFor("the map again", () -> Phone.count(0x5A9A3C) > 0);

		Phone.walk("the old man", 50, () -> ResourceLoader.getString(30).equals(TextDialog.lastText));
		Phone.press(35);
		assertEquals(ResourceLoader.getString(35), TextDialog.lastText);
		Phone.press(35);
		assertEquals("the old man's words come back", ResourceLoader.getString(30), TextDialog.lastText);
		Phone.waitFor("his words on the map", () -> Phone.count(0x9B7D46) > 1000 && Phone.count(0x5A9A3C) > 0);
	}
}
