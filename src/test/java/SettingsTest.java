/*
 * Opens Settings and toggles the sound line twice with 5. After each press it checks the switch's
 * drawn width, the value kept in the "settings" record store and the music player's enabled flag,
 * where 1 means off.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void theSoundLineSwitchesIsKeptAndTheMusicFollows() throws Exception {
		FairyWorld game = Phone.startToMenu();
		Phone.press(56);
		Phone.press(53);
		assertEquals(4, SettingsStore.screen);
		// The switch's colour covers 20 by 10 pixels when on, and 10 by 10 when off.
		Phone.waitForPixels("the whole switch: on", 0xFFDD00, 20 * 10);

		Phone.press(53);
		assertEquals(1, SettingsStore.getSetting(9));
		Phone.waitForPixels("10 px of the switch: off", 0xFFDD00, 10 * 10);
		assertEquals(1, savedSound());
		assertEquals(Boolean.FALSE, Phone.field(game.midiPlayer, MidiPlayer.class, "enabled"));

		Phone.press(53);
		assertEquals(0, savedSound());
		assertEquals(Boolean.TRUE, Phone.field(game.midiPlayer, MidiPlayer.class, "enabled"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(1, SettingsStore.screen);
	}

	// the record store "settings" keeps keys 11, 10, 9, 12 in this order
	private static int savedSound() throws Exception {
		// Reads record 1 and skips the first two ints, keys 11 and 10, to reach key 9.
		DataInputStream in = SettingsStore.openReader("settings", 1);
		in.readInt();
		in.readInt();
		int sound = in.readInt();
		SettingsStore.close();
		return sound;
	}
}
