/*
 * Casts the magic shot on the map twice. Aimed down, it stops at the rock on tile row 9. Aimed
 * right, it flies until its x reaches the camera's x plus 128. After each cast skillTimer drops to
 * 0, and a new cast sets the slot to state 1 again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MagicShotTest {

	@Test
	public void onTheMapTheShotFliesUntilItMeetsATileObjectOrLeavesTheScreen() throws Exception {
		FairyWorld game = Phone.newGame();
		// Three presses of 3 step the skill forward to the magic shot, skill 3.
		Phone.press(51);
		Phone.press(51);
		Phone.press(51);
		assertEquals("3 chose the magic shot", 3, Phone.field(game, FairyWorld.class, "skill"));
		final int slot = FairyWorld.player.weaponIds[3];

		Phone.walk("above the rock", 52, () -> Phone.column() == 1);
		// A short hold of 8 turns him to face the rock below.
		Phone.hold(56, 40);
		Phone.press(53);
		assertEquals(9, BulletPool.kind[slot]);
		Phone.waitFor("the rock stops it", () -> FairyWorld.skillTimer == 0);
		// Dividing posYHigh by 16 gives the shot's tile row.
		assertEquals("at the rock's tile", 9, BulletPool.posYHigh[slot] / 16);
		assertTrue(BulletPool.state[slot] != 1);

		Phone.hold(54, 40);
		Phone.press(53);
		Phone.waitFor("it leaves the screen", () -> FairyWorld.skillTimer == 0);
		assertTrue(BulletPool.posXHigh[slot] >= FairyWorld.cameraX + 128);
		Phone.press(53);
		assertEquals("and can be cast again", 1, BulletPool.state[slot]);
	}
}
