/*
 * Starts a battle with monster group 2 and checks that key 7 looses an arrow. While it flies the
 * weapon count drops from 3 to 2 and its slot holds kind 5, state 1. The arrow then hurts the
 * shooter, and the count returns to 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BowTest {

	@Test
	public void sevenShootsAnArrowTheWayHeFacesThatHurtsTheFirstMonsterItMeets() throws Exception {
		Phone.newGame();
		BattleTest.meet(2);
		Phone.waitFor("the battle under way", () -> FairyWorld.haltTimer == 0);
		// Key 5 casts the start skill, the freeze, so the shooter keeps still while the hero lines
		// up.
		Phone.press(53);
		final Monster shooter = FairyWorld.monsters[0];
		// level with the frozen shooter's middle, then face it
		Phone.walk("level with it", shooter.posY > FairyWorld.player.posY ? 56 : 50,
				() -> Math.abs(FairyWorld.player.pixelY - 12 - (shooter.pixelY - 17)) < 4);
		// A brief tap toward the shooter turns him to face it.
		Phone.hold(shooter.pixelX > FairyWorld.player.pixelX ? 54 : 52, 40);

		int slot = FairyWorld.player.weaponIds[2];
		// Pressing on the canvas directly, not through Phone.press, lets the arrow's slot be read
		// before the key is released and time passes.
		GameMIDlet.getInstance().canvas.keyPressed(55);
		assertEquals("an arrow is off", 2, FairyWorld.playerWeaponCount);
		assertEquals(5, BulletPool.kind[slot]);
		assertEquals(1, BulletPool.state[slot]);
		GameMIDlet.getInstance().canvas.keyReleased(55);
		Phone.waitFor("it hurts the shooter", () -> shooter.health < shooter.maxHealth);
		Phone.waitFor("the arrow is ready again", () -> FairyWorld.playerWeaponCount == 3);
	}
}
