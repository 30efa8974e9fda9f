/* Stand-in for the AndEngine GLES2 engine: the regions of one texture pack, by id and by source image name. */
package org.andengine.util.texturepack;

import java.util.HashMap;

public class TexturePackTextureRegionLibrary
{
	private final HashMap<Integer, TexturePackTextureRegion> mIDMapping = new HashMap<Integer, TexturePackTextureRegion>();
	private final HashMap<String, TexturePackTextureRegion> mSourceMapping = new HashMap<String, TexturePackTextureRegion>();

	/**
	 * A repeated id or source silently replaces the earlier region here; AndEngine throws
	 * IllegalArgumentException instead.
	 */
	public void put(final TexturePackTextureRegion pTexturePackTextureRegion)
	{
		this.mIDMapping.put(pTexturePackTextureRegion.getID(), pTexturePackTextureRegion);
		this.mSourceMapping.put(pTexturePackTextureRegion.getSource(), pTexturePackTextureRegion);
	}

	/** @return the region with this id, or null. */
	public TexturePackTextureRegion get(final int pID)
	{
		return this.mIDMapping.get(pID);
	}

	/** @return the region made from this source image name (e.g. "b_play.png"), or null. */
	public TexturePackTextureRegion get(final String pSource)
	{
		return this.mSourceMapping.get(pSource);
	}
}
