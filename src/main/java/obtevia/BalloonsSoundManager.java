/*
 * Gives SoundManager its asset paths: the pop effect for the event map, and the background music
 * file.
 */
package obtevia;

import android.content.Context;

import java.util.HashMap;

import sage.sound.GameEvent;
import sage.sound.SoundManager;

/** The app's background music and the balloon game's sounds. */
public class BalloonsSoundManager extends SoundManager {

    public BalloonsSoundManager(Context context) {
        super(context);
    }

    @Override
    protected void loadEventSounds(HashMap<GameEvent, Integer> mSoundsMap) {
        // GameController raises this event when a touch marker meets a balloon.
        mSoundsMap.put(GameEvent.BalloonPopped, loadSound("sfx/pop.wav"));
    }

    @Override
    protected String getMusicFileAssetPath() {
        return "sfx/balloons_music.wav";
    }
}
