import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator's headless mode does, once for the test JVM; gives its
 * display, and keys to the game through getKeyCode as the keypad's would arrive.
 */
class Phone {
	static PriateCowry midlet;

	static synchronized PriateCowry start() {
		if (midlet == null) {
			Headless.main(new String[] { "--appclassloader", "system", "PriateCowry" });
			midlet = (PriateCowry) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits up to ten seconds for the current screen to be of the given class. */
	static Displayable await(Class kind) throws InterruptedException {
		for (int i = 0; i < 1000 && !kind.isInstance(current()); i++) {
			Thread.sleep(10);
		}
		return current();
	}

	/** The game's canvas, once the splash has handed the display to it. */
	static GameScreen2 game() throws InterruptedException {
		start();
		return (GameScreen2) await(GameScreen2.class);
	}

	/**
	 * From the title, FIRE on entry 0 (闯关模式) or 1 (无尽模式); the caller holds the game's lock,
	 * so the game moves on only by the ticks it runs.
	 */
	static void newGame(GameScreen2 game, int entry) {
		game.gameActive = false;
		game.mode = GameScreen.modeTitle;
		game.menuIndex = entry;
		press(game, Canvas.FIRE);
	}

	static void press(GameScreen2 game, int action) {
		game.keyPressed(game.getKeyCode(action));
	}

	static void ticks(GameScreen2 game, int n) {
		for (int i = 0; i < n; i++) {
			game.tick();
		}
	}

	/**
	 * After one tick of a new story game: rows 0 to 11 of the shaft empty, rows 12 to 61 full of
	 * kinds 1 to 4 laid so that no two alike touch, even with a column shifted a row; the player
	 * stands at row 11, column 3, facing down. Red (0) is left for the test's own stones.
	 */
	static PlayField knownMap(GameScreen2 game) {
		newGame(game, 0);
		game.tick();
		for (int y = 0; y < GameScreen.levelCount; y++) {
			for (int x = 1; x < 7; x++) {
				GameScreen.mapCells[y][x] = new byte[] {
						(byte) (y < 12 ? -1 : (y + 2 * x) % 4 + 1), 0, 0, 0 };
			}
		}
		PlayField field = game.field;
		field.row = 11;
		field.column = 3;
		field.state = PlayField.STATE_LANDED;
		field.facing = PlayField.FACE_DOWN;
		return field;
	}

	static void set(int y, int x, int kind) {
		GameScreen.mapCells[y][x][0] = (byte) kind;
	}

	static byte kind(int y, int x) {
		return GameScreen.mapCells[y][x][0];
	}
}
