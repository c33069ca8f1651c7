/*
 * Hides the game behind another screen: the game stops, its tune stops and the hero stays put. On
 * return the tune restarts, but he stands still until a fresh key, even though 6 was held down
 * when hidden. It then has the emulator pause and restart the MIDlet, and checks that he can still
 * walk.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

	@Test
	public void hidingTheGameStopsItAndItsTuneAndOnReturnTheHeroWaitsForAKey() throws Exception {
		FairyWorld game = Phone.newGame();
		assertEquals(Boolean.TRUE, Phone.field(game.midiPlayer, MidiPlayer.class, "playing"));
		// Right is pressed and never released, so the return shows whether a key held across the
		// hide still moves him.
		game.canvas.keyPressed(54);
		Thread.sleep(300);
		// another screen takes the phone's: the phone's own thread tells the canvas it is hidden
		final Display display = Display.getDisplay(game);
		display.setCurrent(new Form(""));
		final boolean[] free = new boolean[1];
		// callSerially runs on the phone's thread after the screen change has been handled there,
		// so the flag marks that the canvas has been told.
		display.callSerially(() -> free[0] = true);
		Phone.waitFor("the phone's thread free again", () -> free[0]);
		assertEquals(false, FairyWorld.gameRunning);
		assertEquals(Boolean.FALSE, Phone.field(game.midiPlayer, MidiPlayer.class, "playing"));
		int x;
		// Reading under the MIDlet's lock avoids catching a frame half done.
		synchronized (game) {
			x = FairyWorld.player.pixelX;
		}

		display.setCurrent(game.canvas);
		Phone.waitFor("the tune", () -> Boolean.TRUE.equals(Phone.field(game.midiPlayer, MidiPlayer.class, "playing")));
		// Half a second with no new key: his x must not change.
		Thread.sleep(500);
		assertEquals("he stands still", x, FairyWorld.player.pixelX);

		Phone.hold(54, 300);
		Phone.waitFor("he walks again", () -> FairyWorld.player.pixelX > x);

		// the phone pauses the MIDlet itself and starts it again (the emulator's window minimized and back)
		MIDletBridge.getMIDletAccess(game).pauseApp();
		Thread.sleep(300);
		// startApp directly after pauseApp, as the phone does on return.
		MIDletBridge.getMIDletAccess(game).startApp();
		int there;
		synchronized (game) {
			there = FairyWorld.player.pixelX;
		}
		Phone.hold(54, 300);
		Phone.waitFor("he walks after the phone's pause", () -> FairyWorld.player.pixelX > there);
	}
}
