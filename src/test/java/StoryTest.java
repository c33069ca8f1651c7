/*
 * Steps the hero onto a story trigger, which shows text 26 and raises storyProgress to 1. A girl
 * and armour that were not drawn before then appear. Stepping off and back on leaves the progress
 * at 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

	private static final int RIGHT = 54, DOWN = 56;

	@Test
	public void aTriggerTellsItsEventAndAdvancesTheStoryWhichBringsALaterItemAndPerson() throws Exception {
		Phone.newGame();
		Phone.walk("the trigger's column", RIGHT, () -> Phone.column() == 16);
		Phone.walk("above the trigger", DOWN, () -> Phone.row() == 8);
		// Lets frames run, so the colour counts below see the current screen.
		Thread.sleep(200);
		assertEquals("no one there yet", 0, Phone.count(0xC080E0));
		assertEquals("no armour yet", 0, Phone.count(0x4060A0));

		Phone.walk("the trigger", DOWN, () -> FairyWorld.storyProgress == 1);
		assertEquals(ResourceLoader.getString(26), TextDialog.lastText);
		Phone.press(53);
		Phone.press(53);
		Phone.waitFor("the girl and the armour", () -> Phone.count(0xC080E0) > 0 && Phone.count(0x4060A0) > 0);

		Phone.walk("off the trigger", DOWN, () -> Phone.row() == 10);
		Phone.walk("onto the trigger again", 50, () -> Phone.row() == 9);
		assertEquals("it fires once", 1, FairyWorld.storyProgress);
		// The last text is still 26, so no further event fired.
		assertTrue(ResourceLoader.getString(26).equals(TextDialog.lastText));
	}
}
