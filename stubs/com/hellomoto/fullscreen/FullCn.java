/*
 * Stand-in for Motorola's com.hellomoto.fullscreen.FullCn, which no registry serves:
 * a MIDP 2.0 Canvas that takes the whole screen, soft keys included.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

	protected FullCn() {
		this.setFullScreenMode(true);
	}
}
