public class GameUpdater implements Runnable {
	GameScreen2 game;
	GameScreen screen;
	public GameUpdater(GameScreen screen,GameScreen2 game) {
		this.screen = screen;
		this.game = game;
	}

	/**
	 * Polls without end. When nextMapBuilt is 0, it loads the next stage in endless mode (gameMode 1)
	 * and the next sub-stage otherwise. It then sets nextMapBuilt to 1 so each load happens once.
	 */
	public void run() {
		for (;;) {
			if (game.gameActive) {
				if (game.nextMapBuilt == 0) {
					if (screen.gameMode == 1) {
						screen.loadLevel( (byte)(game.stageNumber + 1), game.gameMode,(byte)0);

						game.nextMapBuilt = 1;
					} else {

						screen.loadLevel(game.stageNumber,game.gameMode,(byte)(screen.subStage+1));
						game.nextMapBuilt  = 1;
					}
					System.gc();
				}
			}
		}
	}

}
