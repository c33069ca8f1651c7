import org.junit.Test;

public class LoseTest {

	@Test
	public void losingTheBattleEndsTheGame() throws Exception {
		Phone.newGame();
		// what Monster leaves when the hero meets the map monster of group 0, team 0
		FairyWorld.player.teamId = 0;
		FairyWorld.player.metGroupId = 0;
		Phone.waitFor("the battle", () -> FairyWorld.gameMode == 1);
		// With health at 1, any blow kills him.
		FairyWorld.player.health = 1;
		Phone.waitFor("a blow he does not survive", () -> !FairyWorld.player.isAlive());
		Phone.waitFor("the end of the game", () -> ResourceLoader.getString(2).equals(TextDialog.lastText));
		Phone.press(53);
		Phone.waitForMenu();
	}
}
