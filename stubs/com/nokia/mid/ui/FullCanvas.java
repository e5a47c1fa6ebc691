// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: only what this game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that takes the whole screen, with no title or command area.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
