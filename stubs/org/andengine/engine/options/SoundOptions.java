/* Stand-in for the AndEngine GLES2 engine: sound pool options. */
package org.andengine.engine.options;

public class SoundOptions
{
	private int mMaxSimultaneousStreams = 5;

	public int getMaxSimultaneousStreams()
	{
		return this.mMaxSimultaneousStreams;
	}

	public SoundOptions setMaxSimultaneousStreams(final int pMaxSimultaneousStreams)
	{
		this.mMaxSimultaneousStreams = pMaxSimultaneousStreams;
		return this;
	}
}
