/* Stand-in for the AndEngine GLES2 engine: a short sound effect; nothing is heard. */
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioEntity;

public class Sound extends BaseAudioEntity
{
	private int mPlayCount;

	Sound(final String pAssetPath)
	{
		super(pAssetPath);
	}

	/** Counts the plays, as a sound effect is heard once per play. */
	@Override
	public void play()
	{
		super.play();
		this.mPlayCount++;
	}

	/**
	 * AndEngine's Sound has no such count.
	 */
	public int getPlayCount()
	{
		return this.mPlayCount;
	}
}
