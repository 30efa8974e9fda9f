/*
 * Splash screen with scene id 0, showing a centred logo on a white background. When the
 * finishAfterDelay timer runs out, the callback runs, and then the logo texture, the sprite and
 * the scene itself are released.
 */
package com.zensarel.game.fw.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

public class SplashScene extends BaseScene {

	private UncoloredSprite logo;
	private ITextureRegion logoRegion;

	public SplashScene() {
		super(0);
		setBackground(new Background(1f, 1f, 1f));
		loadLogo();
	}

	private void loadLogo() {
		logoRegion = TextureCache.getAssetRegion(RGame.getContext(),
				"splash/zensarel.png", false);
		logo = new UncoloredSprite(0, 0, logoRegion, RGame.vbo);
		MiscUtils.centerShape(logo, RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);
		attachChild(logo);
		// The logo is never changed after this point, so per-frame updates are skipped for it.
		logo.setIgnoreUpdate(true);
	}

	private void releaseLogo() {
		logoRegion.getTexture().unload();
		logo.dispose();
		dispose();
	}

	public void finishAfterDelay(float timeDelay, final Callback<Void> callback) {
		registerEntityModifier(new DelayModifier(timeDelay,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// The callback runs before the release, while the scene is still intact,
						// and it must not be null.
						callback.onCallback(null);
						releaseLogo();
					}
				}));
	}

	/**
	 * Empty override, so calling back() does nothing on the splash.
	 */
	@Override
	public void back() {

	}
}
