/*
 * Checks that the right soft key on the main menu sets active state 4 and runs the MIDlet's
 * cleanup, read from its private cleanedUp flag.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitBySoftKeyTest {

	@Test
	public void theRightSoftKeyOnTheMainMenuEndsTheMidlet() throws Exception {
		FairyWorld game = Phone.startToMenu();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(4, SettingsStore.getActiveState());
		assertEquals("releaseResources ran", Boolean.TRUE, Phone.field(game, GameMIDlet.class, "cleanedUp"));
	}
}
