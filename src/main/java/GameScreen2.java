import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game's canvas: the title menu and the modes it leads to. GameUpdater polls gameActive,
 * nextMapBuilt, stageNumber and gameMode from its own thread. The game runs on this canvas's own
 * thread, a tick about every 100 ms; a tick and a key take turns on this object's lock.
 */
public class GameScreen2 extends FullCanvas implements Runnable, CommandListener {
	PriateCowry midlet;
	Display display;
	GameScreen screen;
	HighScoreStore store;
	PlayField field;

	volatile boolean gameActive;
	volatile int nextMapBuilt = 1;
	byte stageNumber, gameMode;

	/**
	 * mode is GameScreen.modeTitle, GameScreen.modeRun, modeMessage, a passed stage's message, or
	 * modeScores, the high-score table; menuIndex is the title entry chosen.
	 */
	static final byte modeMessage = 10, modeScores = 11;
	byte mode = GameScreen.modeTitle;
	int menuIndex;
	/**
	 * Ticks spent in a pause: the player crushed, for crushTicks of them, or a stage's message,
	 * for messageTicks.
	 */
	int pauseTicks;
	static final int crushTicks = 15, messageTicks = 20;
	/**
	 * One drill a tick: a cell that a drill marks is gone by the tick's clearMarked before the
	 * next drill could find it again, score it again or hit a boulder past its fourth hit.
	 */
	boolean drilled;
	static final String[] menuItems = { "闯关模式", "无尽模式", "高分榜", "退出" };
	static final Command okCommand = new Command("确定", Command.OK, 1);

	public GameScreen2(PriateCowry midlet, Display display) {
		this.midlet = midlet;
		this.display = display;
		screen = new GameScreen();
		store = new HighScoreStore();
		new Thread(new GameUpdater(screen, this)).start();
		new Thread(this).start();
	}

	public void run() {
		for (;;) {
			if (gameActive) {
				tick();
				repaint();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Starts a game in mode 0 (story) or 1 (endless) on stage 1's first map.
	 */
	void startGame(byte gameMode) {
		this.gameMode = gameMode;
		field = new PlayField(screen, this);
		stageNumber = 0;
		nextStage();
		gameActive = true;
	}

	/**
	 * Stage stageNumber + 1 on its first map. loadLevel leaves mapCells to its caller: map 1 in
	 * mode 0 and stage 1 in mode 1 are odd.
	 */
	void nextStage() {
		stageNumber++;
		screen.loadLevel(stageNumber, gameMode, (byte) 1);
		GameScreen.mapCells = GameScreen.oddLevel;
		screen.subStage = 1;
		toTop();
		mode = GameScreen.modeRun;
		askNextMap();
	}

	/**
	 * Swaps in the map that GameUpdater built: the next sub-stage in mode 0, the next stage in
	 * mode 1, in the buffer of that number's parity.
	 */
	void nextMap() {
		int built = gameMode == 0 ? screen.subStage + 1 : stageNumber + 1;
		GameScreen.mapCells = built % 2 == 0 ? GameScreen.evenLevel
				: GameScreen.oddLevel;
		screen.subStage++;
		if (gameMode == 1) {
			stageNumber++;
		}
		toTop();
		askNextMap();
	}

	/**
	 * Has GameUpdater build the map after this one, while there is one: always in mode 1, and in
	 * mode 0 until the stage's last map, as stage n has n maps.
	 */
	void askNextMap() {
		if (gameMode == 1 || screen.subStage < stageNumber) {
			nextMapBuilt = 0;
		}
	}

	/**
	 * The player back at the top of a new map, and the view with it.
	 */
	void toTop() {
		field.row = 0;
		field.scrollStart = PlayField.BOARD_TOP;
		screen.scrollRow = 0;
		screen.rowLimit = 8;
		screen.wallFromRow = 0;
		screen.wallToRow = 0;
	}

	synchronized void tick() {
		if (mode == modeMessage) {
			if (++pauseTicks >= messageTicks) {
				pauseTicks = 0;
				if (stageNumber == GameScreen.stageFive) {
					endGame();
				} else {
					nextStage();
				}
			}
			return;
		}
		drilled = false;
		if (field.state != PlayField.STATE_LIFE_LOST) {
			field.advanceRow();
		} else if (++pauseTicks >= crushTicks) {
			pauseTicks = 0;
			field.state = field.previousState;
		}
		if (field.row == GameScreen.levelCount - 1) {
			if (gameMode == 0 && screen.subStage == stageNumber) {
				mode = modeMessage;
				return;
			} else if (nextMapBuilt == 1) {
				nextMap();
			}
		}
		field.compactColumns();
		field.resolveMatches();
		field.shiftBlocks();
		field.clearMarked();
		field.settleCell();
		field.timeLeft -= 4;
		if (field.lives == 0) {
			endGame();
		}
	}

	/**
	 * A finished game's score that reaches the table, a tie with its last entry included, asks
	 * for a name; either way the table is shown next.
	 */
	void endGame() {
		gameActive = false;
		mode = modeScores;
		store.loadScores();
		if (field.score >= HighScoreStore.scores[4]) {
			TextBox nameBox = new TextBox("请输入名字", "", 3, TextField.ANY);
			nameBox.addCommand(okCommand);
			nameBox.setCommandListener(this);
			display.setCurrent(nameBox);
		}
	}

	public void commandAction(Command c, Displayable d) {
		store.insertScore(field.score, ((TextBox) d).getString());
		display.setCurrent(this);
	}

	public void paint(Graphics g) {
		g.setColor(mode == modeMessage ? 0xffffff : 0);
		g.fillRect(0, 0, 128, 128);
		if (mode == GameScreen.modeRun) {
			screen.paint(g);
			field.paint(g);
			field.drawTimer(g);
		} else if (mode == modeMessage) {
			screen.drawStageMessage(g);
		} else if (mode == modeScores) {
			g.setColor(0xffffff);
			g.drawString("高分榜", 64, 4, Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < 5; i++) {
				g.drawString(HighScoreStore.names[i], 16, 28 + i * 18, Graphics.TOP
						| Graphics.LEFT);
				g.drawString(String.valueOf(HighScoreStore.scores[i]), 112,
						28 + i * 18, Graphics.TOP | Graphics.RIGHT);
			}
		} else if (mode == GameScreen.modeTitle) {
			for (int i = 0; i < menuItems.length; i++) {
				g.setColor(i == menuIndex ? 0xffff00 : 0xffffff);
				g.drawString(menuItems[i], 64, 20 + i * 24, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (mode == GameScreen.modeTitle) {
			if (action == UP) {
				menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
			} else if (action == DOWN) {
				menuIndex = (menuIndex + 1) % menuItems.length;
			} else if (action == FIRE && menuIndex < 2) {
				startGame((byte) menuIndex);
			} else if (action == FIRE && menuIndex == 2) {
				store.loadScores();
				mode = modeScores;
			} else if (action == FIRE && menuIndex == 3) {
				PriateCowry.quit();
			}
		} else if (mode == modeScores) {
			mode = GameScreen.modeTitle;
		} else if (mode == GameScreen.modeRun
				&& field.state != PlayField.STATE_LIFE_LOST) {
			if (action == LEFT) {
				field.facing = PlayField.FACE_LEFT;
				step(-1);
			} else if (action == RIGHT) {
				field.facing = PlayField.FACE_RIGHT;
				step(1);
			} else if (action == UP) {
				field.facing = PlayField.FACE_UP;
			} else if (action == DOWN) {
				field.facing = PlayField.FACE_DOWN;
			} else if (action == FIRE && !drilled) {
				drill();
			}
		}
		repaint();
	}

	/**
	 * Steps the player one column into an empty cell, or onto a capsule, which it takes as
	 * advanceRow takes one below.
	 */
	void step(int dx) {
		int x = field.column + dx;
		byte kind = GameScreen.mapCells[field.row][x][0];
		if (x >= 1 && x <= 6 && (kind == -1 || kind == PlayField.TYPE_OXYGEN)) {
			if (kind == PlayField.TYPE_OXYGEN) {
				GameScreen.mapCells[field.row][x][0] = -1;
				playSound(2);
				field.timeLeft = Math.min(field.timeLeft + 100 * 4, 100 * 19);
			}
			field.column = x;
		}
	}

	/**
	 * Drills the cell the player faces: a stone with its colour group, or one hit on a boulder.
	 */
	void drill() {
		int y = field.row, x = field.column;
		switch (field.facing) {
		case PlayField.FACE_LEFT:
			x--;
			break;
		case PlayField.FACE_RIGHT:
			x++;
			break;
		case PlayField.FACE_UP:
			y--;
			break;
		default:
			y++;
		}
		if (y >= 0 && y < GameScreen.levelCount) {
			byte kind = GameScreen.mapCells[y][x][0];
			if (kind >= 0 && kind <= PlayField.TYPE_BOULDER) {
				field.findConnected(y, x, kind);
				field.scoreGroup();
				field.state = PlayField.STATE_DRILLING;
				drilled = true;
			}
		}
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
