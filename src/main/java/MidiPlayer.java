/*
 * Plays one MIDI track at a time from a resource named after the track number, closing any
 * previous Player first. The enabled flag gates play, and turning it off also stops the current
 * track. playerUpdate ignores all player events.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {

	private Player player = null;

	private boolean enabled = false;

	private boolean playing = false;

	public MidiPlayer() {
		this.player = null;
		this.enabled = true;
		this.playing = false;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!this.enabled)
			this.reset();
	}

	public final void play(int trackId, int loopCount) {
		// A track of -1 means no track, so the current one, if any, keeps playing.
		if (this.enabled && trackId != -1) {
			this.stop();

			if (this.player != null)
				this.closePlayer();

			this.playing = true;
			this.startPlayer(trackId, loopCount);
		}
	}

	private void stopIfNotPlaying() {
		if (this.player != null && !this.playing)
			this.closePlayer();
	}

	public final void stop() {
		if (this.player != null)
			this.closePlayer();
		this.playing = false;
	}

	public final void reset() {
		this.stop();
		this.stopIfNotPlaying();
		this.playing = false;
		if (this.player != null)
			this.closePlayer();
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
	}

	private void startPlayer(int trackId, int loopCount) {
		byte[] bytes = null;
		// Any exception during loading or starting is swallowed here.
		try {
			if (trackId != -1) {
				InputStream resourceAsStream = this
						.getClass()
						.getResourceAsStream(
								new StringBuffer().append(trackId)
										.append(".mid")
										.toString());
				DataInputStream stream;
				// The array is sized by available(), and the whole file is read into memory before
				// the player is created from it.
				bytes = new byte[(stream = new DataInputStream(
						resourceAsStream)).available()];
				stream.readFully(bytes);
				stream.close();
				System.gc();
				Thread.yield();
			}
			this.player = Manager
					.createPlayer(new ByteArrayInputStream(bytes),
							"audio/midi");
			this.player.addPlayerListener(this);
			this.player.prefetch();
			VolumeControl control;
			// The volume is set to 50 on the 0 to 100 scale only when the player offers a
			// VolumeControl.
			if ((control = (VolumeControl) this.player
					.getControl("VolumeControl")) != null)
				control.setLevel(50);
			this.player.setLoopCount(loopCount);
			this.player.start();
		} catch (Exception ex) {
		}
	}

	private void closePlayer() {
		this.player.close();
		this.player = null;
	}
}
