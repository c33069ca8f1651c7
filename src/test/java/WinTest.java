import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WinTest {

	@Test
	public void winningReturnsHimToTheMapWithThatMonsterGoneAlsoAfterSavingAndContinue() throws Exception {
		// Wins a battle by setting each monster to 1 health and chasing it. The hero must return
		// to the map near where he met them, briefly invulnerable, with that group gone. After
		// saving and Continue, the monster flags must keep the group removed.
		Phone.newGame();
		// a roaming monster may meet him on the walk already: both checks keep where he last stood on the map
		final int[] met = new int[2];
		// Each check records his position while still on the map, so met holds his last map spot
		// whichever monster meets him.
		final Phone.Check meets = () -> {
			if (FairyWorld.gameMode == 0) {
				met[0] = FairyWorld.player.pixelX;
				met[1] = FairyWorld.player.pixelY;
			}
			return FairyWorld.gameMode == 1;
		};
		Phone.walk("the monsters' field", 54, () -> meets.ok() || Phone.column() == 25);
		Phone.chase(FairyWorld.monsters[0], meets);
		// The group that met him, which the win must remove.
		final int group = FairyWorld.player.metGroupId;
		for (int i = 0; i < FairyWorld.monsterCount; i++) {
			final Monster monster = FairyWorld.monsters[i];
			monster.health = 1;
			// Stops when this monster dies, or when none are left alive.
			Phone.chase(monster, () -> !monster.isAlive() || FairyWorld.aliveMonsterCount == 0);
		}
		Phone.waitFor("the hero turns to the player", () -> FairyWorld.transitionTimer > 0);
		Phone.waitFor("the map", () -> FairyWorld.gameMode == 0);
		Thread.sleep(200);
		assertEquals(32, FairyWorld.mapWidth);
		// Within 24 pixels of the last position recorded before the battle.
		assertTrue("where he met them", Math.abs(FairyWorld.player.pixelX - met[0]) < 24 && Math.abs(FairyWorld.player.pixelY - met[1]) < 24);
		assertTrue("safe a while", FairyWorld.player.isInvulnerable());
		assertGone(group);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForMenu();
		Phone.press(53);
		Phone.waitFor("the saved game", () -> SettingsStore.getActiveState() == 1 && FairyWorld.gameRunning);
		// what Continue restored: no longer safe, he may meet a monster standing on him at once
		final byte[] there = (byte[]) Phone.field(null, FairyWorld.class, "monsterFlags");
		// Flag 0 for the beaten group, 1 for the other two.
		for (int i = 0; i < 3; i++)
			assertEquals(i == group ? 0 : 1, there[i]);
	}

	private static void assertGone(int group) {
		// Two of the field's three map monsters remain.
		assertEquals(2, FairyWorld.monsterCount);
		for (int i = 0; i < FairyWorld.monsterCount; i++)
			assertTrue(FairyWorld.monsters[i].groupId != group);
	}
}
