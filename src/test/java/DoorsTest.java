/*
 * Walks the hero up into a shut door, which shows text 6 and keeps him on level 0. He then goes
 * through an open door into level 1 and back again. Each time it checks the map width, arrival
 * tile and music track.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DoorsTest {

	private static final int UP = 50, RIGHT = 54;

	@Test
	public void aShutDoorSaysSoAndAnOpenOneLeadsToItsLevelAndBack() throws Exception {
		Phone.newGame();
		// a door is met head-on: with the hero's middle on its middle half
		Phone.walk("below the shut door", RIGHT, () -> FairyWorld.player.pixelX >= 5 * 16 + 5);
		Phone.walk("the shut door", UP, () -> ResourceLoader.getString(6).equals(TextDialog.lastText));
		assertEquals(0, FairyWorld.currentLevel);
		Phone.press(53);

		Phone.walk("below the open door", RIGHT, () -> FairyWorld.player.pixelX >= 8 * 16 + 5);
		// He arrives on the 12-wide level 1 at column 5, row 3.
		Phone.walk("through the door", UP, () -> FairyWorld.currentLevel == 1);
		assertEquals(12, FairyWorld.mapWidth);
		assertEquals(5, Phone.column());
		assertEquals(3, Phone.row());
		assertEquals(1, FairyWorld.musicTrack);
		assertEquals("level 1 has no items", 0, FairyWorld.itemCount);

		// Walking up again from the arrival tile leads back to level 0, landing at column 8, row
		// 2, the open door's column.
		Phone.walk("the way back", UP, () -> FairyWorld.currentLevel == 0);
		assertEquals(32, FairyWorld.mapWidth);
		assertEquals(8, Phone.column());
		assertEquals(2, Phone.row());
		assertEquals(0, FairyWorld.musicTrack);
	}
}
