/*
 * Walks the hero through level 0 in one run. A wall at column 1 stops him, and once the camera
 * scrolls it keeps him 64 pixels from its left. A boat carries him over water, and a conveyor from
 * column 10 to 14 carries him past pits alive. Walking into a pit sets his health to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkingTest {

	private static final int UP = 50, LEFT = 52, RIGHT = 54, DOWN = 56;

	@Test
	public void wallsStopHimTheCameraFollowsAConveyorCarriesABoatCrossesAndAPitKills() throws Exception {
		Phone.newGame();
		// A second of left from the start reaches the wall.
		Phone.hold(LEFT, 1000);
		assertEquals("the wall stops him", 1, Phone.column());
		assertEquals(0, FairyWorld.cameraX);

		Phone.walk("the dock's row", RIGHT, () -> Phone.column() == 10);
		assertTrue("the camera scrolls", FairyWorld.cameraX > 0);
		// Once scrolled, the camera's x is his x minus 64, half the screen width.
		assertEquals(FairyWorld.player.pixelX - 64, FairyWorld.cameraX);
		Phone.walk("the dock's row", UP, () -> Phone.row() == 3);
		// boatState is 1 while he is aboard and 0 again on the far shore.
		Phone.walk("the boat", RIGHT, () -> FairyWorld.player.boatState == 1);
		Phone.walk("the far shore", RIGHT, () -> FairyWorld.player.boatState == 0);
		assertTrue("over the water", Phone.column() >= 18);

		Phone.walk("off the shore's edge", RIGHT, () -> Phone.column() == 19);
		Phone.walk("the path", DOWN, () -> Phone.row() == 6);
		Phone.walk("the conveyor's side", LEFT, () -> Phone.column() == 9);
		Phone.walk("the conveyor's row", DOWN, () -> Phone.row() == 8);
		Phone.walk("the conveyor", RIGHT, () -> Phone.column() == 10);
		// No key is held here: the conveyor alone moves him on to column 14.
		Phone.waitFor("the end of the conveyor", () -> Phone.column() == 14);
		assertTrue("carried over the pits", FairyWorld.player.isAlive());

		Phone.walk("beside the pits", UP, () -> Phone.row() == 7);
		Phone.walk("into a pit", LEFT, () -> !FairyWorld.player.isAlive());
		assertEquals(0, FairyWorld.player.health);
	}
}
