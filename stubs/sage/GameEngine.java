/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage;

import android.app.Activity;
import android.content.Context;

import sage.sound.SoundManager;

public class GameEngine {
    private final Activity mActivity;
    private SoundManager mSoundManager;
    private SoundManager mStoriesSoundManager;

    public GameEngine(Activity activity, StandardGameView gameView, int layers) {
        mActivity = activity;
    }

    public Context getContext() {
        return mActivity;
    }

    public void setSoundManager(SoundManager soundManager) {
        mSoundManager = soundManager;
    }

    public void setStoriesSoundManager(SoundManager soundManager) {
        mStoriesSoundManager = soundManager;
    }

    public void startGame() {
    }

    public void stopGame() {
    }

    public void addGameObject(GameObject gameObject, int layer) {
    }

    public void removeGameObject(GameObject gameObject) {
    }
}
