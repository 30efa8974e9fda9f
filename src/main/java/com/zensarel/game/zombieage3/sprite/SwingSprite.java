/*
 * Sprite that, while swinging, rocks about its bottom-left corner by switching its rotation
 * between 0 and 20 degrees every 0.2 seconds.
 */
package com.zensarel.game.zombieage3.sprite;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SwingSprite extends UncoloredSprite {
	private boolean swingLeft;

	public SwingSprite(float x, float y, ITextureRegion tr, VertexBufferObjectManager vbo) {
		super(x, y, tr, vbo);
	}

	public void setSwinging(boolean swing) {
		if (swing) {
			setRotationCenter(0, getHeight());
			// Clearing all update handlers first stops repeated calls from stacking timers, but it
			// also removes any other handler on this sprite.
			clearUpdateHandlers();
			registerUpdateHandler(new TimerHandler(0.2f, true, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					swingLeft = !swingLeft;
					if (swingLeft) {
						setRotation(0f);
					} else {
						setRotation(20f);
					}
				}
			}));
		} else {
			clearUpdateHandlers();
		}
	}
}
