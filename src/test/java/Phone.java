import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator's headless mode does, once for the test JVM, and hands keys
 * to its display as the phone's keypad would.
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
}
