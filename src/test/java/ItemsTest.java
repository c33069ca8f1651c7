/*
 * Checks pickups on level 0's item row. Blood stays lying while the hero already holds five, and
 * is taken at four with a message. The sword is taken too, and the blood's tile stays empty even
 * after his count is cleared.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemsTest {

	private static final int LEFT = 52, RIGHT = 54, DOWN = 56;

	@Test
	public void walkingOverAnItemTakesItForGoodAndTellsWhatHeGotButASixthBloodStaysLying() throws Exception {
		Phone.newGame();
		FairyWorld.upgrades[6] = 5;
		Phone.walk("the items' row", DOWN, () -> Phone.row() == 10);
		Phone.walk("over the blood", RIGHT, () -> Phone.column() == 5);
		// The flag stays 1 while the blood lies on the map and turns 0 once it is taken.
		assertEquals("a sixth blood stays lying", 1, FairyWorld.itemFlags[0]);

		FairyWorld.upgrades[6] = 4;
		Phone.walk("the blood", LEFT, () -> FairyWorld.upgrades[6] == 5);
		assertEquals("Кровь: 5 из 5.", TextDialog.lastText);
		assertEquals(0, FairyWorld.itemFlags[0]);
		Phone.press(53);

		Phone.walk("the sword", RIGHT, () -> FairyWorld.upgrades[0] == 1);
		assertEquals("Вы нашли: меч.", TextDialog.lastText);
		Phone.press(53);
		// With the count at 0, a second pickup of that blood would show as 1.
		FairyWorld.upgrades[6] = 0;
		Phone.walk("back over where the blood lay", LEFT, () -> Phone.column() == 3);
		assertEquals("taken for good", 0, FairyWorld.upgrades[6]);
	}
}
