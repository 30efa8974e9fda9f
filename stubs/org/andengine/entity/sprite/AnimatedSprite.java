/* Stand-in for the AndEngine GLES2 engine: a tiled sprite that steps through its tiles with the elapsed time. */
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.entity.sprite.vbo.ITiledSpriteVertexBufferObject;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite
{
	/** Loop count for an animation that repeats until stopped. */
	public static final int LOOP_CONTINUOUS = -1;

	private boolean mAnimationRunning;
	private boolean mAnimationStartedFired;
	private long[] mFrameDurations;
	private long mAnimationDuration;
	private int mLoopCount;
	private int mRemainingLoopCount;
	/** Milliseconds into the current pass. */
	private float mAnimationProgress;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager,
			final DrawType pDrawType)
	{
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, pDrawType);
	}

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager,
			final DrawType pDrawType, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, pDrawType, pShaderProgram);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, pDrawType);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, pDrawType, pShaderProgram);
	}

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final ITiledSpriteVertexBufferObject pTiledSpriteVertexBufferObject)
	{
		super(pX, pY, pTiledTextureRegion, pTiledSpriteVertexBufferObject);
	}

	public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final ITiledSpriteVertexBufferObject pTiledSpriteVertexBufferObject,
			final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pTiledTextureRegion, pTiledSpriteVertexBufferObject, pShaderProgram);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITiledTextureRegion pTiledTextureRegion,
			final ITiledSpriteVertexBufferObject pTiledSpriteVertexBufferObject, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pTiledSpriteVertexBufferObject, pShaderProgram);
	}

	/** Shows every tile for the given milliseconds, over and over. */
	public void animate(final long pFrameDurationEach)
	{
		this.animate(pFrameDurationEach, LOOP_CONTINUOUS);
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener)
	{
		this.animate(this.durations(pFrameDurationEach), pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
	}

	/** pLoopCount: how many times the run is repeated after the first (0 plays once), or LOOP_CONTINUOUS. */
	public void animate(final long pFrameDurationEach, final int pLoopCount)
	{
		this.animate(this.durations(pFrameDurationEach), pLoopCount, null);
	}

	/** Shows tile i for pFrameDurations[i] milliseconds, for the first pFrameDurations.length tiles. */
	public void animate(final long[] pFrameDurations, final int pLoopCount, final IAnimationListener pAnimationListener)
	{
		this.mFrameDurations = pFrameDurations;
		long duration = 0;
		for (final long frameDuration : pFrameDurations)
		{
			duration += frameDuration;
		}
		this.mAnimationDuration = duration;
		this.mLoopCount = pLoopCount;
		this.mRemainingLoopCount = pLoopCount;
		this.mAnimationListener = pAnimationListener;
		this.mAnimationProgress = 0;
		this.mAnimationStartedFired = false;
		this.mAnimationRunning = true;
		this.setCurrentTileIndex(0);
	}

	public void stopAnimation()
	{
		this.mAnimationRunning = false;
	}

	public void stopAnimation(final int pTileIndex)
	{
		this.mAnimationRunning = false;
		this.setCurrentTileIndex(pTileIndex);
	}

	private long[] durations(final long pFrameDurationEach)
	{
		final long[] durations = new long[this.getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		return durations;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		if (!this.mAnimationRunning)
		{
			return;
		}
		final IAnimationListener listener = this.mAnimationListener;
		if (!this.mAnimationStartedFired)
		{
			this.mAnimationStartedFired = true;
			if (listener != null)
			{
				listener.onAnimationStarted(this, this.mLoopCount);
			}
		}
		this.mAnimationProgress += pSecondsElapsed * 1000;
		while (this.mAnimationProgress >= this.mAnimationDuration)
		{
			if (this.mRemainingLoopCount == 0 || this.mAnimationDuration <= 0)
			{
				this.mAnimationRunning = false;
				this.showFrame(Math.max(0, this.mFrameDurations.length - 1), listener);
				if (listener != null)
				{
					listener.onAnimationFinished(this);
				}
				return;
			}
			if (this.mRemainingLoopCount != LOOP_CONTINUOUS)
			{
				this.mRemainingLoopCount--;
			}
			this.mAnimationProgress -= this.mAnimationDuration;
			if (listener != null)
			{
				listener.onAnimationLoopFinished(this, this.mRemainingLoopCount, this.mLoopCount);
			}
			if (!this.mAnimationRunning)
			{
				return;
			}
		}
		int frame = 0;
		float frameEnd = this.mFrameDurations[0];
		while (this.mAnimationProgress >= frameEnd)
		{
			frameEnd += this.mFrameDurations[++frame];
		}
		this.showFrame(frame, listener);
	}

	private void showFrame(final int pFrame, final IAnimationListener pListener)
	{
		final int oldFrame = this.getCurrentTileIndex();
		if (oldFrame != pFrame)
		{
			this.setCurrentTileIndex(pFrame);
			if (pListener != null)
			{
				pListener.onAnimationFrameChanged(this, oldFrame, pFrame);
			}
		}
	}

	public static interface IAnimationListener
	{
		public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		public void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
