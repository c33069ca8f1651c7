/*
 * Checks the sound question's text, icon and black-on-white layout. The right soft key answers no,
 * giving setting 9 equal to 1 and music disabled. Then the cover appears, and 5 opens the main
 * menu, screen 1, with active state 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void asksAboutSoundThenShowsTheCoverAndTheMenu() throws Exception {
		FairyWorld game = Phone.start();
		assertEquals("Включить звук?", ResourceLoader.getString(19));
		Phone.waitFor("the question's icon, and its text in black on white", () -> Phone.count(0x3366CC) == 32 * 32
				&& Phone.count(0x000000) > 30 && Phone.count(0xFFFFFF) > 8000);

		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, SettingsStore.getSetting(9));
		assertEquals(Boolean.FALSE, Phone.field(game.midiPlayer, MidiPlayer.class, "enabled"));
		Phone.waitFor("the cover", () -> Phone.count(0x2E5E3A) > 10000);

		Phone.press(53);
		assertEquals(1, SettingsStore.screen);
		assertEquals(0, SettingsStore.getActiveState());
		Phone.waitFor("the main menu", () -> Phone.count(0x00FFFF) > 8000);
	}
}
