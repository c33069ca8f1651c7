/*
 * Plays a new game through three battles: it fakes a meeting with a map monster so the game starts
 * a battle, waits for that monster's attack to show, then zeroes every monster's health to go back
 * to the map.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BattleTest {

	@Test
	public void theMonstersStrikeJumpAndShootAndHisBlowsTakeTheirHealth() throws Exception {
		Phone.newGame();
		meet(0);
		Phone.waitFor("a strike", () -> FairyWorld.player.health < 100);
		final Monster first = FairyWorld.monsters[0];
		Phone.chase(first, () -> first.health < first.maxHealth);
		win();

		meet(1);
		final Monster jumper = FairyWorld.monsters[0];
		assertEquals(2, jumper.monsterType);
		Phone.waitFor("a jump", () -> jumper.elevation > 0);
		win();

		meet(2);
		final int health = FairyWorld.player.health;
		Phone.waitFor("a shot and a circling shot in flight", () -> inFlight(1) && inFlight(10));
		Phone.waitFor("a hit", () -> FairyWorld.player.health < health);
	}

	// What Monster leaves when the hero meets the map monster of group g, team g
	static void meet(int g) throws Exception {
		// On the map, a set metGroupId makes actOnHero start a battle against battleTeams row g,
		// whose first member is monsterTable row g.
		FairyWorld.player.teamId = g;
		FairyWorld.player.metGroupId = g;
		Phone.waitFor("the battle", () -> FairyWorld.gameMode == 1);
	}

	static void win() throws Exception {
		// Once no monster is left alive, transitionTimer's 2000 ms run out before endBattle
		// reloads the map.
		for (int i = 0; i < FairyWorld.monsterCount; i++)
			FairyWorld.monsters[i].health = 0;
		Phone.waitFor("the map again", () -> FairyWorld.gameMode == 0);
		Thread.sleep(200);
	}

	private static boolean inFlight(int kind) {
		// Slots from 35 up hold the monsters' shots; the hero's arrows and magic shot sit below.
		for (int i = 35; i < BulletPool.nextSlot; i++)
			if (BulletPool.state[i] == 1 && BulletPool.kind[i] == kind)
				return true;
		return false;
	}
}
