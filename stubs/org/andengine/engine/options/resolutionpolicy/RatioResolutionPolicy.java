/* Stand-in for the AndEngine GLES2 engine: the surface keeps a width-to-height ratio. */
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy
{
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio)
	{
		this.mRatio = pWidthRatio / pHeightRatio;
	}

	public float getRatio()
	{
		return this.mRatio;
	}
}
