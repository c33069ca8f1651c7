/*
 * Checks that key 9 heals only when the hero carries blood: with none, health stays 50; after a
 * pickup, one press raises it to 80, empties the count and flashes him.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BloodTest {

	@Test
	public void nineSpendsABloodToHealHimAndWithNoneDoesNothing() throws Exception {
		Phone.newGame();
		FairyWorld.player.health = 50;
		Phone.press(57);
		assertEquals(50, FairyWorld.player.health);

		Phone.walk("the items' row", 56, () -> Phone.row() == 10);
		Phone.walk("the blood", 54, () -> FairyWorld.upgrades[6] == 1);
		// Key 5 first dismisses the pickup message, so the 9 press reaches the game.
		Phone.press(53);
		Phone.press(57);
		assertEquals(80, FairyWorld.player.health);
		assertEquals(0, FairyWorld.upgrades[6]);
		assertTrue("his health flashes", FairyWorld.healFlashTimer > 0);
	}
}
