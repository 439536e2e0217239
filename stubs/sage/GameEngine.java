/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import sage.sound.GameEvent;
import sage.sound.SoundManager;

/**
 * Runs its game objects on the main thread's looper, a frame every 16 ms: each object's onUpdate,
 * then the circular bodies that meet are told of each other, then the game view draws the sprites
 * layer by layer. Objects added or removed take effect between frames.
 */
public class GameEngine {
    private static final long FRAME_MILLIS = 16;

    private final Activity mActivity;
    private final StandardGameView mGameView;
    private final List<List<GameObject>> mLayers = new ArrayList<>();
    private final List<GameObject> mGameObjects = new ArrayList<>();
    private final List<GameObject> mObjectsToAdd = new ArrayList<>();
    private final List<GameObject> mObjectsToRemove = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SoundManager mSoundManager;
    private SoundManager mStoriesSoundManager;
    private boolean mRunning;
    private long mLastFrameMillis;

    private final Runnable mFrame = new Runnable() {
        public void run() {
            onFrame();
        }
    };

    public GameEngine(Activity activity, StandardGameView gameView, int layers) {
        mActivity = activity;
        mGameView = gameView;
        for (int i = 0; i < layers; i++) {
            mLayers.add(new ArrayList<GameObject>());
        }
        gameView.setLayers(mLayers);
    }

    public Context getContext() {
        return mActivity;
    }

    public int getWidth() {
        return mGameView.getWidth();
    }

    public int getHeight() {
        return mGameView.getHeight();
    }

    public void setSoundManager(SoundManager soundManager) {
        mSoundManager = soundManager;
    }

    public void setStoriesSoundManager(SoundManager soundManager) {
        mStoriesSoundManager = soundManager;
    }

    public void startGame() {
        mRunning = true;
        mLastFrameMillis = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mFrame);
        mHandler.postDelayed(mFrame, FRAME_MILLIS);
    }

    public void stopGame() {
        mRunning = false;
        mHandler.removeCallbacks(mFrame);
    }

    public void addGameObject(GameObject gameObject, int layer) {
        gameObject.mLayer = layer;
        mObjectsToAdd.add(gameObject);
    }

    public void removeGameObject(GameObject gameObject) {
        mObjectsToRemove.add(gameObject);
    }

    /** Plays the sound the sound manager has for the event. */
    public void onGameEvent(GameEvent gameEvent) {
        if (mSoundManager != null) {
            mSoundManager.playSoundForGameEvent(gameEvent);
        }
    }

    private void onFrame() {
        long now = SystemClock.uptimeMillis();
        long elapsedMillis = now - mLastFrameMillis;
        mLastFrameMillis = now;
        applyChanges();
        for (GameObject gameObject : mGameObjects) {
            gameObject.onUpdate(elapsedMillis, this);
        }
        checkCollisions();
        applyChanges();
        mGameView.invalidate();
        if (mRunning) {
            mHandler.postDelayed(mFrame, FRAME_MILLIS);
        }
    }

    private void checkCollisions() {
        for (int i = 0; i < mGameObjects.size(); i++) {
            if (!(mGameObjects.get(i) instanceof Sprite)) {
                continue;
            }
            Sprite a = (Sprite) mGameObjects.get(i);
            for (int j = i + 1; j < mGameObjects.size(); j++) {
                if (mGameObjects.get(j) instanceof Sprite && a.meets((Sprite) mGameObjects.get(j))) {
                    Sprite b = (Sprite) mGameObjects.get(j);
                    a.onCollision(this, b);
                    b.onCollision(this, a);
                }
            }
        }
    }

    private void applyChanges() {
        while (!mObjectsToRemove.isEmpty()) {
            GameObject gameObject = mObjectsToRemove.remove(0);
            if (mGameObjects.remove(gameObject)) {
                mLayers.get(gameObject.mLayer).remove(gameObject);
                gameObject.onRemovedFromGameEngine();
            }
        }
        while (!mObjectsToAdd.isEmpty()) {
            GameObject gameObject = mObjectsToAdd.remove(0);
            mGameObjects.add(gameObject);
            mLayers.get(gameObject.mLayer).add(gameObject);
            gameObject.startGame(this);
        }
    }
}
