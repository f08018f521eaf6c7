/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that puts itself
 * into full-screen mode, so the game draws on the whole display. Only what CowFarmCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here, unlike the Nokia UI API's FullCanvas, whose addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
