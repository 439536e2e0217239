/*
 * Stand-in for the sage game engine, which can't be had: a small engine written from its callers.
 */
package sage.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays a looping background track from the assets while the "music.boolean" setting is on, and
 * the sounds of game events while the "sounds.boolean" setting is on. Subclasses name the track
 * and the sounds of their game events.
 */
public abstract class SoundManager {
    protected Context mContext;
    private MediaPlayer mBgPlayer;
    private final SoundPool mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();
    private final HashMap<GameEvent, Integer> mSoundsMap = new HashMap<>();

    public SoundManager(Context context) {
        mContext = context;
        loadEventSounds(mSoundsMap);
    }

    protected abstract void loadEventSounds(HashMap<GameEvent, Integer> mSoundsMap);

    protected abstract String getMusicFileAssetPath();

    private boolean isMusicOn() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("music.boolean", true);
    }

    private boolean isSoundOn() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("sounds.boolean", true);
    }

    /** Loads a sound from the assets for loadEventSounds; 0 when it can't be read. */
    protected int loadSound(String assetPath) {
        try (AssetFileDescriptor afd = mContext.getAssets().openFd(assetPath)) {
            return mSoundPool.load(afd, 1);
        } catch (IOException e) {
            Log.e("SoundManager", "can't load " + assetPath, e);
            return 0;
        }
    }

    public void playSoundForGameEvent(GameEvent event) {
        Integer soundId = mSoundsMap.get(event);
        if (soundId != null && isSoundOn()) {
            mSoundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }

    /** Plays the current track, or the subclass's track when none was chosen yet. */
    public void resumeBgMusic() {
        if (!isMusicOn()) {
            return;
        }
        if (mBgPlayer == null) {
            mBgPlayer = createPlayer(getMusicFileAssetPath());
        }
        if (mBgPlayer != null) {
            mBgPlayer.start();
        }
    }

    public void pauseBgMusic() {
        if (mBgPlayer != null && mBgPlayer.isPlaying()) {
            mBgPlayer.pause();
        }
    }

    /** Switches to the track at assetPath; null stops the music. */
    public void changeMusic(String assetPath) {
        if (mBgPlayer != null) {
            mBgPlayer.release();
            mBgPlayer = null;
        }
        if (assetPath != null) {
            mBgPlayer = createPlayer(assetPath);
            resumeBgMusic();
        }
    }

    private MediaPlayer createPlayer(String assetPath) {
        if (assetPath == null || assetPath.isEmpty()) {
            return null;
        }
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor afd = mContext.getAssets().openFd(assetPath)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(true);
            player.prepare();
            return player;
        } catch (Exception e) {
            Log.e("SoundManager", "can't play " + assetPath, e);
            player.release();
            return null;
        }
    }
}
