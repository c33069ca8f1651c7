/*
 * Steps through the skills with 1 and 3 and uses each with 5 in battle. Freeze stops every
 * monster, the shield starts at three hits and at most halves a blow, and the magic shot hurts a
 * monster once he is level with it. Reflect turns a monster's shot so it flies away from him.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkillsTest {

	@Test
	public void oneAndThreeChooseASkillAndFiveUsesIt() throws Exception {
		FairyWorld game = Phone.newGame();
		Phone.press(49);
		// From the start skill, 1 steps back and wraps to 3, so the start skill is 0.
		assertEquals("1 goes back to the last skill", 3, Phone.field(game, FairyWorld.class, "skill"));
		// 3 steps forward from 3 and wraps to 0.
		Phone.press(51);
		assertEquals("freeze", 0, Phone.field(game, FairyWorld.class, "skill"));
		BattleTest.meet(0);
		Phone.waitFor("the battle under way", () -> FairyWorld.haltTimer == 0);

		Phone.press(53);
		assertTrue(FairyWorld.freezeTimer > 0);
		int x = FairyWorld.monsters[0].posX;
		Thread.sleep(1000);
		assertEquals("no monster acts", x, FairyWorld.monsters[0].posX);

		Phone.press(51);
		// One press of 3 moves from freeze, 0, to the shield, 1.
		Phone.press(53);
		assertEquals("shield", 3, FairyWorld.shieldHits);
		final int health = FairyWorld.player.health;
		Phone.waitFor("a blow on the shield", () -> FairyWorld.shieldHits == 2);
		// A blow that takes at most 4 health counts as halved.
		assertTrue("halved", health - FairyWorld.player.health <= 4);

		Phone.press(51);
		Phone.press(51);
		final Monster target = FairyWorld.monsters[0];
		Phone.until("the magic shot hurts a monster", () -> target.health < target.maxHealth, () -> {
			// level with the monster's middle, then face it and cast
			int dy = target.pixelY - 13 - (FairyWorld.player.pixelY - 12);
			if (Math.abs(dy) > 6) {
				Phone.hold(dy > 0 ? 56 : 50, 60);
			} else {
				Phone.hold(target.pixelX > FairyWorld.player.pixelX ? 54 : 52, 40);
				Phone.press(53);
			}
		});
		BattleTest.win();

		// From the magic shot, 3, key 1 steps back to reflect, 2.
		Phone.press(49);
		BattleTest.meet(2);
		Phone.press(53);
		assertEquals("reflect", 3, FairyWorld.reflectHits);
		// the monster takes its time to aim: cast again, as a player would, once the reflection has worn off
		Phone.until("a shot bounces off him", () -> FairyWorld.reflectHits < 3, () -> {
			if (FairyWorld.reflectTime == 0)
				Phone.press(53);
			else
				Thread.sleep(20);
		});
		// and turns back from him: it flies away, not on through him
		boolean[] bounced = (boolean[]) Phone.field(null, BulletPool.class, "bounced");
		int turned = 0;
		synchronized (game) {
			// Scans the slots from 35 upward for shots that bounced and still fly.
			for (int s = 35; s < BulletPool.nextSlot; s++)
				if (bounced[s] && BulletPool.state[s] == 1) {
					// The offset from him times the x velocity is zero or more only when the shot
					// moves away; the long cast keeps the product from overflowing.
					assertTrue("it flies away", (long) (BulletPool.posX[s] - FairyWorld.player.posX) * BulletPool.velX[s] >= 0);
					turned++;
				}
		}
		assertTrue("the shot flies on", turned > 0);
	}
}
