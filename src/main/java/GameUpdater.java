public class GameUpdater implements Runnable {
	GameScreen2 state;
	GameScreen entity =null;
	public GameUpdater(GameScreen entity,GameScreen2 state) {
		this.entity = entity;
		this.state = state;
	}

	/**
	 * Polls without end. When scrollOffset is 0, it loads the next stage if entity.state is 1 and
	 * the next sub-stage otherwise. It then sets scrollOffset to 1 so each load happens once.
	 */
	public void run() {
		for (;;) {
			if (state.gameActive) {
				if (state.scrollOffset == 0) {
					if (this.entity.state == 1) {
						this.entity.loadLevel( (byte)(state.stageNumber + 1), state.gameMode,(byte)0);

						state.scrollOffset = 1;
					} else {

						this.entity.loadLevel(state.stageNumber,state.gameMode,(byte)(this.entity.subStage+1));
						state.scrollOffset  = 1;
					}
					System.gc();
				}
			}
		}
	}

}
