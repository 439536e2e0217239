package obtevia;

import com.girls.photo.editor.fairytale.coloring.R;

import java.util.Random;

import coloring.book.engine.activities.AllInOneActivity;
import sage.BodyType;
import sage.GameEngine;
import sage.GameObject;
import sage.Sprite;
import sage.sound.GameEvent;

/**
 * Releases the balloons of the game that follows a finished picture: they rise from the bottom of
 * the game view, each in its own column, and a touch marker that meets one pops it. When none is
 * left, popped or flown off the top, the game stops.
 */
public class GameController extends GameObject {
    private static final int BALLOONS = 5;
    private static final int BALLOON_LAYER = 1;

    public interface OnStopGame {
        void onStop();
    }

    private final Random mRandom = new Random();
    private OnStopGame onStopGame;
    private boolean mReleased;
    private boolean mStopped;
    private int mBalloonsLeft;

    /**
     * The engine is not kept; each call gets it passed in.
     */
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
        if (!mReleased) {
            // The game view has no size until it has been laid out after it was made visible.
            if (gameEngine.getHeight() > 0) {
                releaseBalloons(gameEngine);
            }
        } else if (mBalloonsLeft == 0 && !mStopped) {
            // Guards against a second removal and callback if onUpdate comes again before the
            // removal takes effect.
            mStopped = true;
            gameEngine.removeGameObject(this);
            if (onStopGame != null) {
                onStopGame.onStop();
            }
        }
    }

    private void releaseBalloons(GameEngine gameEngine) {
        // A width of 1000 gives columns 200 wide, with balloons centred at 100, 300, 500, 700 and
        // 900.
        int column = gameEngine.getWidth() / BALLOONS;
        for (int i = 0; i < BALLOONS; i++) {
            // Each balloon crosses the view in 3 to 5 seconds.
            new Balloon(gameEngine, i * column + column / 2, 3000 + mRandom.nextInt(2000))
                    .addToGameEngine(gameEngine, BALLOON_LAYER);
        }
        mBalloonsLeft = BALLOONS;
        mReleased = true;
    }

    private class Balloon extends Sprite {
        private final double mSpeed;
        private boolean mGone;

        /** A balloon just below the bottom of the view, centred on x. */
        public Balloon(GameEngine gameEngine, int x, long crossingMillis) {
            super(gameEngine, R.drawable.balloon, BodyType.Circular);
            // mX is the left edge, so half the width is taken off to centre the balloon.
            mX = x - mWidth / 2;
            // The top edge sits at the bottom of the view, so the balloon starts just out of
            // sight.
            mY = gameEngine.getHeight();
            // It travels the height plus its own height to clear the top. Height 1000, balloon 200
            // and 4000 ms give 0.3 px per ms.
            mSpeed = (gameEngine.getHeight() + mHeight) / (double) crossingMillis;
        }

        @Override
        public void startGame(GameEngine gameEngine) {
        }

        @Override
        public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
            mY -= mSpeed * elapsedMillis;
            // It leaves only once its bottom edge is above the top.
            if (mY + mHeight < 0) {
                leave(gameEngine);
            }
        }

        @Override
        public void onCollision(GameEngine gameEngine, Sprite otherObject) {
            // mGone stops a balloon that collides again before its removal from popping twice.
            if (!mGone && otherObject instanceof AllInOneActivity.DummyObject) {
                gameEngine.onGameEvent(GameEvent.BalloonPopped);
                leave(gameEngine);
            }
        }

        private void leave(GameEngine gameEngine) {
            mGone = true;
            gameEngine.removeGameObject(this);
        }

        @Override
        public void onRemovedFromGameEngine() {
            // Counts both pops and fly-offs. The controller stops at zero.
            mBalloonsLeft--;
        }
    }
}
