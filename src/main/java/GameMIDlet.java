/*
 * Runs the MIDlet lifecycle and a game thread that, each frame, measures time, picks a GameState
 * from SettingsStore's active state, updates it and repaints the canvas synchronously. Before any
 * state is chosen, a start-up phase driven by the int field state runs initialisation, a sound
 * prompt and the subclass's updateState, and receives keys and commands in place of a GameState.
 * The class is itself one of the selectable states through its abstract GameState methods,
 * alongside the menu. Screen size, the single instance and several SettingsStore and FairyWorld
 * statics are shared with other classes. pauseApp and destroyApp stop the loop through the paused
 * and destroyed flags, and resumeFromBreak starts a fresh thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MIDlet implements Runnable, CommandListener, GameState {

	private int totalElapsed = 0;

	private long lastTickMillis = 0L;

	private int sampleIndex = 0;

	/**
	 * Ring of the last 8 frame durations in ms, indexed by sampleIndex, with sampleSum kept equal
	 * to their total.
	 */
	private int[] frameSamples = null;

	private int sampleSum = 0;

	private GameState currentState = null;

	protected GameCanvas canvas = null;

	protected MidiPlayer midiPlayer = null;

	protected MenuScreen menu = null;

	private volatile boolean destroyed = false;

	private boolean started = false;

	private boolean destroying = false;

	private volatile boolean paused = false;

	private boolean cleanedUp = false;

	private boolean fullRedraw = false;

	/**
	 * True only while repaintScreen waits in serviceRepaints; paintGame draws nothing at any other
	 * time.
	 */
	private boolean repainting = false;

	private boolean startUpActive = false;

	/**
	 * Start-up step: -1 not yet initialised, 1 item selection, 2 sound prompt, 3 the subclass's
	 * own start-up through updateState.
	 */
	public int state = 0;

	/**
	 * Command chosen during start-up, set by commandAction or FIRE and read by updateStartUp.
	 */
	private Command pendingCommand = null;

	private boolean promptBuilt = false;

	private Command leftCommand = null;

	private Command rightCommand = null;

	private int itemIndex = 0;

	private int itemCount = 0;

	String[] itemNames = null;

	private volatile Thread gameThread = null;

	public static int screenWidth = 0;

	public static int screenHeight = 0;

	private static GameMIDlet instance = null;

	public GameMIDlet() {
		this.totalElapsed = -1;
		this.lastTickMillis = -1L;
		this.sampleIndex = -1;
		this.frameSamples = null;
		this.sampleSum = -1;
		this.currentState = null;
		this.canvas = null;
		this.midiPlayer = null;
		this.menu = null;
		this.destroyed = false;
		this.started = false;
		this.destroying = false;
		this.paused = false;
		this.cleanedUp = false;
		this.fullRedraw = false;
		this.repainting = false;
		this.startUpActive = false;
		this.state = -1;
		this.pendingCommand = null;
		this.promptBuilt = false;
		this.leftCommand = null;
		this.rightCommand = null;
		this.itemNames = null;
		this.gameThread = null;
		// Registered first so getInstance works even if a later step below throws.
		instance = this;

		try {
			// Allocated before resetFrameTimer, which writes all 8 slots.
			this.frameSamples = new int[8];
			this.resetFrameTimer();

			this.canvas = new GameCanvas();
			// The sizes are fixed here rather than read from the canvas; setSoftKey and
			// paintSoftKeys position against them.
			screenWidth = 128;
			screenHeight = 128;

			this.midiPlayer = new MidiPlayer();

			// Each setLimit call is guarded on its own, so a failure is logged and construction
			// carries on.
			try {
				SettingsStore.setLimit(10, 1);
			} catch (Exception ex) {
				System.out.println(
						new StringBuffer().append(
								"GameMIDlet SettingsStore.setLimit(10, 1) error:")
										.append(ex).toString());
			}

			// The menu is built before TextDialog.init, which takes the menu's palette.
			this.menu = new MenuScreen(this.canvas);

			// Settings are loaded before loadDialog because it selects the string offsets for the
			// language stored in setting 12.
			SettingsStore.load();

			ResourceLoader.loadDialog();
			TextDialog.init(this.menu.getPalette());
			try {
				SettingsStore.setLimit(13, 1);
			} catch (Exception ex) {
				System.out.println(
						new StringBuffer().append(
								"GameMIDlet SettingsStore.setLimit(13, 1) error:")
										.append(ex).toString());
			}

			try {
				SettingsStore.setLimit(14, 1);
			} catch (Exception ex) {
				System.out.println(
						new StringBuffer().append(
								"GameMIDlet SettingsStore.setLimit(14, 1) error:")
										.append(ex).toString());
			}

		} catch (Throwable ex) {
			// Any other failure skips the remaining steps and leaves the later fields null.
			System.out.println(new StringBuffer().append("GameMIDlet:").append(ex).toString());
		}
	}

	public static final GameMIDlet getInstance() {
		return instance;
	}

	/**
	 * Called from both destroyApp and the end of run; the flag limits releaseResources to a single
	 * call.
	 */
	private void cleanupOnce() {
		if (!this.cleanedUp) {
			this.releaseResources();
			this.cleanedUp = true;
		}
	}

	protected abstract void releaseResources();

	protected final void startApp() {
		try {
			if (!this.started) {
				this.startUpActive = true;
				SettingsStore.setLimit(11, 1);
				// setGame must come before showScreen, which looks up the Display through the game
				// reference.
				this.canvas.setGame(this);
				this.canvas.showScreen(true);
				if (this.gameThread == null) {
					this.gameThread = new Thread(this);
					this.gameThread.start();
				}
				this.started = true;
			} else {
				// Adds the length of the pause to totalElapsed and to the samples, where it is
				// capped at 500 ms.
				this.updateFrameTimer();
				// back from pauseApp, which stopped the game thread and the tune
				this.resumeFromBreak();
			}
		} catch (Throwable ex) {
			System.out.println(new StringBuffer().append("startApp error:").append(ex).toString());
		}
	}

	protected final void pauseApp() {
		try {
			// The running loop checks this flag on each iteration and ends after its current
			// frame.
			this.paused = true;
			this.midiPlayer.reset();
			FairyWorld.gameRunning = false;
			FairyWorld.needsRepaint = true;
			FairyWorld.keyDown = false;
			FairyWorld.pressedKey = 0;
			// no join: hideNotify calls this on the phone's thread, which the game thread may be waiting on to paint;
			// the game thread ends itself at its next frame
			this.gameThread = null;

		} catch (Throwable ex) {
			System.out.println(new StringBuffer().append("pauseApp error:").append(ex).toString());
		}
	}

	protected final void resumeFromBreak() {
		try {
			SettingsStore.redrawDialog = true;
			// Restarting the tick here keeps the time spent paused out of the next frame's
			// duration.
			this.lastTickMillis = System.currentTimeMillis();
			// Cleared before the thread is created, or the new loop would exit at once.
			this.paused = false;
			// A loop count of -1 repeats the track indefinitely.
			this.midiPlayer.play(FairyWorld.musicTrack, -1);
			if (this.gameThread == null) {
				this.gameThread = new Thread(this);
				this.gameThread.start();
			}
			if (this.state != -1)
				TextDialog.scrollBy(0);

		} catch (Throwable ex) {
			System.out.println(
					new StringBuffer().append("resumeFromBreak error:").append(ex).toString());
		}
	}

	protected final void destroyApp(boolean unconditional) {
		try {
			// destroying tells run not to do its own cleanup and notifyDestroyed, because this
			// method does both.
			this.destroying = true;
			this.destroyed = true;
			this.midiPlayer.reset();
			if (this.gameThread != null) {
				try {
					// Waits for the loop to see destroyed and finish its frame before resources
					// are released.
					this.gameThread.join();
					this.gameThread = null;
				} catch (InterruptedException ex) {
					System.out.println(
							new StringBuffer().append("destroyApp join error:").append(ex)
									.toString());
				}
			}

			this.cleanupOnce();
		} catch (Throwable ex) {
			System.out.println(new StringBuffer().append("destroyApp error:").append(ex).toString());
		}
	}

	public final void exitGame() {
		this.notifyDestroyed();
	}

	public final void run() {

		try {
			// The loop also ends once pauseApp or resumeFromBreak has replaced gameThread, so an
			// old thread stops when a new one owns the loop.
			while (!this.destroyed && !this.paused && this.gameThread == Thread.currentThread()) {
				// Runs on every frame, start-up included, so totalElapsed keeps growing and the
				// average stays current.
				int frameTime = this.updateFrameTimer();
				this.currentState = this.selectNextState();
				if (this.currentState != null) {
					// enter() is called on the selected state every frame, not only when the state
					// changes.
					this.currentState.enter();
					// The state is checked again after enter(), which may have changed
					// SettingsStore's active state. On a change, exit() is called on the newly
					// selected state and timing restarts. next is null only when active state 4
					// has set destroyed, and the guard below then skips the update.
					GameState next = this.selectNextState();
					if (this.currentState != next) {
						if (next != null) {
							next.exit();
							this.resetFrameTimer();
						}
						this.currentState = next;
					} else if (this.currentState == this.menu) {
						this.onMenuFrame();
					}

					if (!this.destroyed && !this.paused) {
						try {
							this.currentState.update(frameTime, this.totalElapsed);
						} catch (Exception ex) {
							System.out.println(
									new StringBuffer().append("GameMIDlet.run() update():").append(
											ex).toString());
						}
						this.repaintScreen();
					}
				} else if (this.startUpActive) {
					// Repaints only when the start-up step reports work; it returns false on the
					// frame that ends start-up.
					boolean updated = this.updateStartUp(frameTime, this.totalElapsed);
					if (!this.destroyed && !this.paused && updated)
						this.repaintScreen();
				}

				Thread.yield();
			}

			// Reached when active state 4 ended the loop rather than destroyApp; the MIDlet then
			// cleans up and asks to be destroyed itself. A pause leaves destroyed false and does
			// neither.
			if (this.destroyed && !this.destroying) {
				this.cleanupOnce();
				this.notifyDestroyed();
			}
		} catch (Throwable ex) {
			System.out.println(new StringBuffer().append("run error:").append(ex).toString());
		}

	}

	public final void repaintScreen() {
		this.repainting = true;
		this.canvas.repaint();
		// serviceRepaints blocks until paint has run, so the flag stays set for the whole of that
		// paint call.
		this.canvas.serviceRepaints();
		this.repainting = false;
	}

	public final void paintGame(Graphics graphics) {
		// Only draw when the repaint was requested by the game thread
		if (!this.repainting)
			return;
		if (this.currentState != null) {
			// A transition is painted once for each time SettingsStore.changed is raised, except
			// when this MIDlet is the current state; redrawDialog is then raised for the dialog.
			if (this.currentState != this && SettingsStore.changed) {
				this.paintTransition(graphics);
				SettingsStore.changed = false;
				SettingsStore.redrawDialog = true;
			}
			try {
				this.currentState.paint(graphics, this.fullRedraw);
			} catch (Exception ex) {
				System.out.println(new StringBuffer().append("draw error:").append(ex).toString());
			}
		} else if (this.startUpActive) {
			this.paintCurrentState(graphics);
		}
	}

	protected abstract void paintTransition(Graphics graphics);

	public final void onKeyPressed(int keyCode) {
		if (this.currentState != null) {
			// Passes both the raw key code and its game action, so a state can react to either.
			this.currentState.handleKeyInput(keyCode, this.canvas.getGameAction(keyCode));
		} else if (this.startUpActive) {
			this.handleStartUpKey(keyCode, this.canvas.getGameAction(keyCode));
		}
	}

	public final void onKeyRepeated(int keyCode) {
		if (this.currentState != null)
			this.canvas.getGameAction(keyCode);
	}

	public final void onKeyReleased(int keyCode) {
		if (this.currentState != null) {
			this.currentState.keyReleased(keyCode, this.canvas.getGameAction(keyCode));
		}
	}

	public abstract void onCommand(Command command);

	protected abstract void onMenuFrame();

	public abstract void handleKeyInput(int keyCode, int gameAction);

	/**
	 * During start-up the command is only stored; updateStartUp acts on it on a later frame.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (this.currentState != null) {
			this.currentState.onCommand(command);
		} else if (this.startUpActive) {
			this.pendingCommand = command;
		}
	}

	public abstract void keyReleased(int keyCode, int gameAction);

	public abstract void paint(Graphics graphics, boolean fullRedraw);

	public abstract void update(int frameTime, int totalElapsed);

	public abstract void exit();

	public abstract void enter();

	private void initialize() {
		this.onInitialize();
	}

	protected abstract void onInitialize();

	protected abstract boolean updateState(int frameTime, int totalElapsed);

	private void handleStartUpKey(int keyCode, int gameAction) {
		switch (state) {
			case 1:
				// Down or 8 moves one item forward and Up or 2 one item back, stopping at either
				// end; the left soft key is relabelled with the new item's name. FIRE or 5 acts
				// like pressing that soft key.
				if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
					if (this.itemIndex < this.itemCount - 1) {
						SettingsStore.selectedItem++;
						TextDialog.scrollBy(1);
						this.itemIndex++;
						this.leftCommand = new Command(this.itemNames[this.itemIndex], Command.OK, 1);
						this.canvas.setSoftKey(this.leftCommand, null);
					}
				} else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
					if (this.itemIndex > 0) {
						SettingsStore.selectedItem--;
						TextDialog.scrollBy(-1);
						this.itemIndex--;
						this.leftCommand = new Command(this.itemNames[this.itemIndex], Command.OK, 1);
						this.canvas.setSoftKey(this.leftCommand, null);
					}
				} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
					this.pendingCommand = this.leftCommand;
				}
				break;
			case 3:
				this.handleKeyInput(keyCode, gameAction);
		}
	}

	private boolean updateStartUp(int frameTime, int totalElapsed) {
		boolean result = true;

		switch (state) {
			case -1:
				// Goes straight to step 3 and runs it in the same frame through the recursive
				// call.
				this.initialize();
				this.state = 3;
				result = this.updateStartUp(frameTime, totalElapsed);
				break;

			case 1:
				// In step 1 any stored command is dropped; once SettingsStore.enabled is false,
				// the sound prompt follows.
				if (!SettingsStore.enabled) {
					this.state = 2;
				} else {
					this.pendingCommand = null;
				}
				break;
			case 2:
				// Sound on/off prompt
				if (!this.promptBuilt) {
					this.leftCommand = new Command(ResourceLoader.getString(15), Command.OK, 1);
					this.rightCommand = new Command(ResourceLoader.getString(5), Command.CANCEL, 1);
					this.canvas.setSoftKey(this.leftCommand, null);
					this.canvas.setSoftKey(this.rightCommand, null);
					Image icon = ResourceLoader.getCachedImage(1);
					TextDialog.showDialog(icon, null, 1, 0, 0, screenWidth, screenHeight);
					TextDialog.setBodyText(ResourceLoader.getString(19));
					SettingsStore.redrawDialog = true;
					this.promptBuilt = true;
				} else if (this.pendingCommand != null) {
					if (this.pendingCommand == this.leftCommand) {
						SettingsStore.setSetting(9, 0);
						if (this.midiPlayer != null)
							this.midiPlayer.setEnabled(true);
					} else if (this.pendingCommand == this.rightCommand) {
						SettingsStore.setSetting(9, 1);
						if (this.midiPlayer != null)
							this.midiPlayer.setEnabled(false);
					}
					TextDialog.clear();
					this.canvas.clearSoftKey(this.leftCommand);
					this.canvas.clearSoftKey(this.rightCommand);
					this.leftCommand = null;
					this.rightCommand = null;
					this.state = 3;
					SettingsStore.enabled = false;
				}
				break;

			case 3:
				// When updateState returns false, start-up ends: active state 0 makes
				// selectNextState hand over to the menu on the next frame, and result false skips
				// this frame's repaint.
				if (!this.updateState(frameTime, totalElapsed)) {
					this.state = -1;
					this.startUpActive = false;
					result = false;
					SettingsStore.setActiveState(0);
				}
		}

		return result;
	}

	private void paintCurrentState(Graphics graphics) {
		switch (state) {
			case 1:
				// Step 1 raises both flags on every paint, so the dialog is redrawn in full each
				// time; step -1 draws nothing.
				SettingsStore.changed = true;
				SettingsStore.redrawDialog = true;
				TextDialog.draw(graphics);
				break;
			case 2:
				TextDialog.draw(graphics);
				break;
			case 3:
				this.paintState(graphics);
		}
	}

	protected abstract void paintState(Graphics graphics);

	protected final void resetFrameTimer() {
		// Seeds all 8 samples with 40 ms, so the first averages read 40 instead of climbing from
		// 0; 8 × 40 = 320.
		this.totalElapsed = 0;
		this.lastTickMillis = System.currentTimeMillis();
		this.sampleIndex = 0;
		for (int i = 0; i < 8; i++) {
			this.frameSamples[i] = 40;
		}
		this.sampleSum = 320;
	}

	// Returns the average frame time over the last 8 frames, each sample capped at 500 ms
	private int updateFrameTimer() {
		long currentTimeMillis;
		int elapsed = (int) ((currentTimeMillis = System.currentTimeMillis())
				- this.lastTickMillis);
		// totalElapsed gets the uncapped gap and only the sample is capped. Example: with all
		// samples at 40, a 600 ms gap is capped to 500, the sum becomes 320 - 40 + 500 = 780, and
		// the result is 780 >> 3 = 97.
		this.totalElapsed += elapsed;
		this.lastTickMillis = currentTimeMillis;
		if (elapsed > 500)
			elapsed = 500;
		this.sampleSum -= this.frameSamples[this.sampleIndex];
		this.sampleSum += elapsed;
		this.frameSamples[this.sampleIndex] = elapsed;
		// & 7 wraps the index from 7 back to 0.
		this.sampleIndex = this.sampleIndex + 1 & 7;
		return this.sampleSum >> 3;
	}

	private GameState selectNextState() {
		if (this.startUpActive)
			return null;
		// Values 0 and 1 select the menu or this MIDlet, 4 ends the loop by setting destroyed, and
		// any other value keeps the current state.
		switch (SettingsStore.getActiveState()) {
			case 0:
				return this.menu;
			case 1:
				return this;
			case 2:
			case 3:
			default:
				return this.currentState;
			case 4:
				this.destroyed = true;
				return null;
		}
	}
}
