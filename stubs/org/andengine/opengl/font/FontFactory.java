/* Stand-in for the AndEngine GLES2 engine: the asset folder fonts are read from. */
package org.andengine.opengl.font;

public class FontFactory
{
	private static String sAssetBasePath = "";

	public static String getAssetBasePath()
	{
		return sAssetBasePath;
	}

	public static void setAssetBasePath(final String pAssetBasePath)
	{
		// Any path is kept here, while AndEngine throws unless it is empty or ends with '/'.
		sAssetBasePath = pAssetBasePath;
	}
}
