/* Stand-in for the AndEngine GLES2 engine: how often a buffer's data changes. */
package org.andengine.opengl.vbo;

public enum DrawType
{
	STATIC,
	DYNAMIC,
	STREAM;
}
