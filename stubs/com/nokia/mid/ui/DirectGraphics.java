// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only what this game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws images through a MIDP 2.0 Graphics, plain or mirrored left to right.
 */
public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 1;

	private Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * manipulation is 0 for a plain image or FLIP_HORIZONTAL for one mirrored left to right.
	 */
	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		if (manipulation == FLIP_HORIZONTAL) {
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
					Sprite.TRANS_MIRROR, x, y, anchor);
		} else {
			g.drawImage(image, x, y, anchor);
		}
	}
}
