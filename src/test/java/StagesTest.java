/*
 * Walks a game through its maps and stages by ticks under the game's lock. GameUpdater's thread
 * builds the next map into the buffer of that map's parity; nextMapBuilt drops to 0 when a build
 * is asked for and is expected back at 1 once the map is built. GameScreen's scroll at a map's end
 * and loadLevel's choice of buffer are checked as well.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StagesTest {
	GameScreen2 game;

	public StagesTest() throws Exception {
		game = Phone.game();
	}

	/** Waits, holding the game's lock, until GameUpdater has built the map asked for. */
	void awaitBuild() throws InterruptedException {
		// The lock stays held while this waits up to five seconds, so the build is expected to
		// finish without it.
		for (int i = 0; i < 500 && game.nextMapBuilt == 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(1, game.nextMapBuilt);
	}

	void toTheBottom() {
		game.field.row = GameScreen.levelCount - 1;
		// The player's cell is emptied, and the next tick sees the last row, where
		// GameScreen2.tick either shows the message or swaps in the next map.
		Phone.set(game.field.row, game.field.column, -1);
		game.tick();
	}

	@Test
	public void storyStageGoesThroughItsMapsThenItsMessageThenTheNextStage() throws Exception {
		synchronized (game) {
			Phone.newGame(game, 0);
			toTheBottom();
			assertEquals(GameScreen2.modeMessage, game.mode);
			Phone.ticks(game, GameScreen2.messageTicks);
			assertEquals(2, game.stageNumber);
			assertEquals(GameScreen.modeRun, game.mode);
			assertNotNull(game.screen.backgroundImage);

			awaitBuild();
			game.field.score = 1234;
			toTheBottom();
			assertEquals(2, game.screen.subStage);
			// Map 2 has even parity, so it is read from evenLevel, and the score carries over.
			assertSame(GameScreen.evenLevel, GameScreen.mapCells);
			assertEquals(0, game.field.row);
			assertEquals(0, game.screen.scrollRow);
			assertEquals(1234, game.field.score);

			toTheBottom();
			// Map 2 is stage 2's last, so the message follows, then stage 3 on its odd first map.
			assertEquals(GameScreen2.modeMessage, game.mode);
			Phone.ticks(game, GameScreen2.messageTicks);
			assertEquals(3, game.stageNumber);
			assertEquals(1, game.screen.subStage);
			assertSame(GameScreen.oddLevel, GameScreen.mapCells);
			assertEquals(3, game.screen.stage);
		}
	}

	@Test
	public void afterStageFiveTheStoryEnds() {
		synchronized (game) {
			Phone.newGame(game, 0);
			// This puts the game on stage five's last map, with subStage equal to stageNumber, so
			// the message ends the game instead of loading another stage.
			game.stageNumber = 5;
			game.screen.subStage = 5;
			toTheBottom();
			Phone.ticks(game, GameScreen2.messageTicks);
			assertFalse(game.gameActive);
		}
	}

	@Test
	public void endlessMapBottomBringsTheNextStagesMap() throws Exception {
		synchronized (game) {
			Phone.newGame(game, 1);
			awaitBuild();
			// In endless mode each bottom brings the next stage: stage 2 in evenLevel, then stage
			// 3 in oddLevel.
			toTheBottom();
			assertEquals(2, game.stageNumber);
			assertSame(GameScreen.evenLevel, GameScreen.mapCells);
			assertEquals(GameScreen.modeRun, game.mode);
			awaitBuild();
			toTheBottom();
			assertEquals(3, game.stageNumber);
			assertSame(GameScreen.oddLevel, GameScreen.mapCells);
		}
	}

	@Test
	public void scrollRunsPastTheEndOfAMapButSnapsOnTheStagesLast() {
		GameScreen screen = game.screen;
		synchronized (game) {
			screen.loadLevel((byte) 2, (byte) 0, (byte) 1);
			// From 54 to 62, scroll(2) on stage 2's first map is expected to run past the end to
			// 56, with the wall from row 62; on its last map the view stays at 54.
			int[][] cases = { // subStage, then scrollRow, rowLimit, wallFromRow after scroll(2)
					{ 1, 56, 62, 62 }, { 2, 54, 62, 0 } };
			for (int i = 0; i < cases.length; i++) {
				screen.subStage = (byte) cases[i][0];
				screen.scrollRow = 54;
				screen.rowLimit = 62;
				screen.wallFromRow = 0;
				screen.scroll(2);
				assertEquals(cases[i][1], screen.scrollRow);
				assertEquals(cases[i][2], screen.rowLimit);
				assertEquals(cases[i][3], screen.wallFromRow);
			}
		}
	}

	@Test
	public void viewScrolledPastTheBackgroundAndBackStillPaints() {
		GameScreen screen = game.screen;
		synchronized (game) {
			screen.loadLevel((byte) 2, (byte) 0, (byte) 1);
			screen.subStage = 1;
			screen.scrollRow = 0;
			screen.rowLimit = 8;
			screen.scroll(9);
			screen.paint(Image.createImage(128, 128).getGraphics());
			screen.scroll(-9);
			screen.paint(Image.createImage(128, 128).getGraphics());
			assertEquals(0, screen.scrollRow);
		}
	}

	@Test
	public void loadLevelBuildsWallsAnEmptyShaftAndFullRowsInTheBufferOfItsParity() {
		GameScreen screen = game.screen;
		synchronized (game) {
			byte[][][][] buffers = { GameScreen.evenLevel, GameScreen.oddLevel,
					GameScreen.oddLevel, GameScreen.evenLevel };
			// Each row gives stage, mode and sub-stage. Mode 0 picks the buffer by the sub-stage's
			// parity and mode 1 by the stage's, as buffers lists.
			byte[][] calls = { { 1, 0, 2 }, { 2, 0, 1 }, { 3, 1, 0 }, { 4, 1, 0 } };
			for (int i = 0; i < calls.length; i++) {
				byte[][][] map = buffers[i];
				for (int y = 0; y < GameScreen.levelCount; y++) {
					// A 99 in column 3 of every row makes any row that loadLevel leaves unwritten
					// show up.
					map[y][3][0] = 99;
				}
				screen.loadLevel(calls[i][0], calls[i][1], calls[i][2]);
				for (int y = 0; y < GameScreen.levelCount; y++) {
					assertEquals(GameScreen.tileWall, map[y][0][0]);
					assertEquals(GameScreen.tileWall, map[y][7][0]);
					for (int x = 1; x < 7; x++) {
						assertEquals(y < 12, map[y][x][0] == -1);
						assertTrue(map[y][x][0] < 6);
					}
				}
			}
		}
	}
}
