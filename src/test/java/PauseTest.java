import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {

	@Test
	public void hidingTheGameStopsItAndItsTuneAndOnReturnTheHeroWaitsForAKey() throws Exception {
		FairyWorld game = Phone.newGame();
		assertEquals(Boolean.TRUE, Phone.field(game.midiPlayer, MidiPlayer.class, "playing"));
		game.canvas.keyPressed(54);
		Thread.sleep(300);
		game.canvas.hideNotify();
		assertEquals(false, FairyWorld.gameRunning);
		assertEquals(Boolean.FALSE, Phone.field(game.midiPlayer, MidiPlayer.class, "playing"));
		int x = FairyWorld.player.tileX;

		game.canvas.showNotify();
		Phone.waitFor("the tune", () -> Boolean.TRUE.equals(Phone.field(game.midiPlayer, MidiPlayer.class, "playing")));
		Thread.sleep(500);
		assertEquals("he stands still", x, FairyWorld.player.tileX);

		Phone.hold(54, 300);
		Phone.waitFor("he walks again", () -> FairyWorld.player.tileX > x);
	}
}
