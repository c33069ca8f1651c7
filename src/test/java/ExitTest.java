/*
 * Four presses of 8 reach Exit, the fifth item with no saved game; choosing it sets state 4 and
 * cleanedUp.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

	@Test
	public void theMenuItemEndsTheMidlet() throws Exception {
		FairyWorld game = Phone.startToMenu();
		for (int i = 0; i < 4; i++)
			Phone.press(56);
		Phone.press(53);
		assertEquals(4, SettingsStore.getActiveState());
		assertEquals("releaseResources ran", Boolean.TRUE, Phone.field(game, GameMIDlet.class, "cleanedUp"));
	}
}
