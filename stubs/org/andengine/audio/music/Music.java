/* Stand-in for the AndEngine GLES2 engine: a music track; nothing is heard. */
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioEntity;

public class Music extends BaseAudioEntity
{
	Music(final String pAssetPath)
	{
		super(pAssetPath);
	}
}
