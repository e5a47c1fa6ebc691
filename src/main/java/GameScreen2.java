import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game's canvas: the title menu and the modes it leads to. GameUpdater polls gameActive,
 * scrollOffset, stageNumber and gameMode from its own thread.
 */
public class GameScreen2 extends FullCanvas {
	PriateCowry midlet;
	Display display;
	GameScreen screen;
	HighScoreStore store;

	volatile boolean gameActive;
	volatile int scrollOffset = 1;
	byte stageNumber = 1, gameMode;

	/**
	 * mode is GameScreen.modeTitle or GameScreen.modeRun; menuIndex is the title entry chosen.
	 */
	byte mode = GameScreen.modeTitle;
	int menuIndex;
	static final String[] menuItems = { "闯关模式", "无尽模式", "高分榜", "退出" };

	public GameScreen2(PriateCowry midlet, Display display) {
		this.midlet = midlet;
		this.display = display;
		screen = new GameScreen();
		store = new HighScoreStore();
		new Thread(new GameUpdater(screen, this)).start();
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		if (mode == GameScreen.modeTitle) {
			for (int i = 0; i < menuItems.length; i++) {
				g.setColor(i == menuIndex ? 0xffff00 : 0xffffff);
				g.drawString(menuItems[i], 64, 20 + i * 24, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (mode == GameScreen.modeTitle) {
			if (action == UP) {
				menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
			} else if (action == DOWN) {
				menuIndex = (menuIndex + 1) % menuItems.length;
			} else if (action == FIRE && menuIndex == 3) {
				PriateCowry.quit();
			}
		}
		repaint();
	}

	/**
	 * A short tone, a different note for each n.
	 */
	public void playSound(int n) {
		try {
			Manager.playTone(72 + n * 4, 100, 80);
		} catch (MediaException e) {
		}
	}
}
