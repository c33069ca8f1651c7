/*
 * Walks the hero up into the old man and checks that the old man's text shows. The hero stays
 * below row 3 in column 2, even after the text is dismissed and he pushes up again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PeopleTest {

	@Test
	public void aPersonStandsInHisWayAndSaysTheirText() throws Exception {
		Phone.newGame();
		Phone.walk("the old man", 50, () -> ResourceLoader.getString(30).equals(TextDialog.lastText));
		assertTrue("he stops below the old man", Phone.row() > 3);
		Phone.press(53);
		Phone.press(53);
		Phone.hold(50, 500);
		assertTrue("still in his way", Phone.row() > 3);
		assertEquals(2, Phone.column());
	}
}
