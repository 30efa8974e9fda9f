/* Stand-in for the AndEngine GLES2 engine: pixel formats of bitmap textures. */
package org.andengine.opengl.texture.bitmap;

public enum BitmapTextureFormat
{
	RGBA_8888,
	RGB_565,
	RGBA_4444,
	A_8;
}
