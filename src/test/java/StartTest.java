import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void splashThenTitleWhoseExitEndsTheMidlet() throws Exception {
		Phone.start();
		assertTrue(Phone.await(SplashCanvas.class) instanceof SplashCanvas);
		GameScreen2 game = Phone.game();
		assertEquals(GameScreen.modeTitle, game.mode);

		// 退出 is the fourth entry: UP from the first wraps round to it.
		Phone.display().keyPressed(game.getKeyCode(Canvas.UP));
		Phone.display().keyPressed(game.getKeyCode(Canvas.FIRE));
		for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) {
			Thread.sleep(10);
		}
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
