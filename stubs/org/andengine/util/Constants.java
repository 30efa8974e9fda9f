/* Stand-in for the AndEngine GLES2 engine: offsets of x and y in a float[] point. */
package org.andengine.util;

public final class Constants {
	public static final int VERTEX_INDEX_X = 0;
	public static final int VERTEX_INDEX_Y = 1;

	private Constants() {
	}
}
