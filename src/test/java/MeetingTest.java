/*
 * Walks toward the field's three map monsters until one meets the hero. It then checks game mode
 * 1, the 8-wide battle map, at least one monster, every one on the met team, music track 2, a
 * short halt, and that monsters get drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MeetingTest {

	@Test
	public void meetingAMonsterOnTheMapStartsTheBattleAgainstItsTeam() throws Exception {
		Phone.newGame();
		assertEquals("the field's three monsters", 3, FairyWorld.monsterCount);
		// Stops at column 25, or earlier if a roaming monster meets him on the way.
		Phone.walk("the monsters' field", 54, () -> Phone.column() == 25 || FairyWorld.gameMode == 1);
		Phone.meet(FairyWorld.monsters[0]);
		int team = FairyWorld.player.teamId;
		assertEquals(1, FairyWorld.gameMode);
		assertEquals("the battle map", 8, FairyWorld.mapWidth);
		assertTrue(FairyWorld.monsterCount > 0);
		for (int i = 0; i < FairyWorld.monsterCount; i++)
			assertEquals(team, FairyWorld.monsters[i].teamId);
		assertEquals(2, FairyWorld.musicTrack);
		assertTrue("everyone held a moment", FairyWorld.haltTimer > 0);
		Phone.waitFor("the monsters drawn", () -> Phone.count(0xA02020) + Phone.count(0x206040) + Phone.count(0x602080) > 300);
	}
}
