/*
 * Implements a button that signals a press by swapping texture regions rather than scaling, and
 * can also move a separate target entity between a rest Y and a pressed Y. pressedTextureShown
 * records which region is currently showing, so press and release act only on an actual change.
 * setEnabled and setRegions both pick the normal or disabled region and return the target to its
 * rest Y. applyEnabled changes only the enabled state and leaves textures and the target alone.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.ui.PressableSprite;

import org.andengine.entity.IEntity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class StateButton extends PressableSprite {

	private boolean pressedTextureShown = false;

	private ITextureRegion pressedTextureRegion;
	private ITextureRegion normalRegion;
	private ITextureRegion disabledRegion;

	/**
	 * The target is optional; setTargetY does nothing until setTarget provides one.
	 */
	private IEntity target;
	private float restY;
	private float pressedY;

	public StateButton(float pX, float pY, ITextureRegion normalRegion,
			ITextureRegion pressedRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		// Passing a null disabled region means that disabling this button keeps whatever region is
		// currently shown.
		this(pX, pY, normalRegion, pressedRegion, null,
				pVertexBufferObjectManager);
	}

	public StateButton(float pX, float pY, ITextureRegion normalRegion,
			ITextureRegion pressedRegion, ITextureRegion disabledRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, normalRegion, pVertexBufferObjectManager);
		this.pressedTextureRegion = pressedRegion;

		this.normalRegion = normalRegion;
		this.disabledRegion = disabledRegion;
	}

	private void setTargetY(boolean press) {
		if (target != null) {
			if (press) {
				target.setY(pressedY);
			} else {
				target.setY(restY);
			}
		}
	}

	@Override
	public void applyPressedScale() {
		// The pressedTextureShown flag makes repeated press and release calls idempotent. Nothing changes
		// while the pressed or normal region is null.
		if (!pressedTextureShown && pressedTextureRegion != null) {
			pressedTextureShown = true;
			setTextureRegion(pressedTextureRegion);
			setTargetY(true);
		}
	}

	/**
	 * Acts only after a press actually showed the pressed region, and resets the flag so the next
	 * press can act again.
	 */
	@Override
	public void applyNormalScale() {
		if (pressedTextureShown && normalRegion != null) {
			pressedTextureShown = false;
			setTextureRegion(normalRegion);
			setTargetY(false);
		}
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		if (pEnabled) {
			if (normalRegion != null) {
				setTextureRegion(normalRegion);
			}
		} else {
			if (disabledRegion != null) {
				setTextureRegion(disabledRegion);
			}
		}

		// The target returns to its rest Y whether the button is being enabled or disabled.
		setTargetY(false);
		super.setEnabled(pEnabled);
	}

	/**
	 * Returns this so the call can be chained right after construction.
	 */
	public StateButton setTarget(IEntity target, float restY, float pressedY) {
		this.target = target;
		this.restY = restY;
		this.pressedY = pressedY;
		return this;
	}

	public void applyEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	/**
	 * Clears the disabled region, so a later disable keeps the current texture.
	 */
	public void setTextures(ITextureRegion textureNormal,
			ITextureRegion texturePressed) {
		setRegions(textureNormal, texturePressed, null);
	}

	public void setRegions(ITextureRegion n, ITextureRegion p,
			ITextureRegion d) {
		pressedTextureRegion = p;
		normalRegion = n;
		disabledRegion = d;

		// enabled is the inherited state. The disabled region is applied only when one is set;
		// otherwise the previous texture stays.
		if (enabled) {
			if (normalRegion != null) {
				setTextureRegion(normalRegion);
			}
			setTargetY(false);
		} else {
			if (disabledRegion != null) {
				setTextureRegion(disabledRegion);
			}
			setTargetY(false);
		}
	}
}
