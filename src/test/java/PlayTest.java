/*
 * Drives play through tick and keyPressed while holding the game's lock, so the canvas thread's
 * own ticks wait and each step can be counted. knownMap lays kinds 1 to 4 with no two alike
 * touching, so only the reds (0) a test places can form a group. A group of n is expected to score
 * 100 × n + 10 × n × n.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {
	GameScreen2 game;

	public PlayTest() throws Exception {
		game = Phone.game();
	}

	@Test
	public void playerFallsDownTheShaftOntoTheStones() throws Exception {
		synchronized (game) {
			Phone.newGame(game, 0);
			assertSame(GameScreen.oddLevel, GameScreen.mapCells);
		}
		// the game's own thread ticks meanwhile
		PlayField field = game.field;
		for (int i = 0; i < 200 && (field.row < 11 || field.state != PlayField.STATE_LANDED); i++) {
			Thread.sleep(50);
		}
		synchronized (game) {
			assertEquals(PlayField.STATE_LANDED, field.state);
			assertTrue(field.row >= 11);
			byte below = Phone.kind(field.row + 1, field.column);
			assertTrue(below >= 0 && below <= PlayField.TYPE_BOULDER);
			// The view is expected to trail the player by three rows.
			assertEquals(field.row - 3, game.screen.scrollRow);
		}
	}

	@Test
	public void drilledStoneGoesWithItsColourGroupAndScores() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			Phone.set(12, 3, 0);
			Phone.set(13, 3, 0);
			Phone.set(13, 4, 0);
			Phone.press(game, Canvas.FIRE);
			// Three connected reds score 100 × 3 + 10 × 3 × 3 = 390, counted at the press, while
			// the cells go at the next tick.
			assertEquals(100 * 3 + 10 * 3 * 3, field.score);
			game.tick();
			assertEquals(-1, Phone.kind(12, 3));
			assertEquals(-1, Phone.kind(13, 3));
			assertEquals(-1, Phone.kind(13, 4));
			Phone.ticks(game, 3);
			assertEquals(13, field.row);
		}
	}

	@Test
	public void boulderGoesAtTheFourthHitAndCostsAir() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			Phone.set(12, 3, 4);
			for (int hit = 1; hit <= 3; hit++) {
				Phone.press(game, Canvas.FIRE);
				// A second FIRE in the same tick is ignored because of drilled, so each pass of
				// the loop gives exactly one hit.
				Phone.press(game, Canvas.FIRE);
				game.tick();
			}
			int air = field.timeLeft;
			// the third hit's look, bowlder3, not painted over by the fourth's
			game.screen.scrollRow = 8;
			game.screen.rowLimit = 16;
			assertEquals(0xaaaaaa, pixelsOfTheView(new int[] { 52, 68 })[0]);
			Phone.press(game, Canvas.FIRE);
			Phone.press(game, Canvas.FIRE);
			assertEquals(air - 400, field.timeLeft);
			assertEquals(100, field.score);
			game.tick();
			assertEquals(-1, Phone.kind(12, 3));
		}
	}

	@Test
	public void stoneLeftOverAHoleShakesThenFalls() {
		synchronized (game) {
			Phone.knownMap(game);
			Phone.set(14, 5, -1);
			Phone.set(13, 5, 0);
			Phone.ticks(game, 3);
			// After three ticks the red still sits over the hole, and its second byte has counted
			// past 4.
			assertEquals(0, Phone.kind(13, 5));
			assertTrue(GameScreen.mapCells[13][5][1] > 4);
			Phone.ticks(game, 7);
			assertEquals(0, Phone.kind(14, 5));
			// Seven ticks on, the red has dropped a row, and the kind 3 from row 12, given by (12
			// + 2 × 5) % 4 + 1, has followed it down.
			assertEquals(3, Phone.kind(13, 5));
			assertEquals(-1, Phone.kind(12, 5));
		}
	}

	@Test
	public void fallingGroupOfFourOfOneColourVanishesAndScores() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			for (int y = 12; y <= 15; y++) {
				Phone.set(y, 5, 0);
			}
			Phone.set(16, 5, -1);
			game.tick();
			for (int y = 12; y <= 15; y++) {
				assertEquals(-1, Phone.kind(y, 5));
			}
			// Four reds score 100 × 4 + 10 × 4 × 4 = 560, and all of them go in one tick.
			assertEquals(100 * 4 + 10 * 4 * 4, field.score);
		}
	}

	@Test
	public void aGroupScoresOnceAndAFallingPairKeepsTogether() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			// four reds, the top one already moving: scored once
			for (int y = 12; y <= 15; y++) {
				Phone.set(y, 5, 0);
				GameScreen.mapCells[y][5][1] = (byte) (y == 12 ? 4 : 10);
			}
			// a red moving onto four resting reds: scored too
			for (int y = 13; y <= 17; y++) {
				Phone.set(y, 2, 0);
			}
			GameScreen.mapCells[13][2][1] = 4;
			// two greens over a hole, the lower moving, the upper still shaking: they wait together
			Phone.set(14, 6, 2);
			Phone.set(13, 6, 2);
			Phone.set(15, 6, -1);
			GameScreen.mapCells[14][6][1] = 4;
			GameScreen.mapCells[13][6][1] = 7;
			game.tick();
			// The column-5 group gives 560 and the five reds of column 2 give 100 × 5 + 10 × 5 × 5
			// = 750, 1310 in all, so each group counts once.
			assertEquals(100 * 4 + 10 * 4 * 4 + 100 * 5 + 10 * 5 * 5, field.score);
			assertEquals(-1, Phone.kind(15, 6));
			// The two counters are expected equal, so the upper green falls together with the
			// lower.
			assertEquals(GameScreen.mapCells[13][6][1], GameScreen.mapCells[14][6][1]);
		}
	}

	@Test
	public void belowRowFiftyOnlyStonesOverAHoleStartToFall() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			field.row = 55;
			Phone.set(58, 2, -1);
			field.compactColumns();
			// The stone at row 57 of column 2 sits over the new hole and gets counter 10; its
			// neighbour in column 3 does not.
			assertEquals(10, GameScreen.mapCells[57][2][1]);
			assertEquals(0, GameScreen.mapCells[57][3][1]);
		}
	}

	@Test
	public void stepOntoACapsuleGivesAirAndAStoneBlocksTheStep() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			Phone.set(11, 2, 5);
			field.timeLeft = 1000;
			Phone.press(game, Canvas.LEFT);
			assertEquals(2, field.column);
			assertEquals(1400, field.timeLeft);
			assertEquals(-1, Phone.kind(11, 2));
			field.timeLeft = 1800;
			Phone.set(11, 1, 5);
			Phone.press(game, Canvas.LEFT);
			// 1800 + 400 would pass the cap of 100 × 19, so air stops at 1900.
			assertEquals(1900, field.timeLeft);

			Phone.set(11, 2, 1);
			Phone.press(game, Canvas.RIGHT);
			assertEquals(PlayField.FACE_RIGHT, field.facing);
			// A stone in the way turns the player but keeps the column.
			assertEquals(1, field.column);
		}
	}

	@Test
	public void fallingStoneCrushesThePlayerWhoPlaysOnAfterAPause() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			field.row = 13;
			// The player's cell is emptied, so the stone at row 12 above has only the player under
			// it.
			Phone.set(13, 3, -1);
			int ticks = 0;
			while (field.lives == 3 && ticks < 20) {
				game.tick();
				ticks++;
			}
			assertTrue(ticks > 5);
			assertEquals(2, field.lives);
			assertTrue(field.timeLeft > 1800);
			assertEquals(-1, Phone.kind(13, 3));
			assertEquals(-1, Phone.kind(12, 2));
			assertEquals(PlayField.STATE_LIFE_LOST, field.state);
			Phone.press(game, Canvas.LEFT);
			// keyPressed ignores moves while the state is STATE_LIFE_LOST.
			assertEquals(3, field.column);

			Phone.ticks(game, GameScreen2.crushTicks);
			// After crushTicks ticks, tick restores previousState, which here is STATE_LANDED.
			assertEquals(PlayField.STATE_LANDED, field.state);
			assertTrue(game.gameActive);
			Phone.press(game, Canvas.LEFT);
			assertEquals(2, field.column);
		}
	}

	@Test
	public void airDrainsAndTheLastLifeEndsTheGame() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			int air = field.timeLeft;
			game.tick();
			assertTrue(field.timeLeft < air);
			field.lives = 1;
			field.timeLeft = 1;
			// tick subtracts 4 air each time, and the last life is expected gone within two ticks,
			// after which tick calls endGame.
			Phone.ticks(game, 2);
			assertEquals(0, field.lives);
			assertFalse(game.gameActive);
		}
	}

	@Test
	public void panelShowsAirLivesAndScoreAtTheTopOfTheView() {
		synchronized (game) {
			PlayField field = Phone.knownMap(game);
			field.row = 30;
			game.screen.scrollRow = 27;
			game.screen.rowLimit = 35;
			field.timeLeft = 1000;
			// the air bar 10 pixels of 19, the panel beside it and above, the digits of 3 lives
			// and of the score 0
			assertArrayEquals(new int[] { 0x00c8ff, 0x3c3c3c, 0x3c3c3c, 0xffffff, 0xffffff },
					pixelsOfTheView(new int[] { 45, 6, 55, 6, 100, 2, 30, 8, 66, 5 }));
		}
	}

	/** The colours that GameScreen2.paint gives the points x0, y0, x1, y1 ... */
	int[] pixelsOfTheView(int[] points) {
		// Paints the whole canvas into an off-screen 128 × 128 image, then reads one pixel for
		// each point.
		Image view = Image.createImage(128, 128);
		game.paint(view.getGraphics());
		int[] colours = new int[points.length / 2];
		for (int i = 0; i < colours.length; i++) {
			view.getRGB(colours, i, 1, points[2 * i], points[2 * i + 1], 1, 1);
			// The alpha byte is dropped so that colours compare as 0xRRGGBB.
			colours[i] &= 0xffffff;
		}
		return colours;
	}
}
