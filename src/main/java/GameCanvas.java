/*
 * Full-screen canvas that passes painting, key events and visibility changes to a GameMIDlet, and
 * draws two soft-key labels or icons along the bottom 18 pixels. setGame must be called before the
 * canvas is shown, because every callback and showScreen go through the game reference. Key code
 * -6 fires the left command and -7 the right through the game's commandAction; all other keys go
 * to the game's key handlers. The two ignore flags let showScreen suppress the pause or resume
 * that the next visibility callback would otherwise trigger.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCn {
	protected GameMIDlet game = null;
	/**
	 * Set by showScreen(true) so the showNotify caused by its own setCurrent does not call
	 * resumeFromBreak; cleared as soon as it is consumed.
	 */
	private boolean ignoreShowNotify = false;
	/**
	 * Armed by showScreen(false) so the next hideNotify skips pauseApp; only that one callback
	 * consumes it.
	 */
	private boolean ignoreHideNotify = false;

	private Command leftCommand = null;

	private Command rightCommand = null;

	private Image leftIcon = null;

	private Image rightIcon = null;

	private int textColor = 0;

	private Font font = null;
	/**
	 * Top edges of the left and right labels, computed in setSoftKey; both start at 0 until a key
	 * is set.
	 */
	private int leftY = 0;
	private int rightY = 0;

	public GameCanvas() {
		this.game = null;
		this.ignoreShowNotify = false;
		this.ignoreHideNotify = false;
		this.leftCommand = null;
		this.rightCommand = null;
		this.leftIcon = null;
		this.rightIcon = null;
		this.setTextColor(-1);
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	public final void setGame(GameMIDlet game) {
		this.game = game;
	}

	/**
	 * The game frame is drawn first and the soft keys on top of it; anything thrown by either is
	 * swallowed.
	 */
	public final void paint(Graphics graphics) {
		try {
			this.game.paintGame(graphics);
			this.paintSoftKeys(graphics);
		} catch (Throwable ex) {
		}
	}

	protected final void keyPressed(int keyCode) {
		try {
			if (keyCode == -6) {
				if (this.leftCommand != null)
					this.game.commandAction(this.leftCommand, this);
			} else if (keyCode == -7) {
				if (this.rightCommand != null)
					this.game.commandAction(this.rightCommand, this);
			} else {
				this.game.onKeyPressed(keyCode);
			}
		} catch (Throwable ex) {
		}
	}

	/**
	 * Soft keys act only on press; their repeats and releases are not passed on to the game.
	 */
	protected final void keyRepeated(int keyCode) {
		try {
			if (keyCode != -6 && keyCode != -7)
				this.game.onKeyRepeated(keyCode);
		} catch (Throwable ex) {
		}
	}

	protected final void keyReleased(int keyCode) {
		try {
			if (keyCode != -6 && keyCode != -7)
				this.game.onKeyReleased(keyCode);
		} catch (Throwable ex) {
		}
	}

	protected final void hideNotify() {
		try {
			if (this.ignoreHideNotify)
				this.ignoreHideNotify = false;
			else
				this.game.pauseApp();
		} catch (Throwable ex) {
		}
	}

	protected final void showNotify() {
		try {
			if (this.ignoreShowNotify)
				this.ignoreShowNotify = false;
			else
				this.game.resumeFromBreak();
		} catch (Throwable ex) {
		}
	}

	public final void showScreen(boolean show) {
		if (show) {
			this.ignoreShowNotify = true;
			// The flag is set before setCurrent so it is already in place when the resulting
			// showNotify arrives.
			Display.getDisplay(this.game).setCurrent(this);
		} else {
			this.ignoreHideNotify = true;
		}
	}

	public final void setSoftKey(Command command, Image icon) {
		// Centre the label vertically in the 18-pixel soft key bar
		int baseY = GameMIDlet.screenHeight - 18;
		int y;
		if (icon == null)
			y = baseY + (18 - this.font.getHeight() >> 1);
		else
			y = baseY + (18 - icon.getHeight() >> 1);

		// Affirmative command types take the left key and dismissive ones the right; any other
		// type is ignored and leaves both keys unchanged.
		switch (command.getCommandType()) {
			case Command.SCREEN:
			case Command.OK:
			case Command.HELP:
			case Command.ITEM:
				this.leftCommand = command;
				this.leftIcon = icon;
				this.leftY = y;
				break;
			case Command.BACK:
			case Command.CANCEL:
			case Command.STOP:
			case Command.EXIT:
				this.rightCommand = command;
				this.rightIcon = icon;
				this.rightY = y;
		}
	}

	/**
	 * Only the command and icon are cleared; the stored y stays and still feeds the clip in
	 * paintSoftKeys.
	 */
	public final void clearSoftKey(Command command) {
		switch (command.getCommandType()) {
			case Command.SCREEN:
			case Command.OK:
			case Command.HELP:
			case Command.ITEM:
				this.leftCommand = null;
				this.leftIcon = null;
				break;
			case Command.BACK:
			case Command.CANCEL:
			case Command.STOP:
			case Command.EXIT:
				this.rightCommand = null;
				this.rightIcon = null;
		}
	}

	public final void setTextColor(int color) {
		this.textColor = color;
	}

	private void paintSoftKeys(Graphics graphics) {
		int clipTop;
		// The clip runs from one pixel above the higher label to the screen bottom, so the outline
		// pass at y - 1 is not cut off. With leftY 113 and rightY 110, the clip starts at y 109
		// and is 19 pixels high.
		graphics.setClip(0, clipTop =
				Math.min(this.leftY, this.rightY) - 1,
				GameMIDlet.screenWidth, GameMIDlet.screenHeight
						- clipTop);
		graphics.setFont(this.font);
		graphics.setColor(this.textColor);
		if (this.leftCommand != null) {
			if (this.leftIcon != null) {
				graphics.drawImage(this.leftIcon, 2, this.leftY, Graphics.TOP | Graphics.LEFT);
			} else {
				// White label with a black outline
				int x = 3;
				int y = this.leftY;
				graphics.setColor(0);
				// Four copies offset by one pixel left, up, right and down form the black outline
				// before the white label is drawn over them.
				graphics.drawString(this.leftCommand.getLabel(), x - 1, y, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(this.leftCommand.getLabel(), x, y - 1, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(this.leftCommand.getLabel(), x + 1, y, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(this.leftCommand.getLabel(), x, y + 1, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				graphics.drawString(this.leftCommand.getLabel(), x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (this.rightCommand != null) {
			if (this.rightIcon != null) {
				graphics.drawImage(this.rightIcon, GameMIDlet.screenWidth - 2,
						this.rightY, Graphics.TOP | Graphics.RIGHT);
			} else {
				// Anchored TOP | RIGHT, so the label's right edge sits 2 pixels from the screen
				// edge whatever its width.
				int x = GameMIDlet.screenWidth - 2;
				int y = this.rightY;
				graphics.setColor(0);
				graphics.drawString(this.rightCommand.getLabel(), x - 1, y, Graphics.TOP | Graphics.RIGHT);
				graphics.drawString(this.rightCommand.getLabel(), x, y - 1, Graphics.TOP | Graphics.RIGHT);
				graphics.drawString(this.rightCommand.getLabel(), x + 1, y, Graphics.TOP | Graphics.RIGHT);
				graphics.drawString(this.rightCommand.getLabel(), x, y + 1, Graphics.TOP | Graphics.RIGHT);
				graphics.setColor(16777215);
				graphics.drawString(this.rightCommand.getLabel(), x, y, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
}
