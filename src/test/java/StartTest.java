import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	void press(int action) throws InterruptedException {
		GameScreen2 game = (GameScreen2) Phone.current();
		Phone.display().keyPressed(game.getKeyCode(action));
		Thread.sleep(200);
	}

	@Test
	public void splashTitleTheFirstRunsHighScoresAndExit() throws Exception {
		Phone.start();
		assertTrue(Phone.await(SplashCanvas.class) instanceof SplashCanvas);
		GameScreen2 game = Phone.game();
		assertEquals(GameScreen.modeTitle, game.mode);

		// a pause and a resume, as for a call, go back to the game as it was
		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
		Thread.sleep(200);
		assertSame(game, Phone.current());

		// the table shown is read from the record store, which the first run filled
		HighScoreStore.names[0] = null;
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(GameScreen2.modeScores, game.mode);
		assertArrayEquals(new String[] { "AAA", "BBB", "CCC", "DDD", "EEE" }, HighScoreStore.names);
		assertArrayEquals(new int[] { 900, 800, 700, 600, 500 }, HighScoreStore.scores);
		press(Canvas.LEFT);
		assertEquals(GameScreen.modeTitle, game.mode);

		press(Canvas.DOWN);
		press(Canvas.FIRE);
		for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == Phone.midlet; i++) {
			Thread.sleep(10);
		}
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
