/*
 * Sprite button that scales up while held and, on a release inside its bounds, calls its
 * PressListener and plays a sound. Its touch area must be registered with a scene (attachTo or
 * registerTouch) before onAreaTouched receives events. The fields down and pressed track one
 * gesture from ACTION_DOWN through moves to ACTION_UP. It also takes part in focus navigation
 * through FocusTarget, and it can show a CountBadge placed at its top-right corner.
 */
package com.zensarel.game.fw.ui;

import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.Focusable;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.gui.CountBadge;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.shader.PositionColorShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class PressableSprite extends RegionSprite implements Focusable
{

	/**
	 * Shared by all instances. It is played on release when the sprite has no one-shot sound of
	 * its own, and it is 0 until setDefaultSoundId is called.
	 */
	private static int defaultSoundId;

	public interface PressListener
	{
		public void onPressed(PressableSprite sprite);
	}

	protected PressListener listener;
	/**
	 * pressed says whether the finger is currently inside. down says whether a gesture started on
	 * this sprite and has not been cancelled.
	 */
	protected boolean pressed;
	protected boolean enabled = true;
	protected boolean allowDuringModifiers = false;
	protected float normalScale;
	protected float pressedScale;
	protected boolean down;
	private int soundId;

	private CountBadge badge;

	private ITextureRegion pressedRegion;

	public static void setDefaultSoundId(int soundId)
	{
		defaultSoundId = soundId;
	}

	public PressableSprite(float x, float y, ITextureRegion region, float normalScale, float pressedScale, VertexBufferObjectManager vbo)
	{
		super(x, y, region, vbo);
		// A non-positive scale falls back to 1 for normal and 1.1 for pressed.
		if (normalScale > 0)
		{
			this.normalScale = normalScale;
		}
		else
		{
			this.normalScale = 1;
		}
		if (pressedScale > 0)
		{
			this.pressedScale = pressedScale;
		}
		else
		{
			this.pressedScale = 1.1f;
		}
		applyNormalScale();
		this.down = false;
		this.soundId = -1;
		FocusTarget.addMarkerSprite(region, this);
	}

	public PressableSprite(float x, float y, float width, float height, ITextureRegion region, VertexBufferObjectManager vbo)
	{
		super(x, y, width, height, region, vbo);
		this.normalScale = 1;
		this.pressedScale = 1.1f;
		applyNormalScale();
		this.down = false;
		this.soundId = -1;
		FocusTarget.addMarkerSprite(region, this);
	}

	public PressableSprite(float x, float y, ITextureRegion region, VertexBufferObjectManager vbo)
	{
		super(x, y, region, vbo);
		this.normalScale = 1;
		this.pressedScale = 1.1f;
		applyNormalScale();
		this.down = false;
		this.soundId = -1;
		FocusTarget.addMarkerSprite(region, this);
	}

	@Override
	public void setTextureRegion(ITextureRegion textureRegion)
	{
		super.setTextureRegion(textureRegion);
		// If a pressed region is set, the focus marker is looked up for that region. Otherwise the
		// marker for the new region gets a position-color shader.
		if (pressedRegion != null)
		{
			FocusTarget.findMarker(pressedRegion, this, false);
		}
		else
		{
			FocusTarget.getMarker(textureRegion, this).setShaderProgram(PositionColorShaderProgram.getInstance());
		}
	}

	public void attachTo(IEntity parentEntity, Scene scene)
	{
		addToEntity(parentEntity);
		registerTouch(scene);
	}

	/**
	 * The badge starts hidden and unanimated; setMode later places it and sets its count.
	 */
	public PressableSprite attachBadge(CountBadge badge)
	{
		this.badge = badge;
		badge.setVisible(false);
		this.badge.setAnimated(false);

		return this;
	}

	public void addToEntity(IEntity parentEntity)
	{
		parentEntity.attachChild(this);
	}

	public PressListener getTitleText()
	{
		return listener;
	}

	public boolean hasListener()
	{
		return listener != null;
	}

	protected boolean isOutside(float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		// Local touch coordinates are checked against the scaled size, so the bounds change while
		// the pressed scale is applied.
		return pTouchAreaLocalX < 0 || pTouchAreaLocalX > getWidthScaled() || pTouchAreaLocalY < 0 || pTouchAreaLocalY > getHeightScaled();
	}

	public boolean isDown()
	{
		return down;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	protected void applyPressedScale()
	{
		setScale(pressedScale);
	}

	protected void applyNormalScale()
	{
		setScale(normalScale);
	}

	public void registerTouch(Scene scene)
	{
		scene.registerTouchArea(this);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setAllowDuringModifiers(boolean allow)
	{
		this.allowDuringModifiers = allow;
	}

	/**
	 * Focusable exactly while enabled.
	 */
	@Override
	public boolean isFocusable()
	{
		return isEnabled();
	}

	public PressableSprite setPressedRegion(ITextureRegion regions)
	{
		this.pressedRegion = regions;
		if (pressedRegion != null)
		{
			FocusTarget.findMarker(pressedRegion, this, false);
		}

		return this;
	}

	public void setListener(PressListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Does nothing until attachBadge has been called. Places the badge over the top-right corner
	 * using this sprite's unscaled width, then shifts it left and down by 4.5 *
	 * RGame.SCALE_FACTOR.
	 */
	public void setMode(int count)
	{
		if (badge != null)
		{
			badge.wrapper.setX(getX() + getWidth() - badge.getWidth() * 0.5f - 0.5f * 9 * RGame.SCALE_FACTOR);
			badge.wrapper.setY(getY() - badge.getHeight() * 0.5f + 0.5f * 9 * RGame.SCALE_FACTOR);
			badge.setCount(count);
		}
	}

	/**
	 * Takes effect at the next applyNormalScale, which runs on release or when a move leaves the
	 * bounds.
	 */
	public void setNormalScale(float normalScale)
	{
		this.normalScale = normalScale;
	}

	public void setPressedScale(float pressedScale)
	{
		this.pressedScale = pressedScale;
	}

	public void setSoundId(int soundId)
	{
		this.soundId = soundId;
	}

	public void unregisterTouch(Scene scene)
	{
		scene.unregisterTouchArea(this);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
	{
		// Returning false lets the scene offer the touch to other areas. A running entity modifier
		// blocks input unless allowDuringModifiers is set.
		if (!isVisible() || !enabled || !allowDuringModifiers && getEntityModifierCount() > 0)
		{
			return false;
		}

		if (pSceneTouchEvent.isActionDown())
		{
			applyPressedScale();
			pressed = true;
			down = true;
		}
		else if (pSceneTouchEvent.isActionUp())
		{
			// down is false if the gesture began elsewhere or was cancelled by a move outside, so
			// such releases fire nothing.
			if (down)
			{
				applyNormalScale();
				if (pressed)
				{
					down = false;
					if (listener != null)
					{
						listener.onPressed(PressableSprite.this);
					}

					// A per-press sound id is used once and then reset to -1, so the next press
					// falls back to defaultSoundId.
					if (soundId >= 0)
					{
						SoundManager.playSound(soundId);
						soundId = -1;
					}
					else
					{
						SoundManager.playSound(defaultSoundId);
					}
				}
			}
		}
		else if (pSceneTouchEvent.isActionMove() && down)
		{
			// Leaving the bounds cancels the gesture. Moves are only handled while down, so
			// sliding back inside does not re-arm it.
			if (isOutside(pTouchAreaLocalX, pTouchAreaLocalY))
			{
				applyNormalScale();
				pressed = false;
				down = false;
			}
			else
			{
				applyPressedScale();
				pressed = true;
			}
		}

		// Every event that gets past the first check is consumed, including ones that change
		// nothing.
		return true;
	}

	@Override
	protected void preDraw(GLState pGLState, Camera pCamera)
	{
		pGLState.enableDither();

		super.preDraw(pGLState, pCamera);
	}

	@Override
	public void setSelected(boolean isSelected)
	{
		FocusTarget.setFocusMarkVisible(this, isSelected);

	}
}
