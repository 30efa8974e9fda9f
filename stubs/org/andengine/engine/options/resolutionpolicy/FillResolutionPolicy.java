/* Stand-in for the AndEngine GLES2 engine: the surface fills the screen. */
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy
{
}
