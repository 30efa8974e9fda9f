/* Stand-in for the AndEngine GLES2 engine: a sound or music that keeps its state (playing, volume, looping);
 * nothing is heard. */
package org.andengine.audio;

public abstract class BaseAudioEntity
{
	private final String mAssetPath;
	protected boolean mPlaying;
	protected boolean mLooping;
	protected float mLeftVolume = 1;
	protected float mRightVolume = 1;
	protected boolean mReleased;

	public BaseAudioEntity(final String pAssetPath)
	{
		this.mAssetPath = pAssetPath;
	}

	public String getAssetPath()
	{
		return this.mAssetPath;
	}

	/**
	 * Only sets a flag, even after release(); AndEngine's entities throw once released.
	 */
	public void play()
	{
		this.mPlaying = true;
	}

	public void stop()
	{
		this.mPlaying = false;
	}

	public void pause()
	{
		this.mPlaying = false;
	}

	public void resume()
	{
		this.mPlaying = true;
	}

	public boolean isPlaying()
	{
		return this.mPlaying;
	}

	public boolean isLooping()
	{
		return this.mLooping;
	}

	public void setLooping(final boolean pLooping)
	{
		this.mLooping = pLooping;
	}

	public float getVolume()
	{
		return (this.mLeftVolume + this.mRightVolume) * 0.5f;
	}

	public void setVolume(final float pVolume)
	{
		this.setVolume(pVolume, pVolume);
	}

	public void setVolume(final float pLeftVolume, final float pRightVolume)
	{
		this.mLeftVolume = pLeftVolume;
		this.mRightVolume = pRightVolume;
	}

	public boolean isReleased()
	{
		return this.mReleased;
	}

	public void release()
	{
		this.mPlaying = false;
		this.mReleased = true;
	}
}
