/* Stand-in for the AndEngine GLES2 engine: the scroll detector used on a whole surface (it reads the touch's
 * coordinates as given, which here are the camera's). */
package org.andengine.input.touch.detector;

/**
 * This stub keeps the touch event's own x and y, while AndEngine's SurfaceScrollDetector reads the
 * raw surface coordinates of the motion event.
 */
public class SurfaceScrollDetector extends ScrollDetector
{
	public SurfaceScrollDetector(final IScrollDetectorListener pScrollDetectorListener)
	{
		super(pScrollDetectorListener);
	}
}
