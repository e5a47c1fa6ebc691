/*
 * Plays the high-score path on the running MIDlet. A story game is lost on the game's own thread,
 * and endGame compares the score with the table's fifth entry; a name box follows only when the
 * score reaches it. HighScoreStore keeps the table in static arrays shared by every store, so each
 * test loads them first and compares copies.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoresTest {
	GameScreen2 game;

	public HighScoresTest() throws Exception {
		game = Phone.game();
	}

	/** A story game on its last breath with the given score, which the game's own thread ends. */
	void loseWith(int score) throws InterruptedException {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			field.score = score;
			field.lives = 1;
			// Air is below zero with one life left, so the game's thread is expected to take that
			// life, after which tick calls endGame.
			field.timeLeft = -1;
		}
		for (int i = 0; i < 500 && game.gameActive; i++) {
			Thread.sleep(10);
		}
		assertFalse(game.gameActive);
	}

	@Test
	public void goodScoreAsksANameThatTakesItsPlaceAboveATieAndIsKept() throws Exception {
		game.store.loadScores();
		String[] names = (String[]) HighScoreStore.names.clone();
		int[] scores = (int[]) HighScoreStore.scores.clone();
		// This score equals the third one, so the new entry is expected above the old one and the
		// old fifth entry drops off.
		loseWith(scores[2]);
		TextBox nameBox = (TextBox) Phone.await(TextBox.class);
		for (int i = 0; i < 500 && !nameBox.isShown(); i++) {
			Thread.sleep(10);
		}
		nameBox.setString("ZZZ");
		// The command goes through the display as the OK key would, reaching
		// GameScreen2.commandAction.
		Phone.display().commandAction(GameScreen2.okCommand, nameBox);
		assertSame(game, Phone.await(GameScreen2.class));
		assertEquals(GameScreen2.modeScores, game.mode);

		String[] expected = { names[0], names[1], "ZZZ", names[2], names[3] };
		assertArrayEquals(expected, HighScoreStore.names);
		assertArrayEquals(new int[] { scores[0], scores[1], scores[2], scores[2], scores[3] },
				HighScoreStore.scores);
		// The name is blanked here, so the expected name can only come back from the record store.
		HighScoreStore.names[2] = "";
		new HighScoreStore().loadScores();
		assertArrayEquals(expected, HighScoreStore.names);
	}

	@Test
	public void scoreBelowTheTableLeavesItAsItWas() throws Exception {
		game.store.loadScores();
		String[] names = (String[]) HighScoreStore.names.clone();
		loseWith(HighScoreStore.scores[4] - 1);
		Thread.sleep(300);
		assertSame(game, Phone.current());
		assertEquals(GameScreen2.modeScores, game.mode);
		game.store.loadScores();
		assertArrayEquals(names, HighScoreStore.names);
	}

	@Test
	public void defaultsAreWrittenWhenScoreIsMissing() throws Exception {
		RecordStore.deleteRecordStore("Score");
		new HighScoreStore();
		RecordStore score = RecordStore.openRecordStore("Score", false);
		assertEquals(5, score.getNumRecords());
		score.closeRecordStore();
	}
}
