/* Stand-in for the AndEngine GLES2 engine: how the render surface is fitted to the screen (not applied here). */
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy
{
}
