package obtevia;

import sage.GameEngine;
import sage.GameObject;

/** Releases the balloons of the game that follows a finished picture. */
public class GameController extends GameObject {

    public interface OnStopGame {
        void onStop();
    }

    private OnStopGame onStopGame;

    public GameController(GameEngine gameEngine) {
    }

    public void setOnStopGame(OnStopGame onStopGame) {
        this.onStopGame = onStopGame;
    }

    @Override
    public void startGame(GameEngine gameEngine) {
    }

    @Override
    public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
    }
}
