/*
 * A second GameScreen2 overrides playSound to record each tone's number. The drilled red is
 * expected to sound 0 as it vanishes on the tick, and the capsule below it sounds 2 when the
 * falling player breaks it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class SoundTest {
	@Test
	public void toneWhenStonesVanishAndWhenACapsuleBreaks() throws Exception {
		Phone.game();
		final StringBuffer sounds = new StringBuffer();
		GameScreen2 game = new GameScreen2(Phone.midlet, Display.getDisplay(Phone.midlet)) {
			public void playSound(int n) {
				sounds.append(n);
			}
		};
		synchronized (game) {
			Phone.knownMap(game);
			Phone.set(12, 3, 0);
			Phone.set(13, 3, 5);
			Phone.press(game, Canvas.FIRE);
			game.tick();
			assertEquals("0", sounds.toString());
			Phone.ticks(game, 2);
			assertEquals("02", sounds.toString());
		}
	}
}
