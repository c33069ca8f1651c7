/*
 * Interface for game states, declaring enter and exit hooks plus callbacks for timed updates,
 * painting with a full-redraw flag, key presses and releases, and LCDUI commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface GameState {
	public void enter();

	public void exit();

	public abstract void update(int frameTime, int totalElapsed);

	public abstract void paint(Graphics graphics, boolean fullRedraw);

	public abstract void handleKeyInput(int keyCode, int gameAction);

	public abstract void keyReleased(int keyCode, int gameAction);

	public abstract void onCommand(Command command);
}
