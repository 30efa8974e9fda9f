/* Stand-in for the AndEngine GLES2 engine: the orientation the activity asks for. */
package org.andengine.engine.options;

public enum ScreenOrientation
{
	LANDSCAPE_FIXED,
	LANDSCAPE_SENSOR,
	PORTRAIT_FIXED,
	PORTRAIT_SENSOR;
}
