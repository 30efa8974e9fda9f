/* Stand-in for the AndEngine GLES2 engine: whether the game wants sound and music. */
package org.andengine.engine.options;

public class AudioOptions
{
	private boolean mNeedsSound;
	private boolean mNeedsMusic;
	private final SoundOptions mSoundOptions = new SoundOptions();

	public SoundOptions getSoundOptions()
	{
		return this.mSoundOptions;
	}

	public boolean needsSound()
	{
		return this.mNeedsSound;
	}

	public AudioOptions setNeedsSound(final boolean pNeedsSound)
	{
		this.mNeedsSound = pNeedsSound;
		return this;
	}

	public boolean needsMusic()
	{
		return this.mNeedsMusic;
	}

	public AudioOptions setNeedsMusic(final boolean pNeedsMusic)
	{
		this.mNeedsMusic = pNeedsMusic;
		return this;
	}
}
