/*
 * Chooses story background music from the sfx/stories asset folder. It matches a zero-based story
 * position against the number before the first underscore of each file name and switches music
 * only when the story changes.
 */
package obtevia;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import sage.sound.GameEvent;
import sage.sound.SoundManager;

public class StoriesSoundManager extends SoundManager {
	private int currentStory = -1;
	public StoriesSoundManager(Context context) {
		super(context);
	}
	public void changeMusic(int position)
	{
		try {
			String[] array = mContext.getAssets().list("sfx/stories");
			boolean found=false;
			for(int i=0;i<array.length;i++)
			{
				// Each file name must start with an integer before its first underscore, or
				// parseInt throws; a prefix of 3 gives story 2 after the decrement.
				String parsed=array[i].split("_")[0];
				int story=Integer.parseInt(parsed);
				story--;
				if(position!=story)
					continue;
				// Asking again for the current position makes no changeMusic call, so the track is
				// left as it is.
				if(currentStory!=position)
				{
					changeMusic("sfx/stories/"+array[i]);
					currentStory=position;
                }
				found=true;
				break;
			}
			if(!found)
			{
				// With no file for this position, music is switched with a null path and the
				// remembered story is reset, so a later request for any story switches again.
				changeMusic(null);
				currentStory=-1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void loadEventSounds(HashMap<GameEvent, Integer> mSoundsMap) {

	}

	@Override
	protected String getMusicFileAssetPath() {
		return "";
	}

}
