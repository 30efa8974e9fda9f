/*
 * Shows short floating alerts: small text, large text and an out-of-ammo image, each drawn from
 * its own libGDX Pool and attached to the entity given to init. An obtain call sets the content,
 * centres it horizontally on pX and records it as active. It then registers an animation that pops
 * the scale, drifts the alert upward with a quartic ease-out and fades it. When the upward move
 * finishes, its listener frees the alert back to its pool. freeAll releases everything still
 * animating, and createdCount counts objects made by all three pools.
 */
package com.zensarel.game.zombieage3.pool;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartOut;

public class TextAlertPool {

	private static TextAlertPool instance;

	/**
	 * The arrays are unordered (first argument false), so a removal moves the last element into
	 * the gap. freeAll's backward loops still visit every entry, because the element at the
	 * current index is always the last one.
	 */
	private Array<RegionSprite> activeAmmoSprites = new Array<RegionSprite>(
			false, 20);
	private Array<Text> activeTexts = new Array<Text>(false, 10);
	private Array<Text> activeBigTexts = new Array<Text>(false, 10);

	private Pool<RegionSprite> ammoSpritePool;
	private Pool<Text> textPool;
	private Pool<Text> bigTextPool;

	/**
	 * obtainText and freeText use the small-text pool only for TYPE_SMALL; every other value goes
	 * to the big-text pool.
	 */
	public static final int TYPE_AMMO = 0;
	public static final int TYPE_SMALL = 1;
	public static final int TYPE_LARGE = 2;
	/**
	 * Z-index given to the most recent big text; it is reset to 0 whenever no big text is active.
	 */
	private int zCounter;

	private int createdCount = 0;

	private TextAlertPool(final IEntity entity,
			final VertexBufferObjectManager vbo) {
		ammoSpritePool = new Pool<RegionSprite>() {

			@Override
			protected RegionSprite newObject() {
				RegionSprite newAlert = new RegionSprite(TextureCache
						.getRegion("r_out_of_ammo.png"), vbo);
				// Ordinary alpha blending, which the AlphaModifier fades rely on to show partial
				// transparency.
				newAlert.setBlendFunction(GLES20.GL_SRC_ALPHA,
						GLES20.GL_ONE_MINUS_SRC_ALPHA);
				entity.attachChild(newAlert);
				createdCount++;
				return newAlert;
			}
		};

		textPool = new Pool<Text>() {

			@Override
			protected Text newObject() {
				Text newText = EntityHelper.createText("", 20,
						FontManager.getFont("font60.fnt"));
				entity.attachChild(newText);
				newText.setBlendFunction(GLES20.GL_SRC_ALPHA,
						GLES20.GL_ONE_MINUS_SRC_ALPHA);
				createdCount++;
				return newText;
			}
		};

		bigTextPool = new Pool<Text>() {

			@Override
			protected Text newObject() {
				Text newText = EntityHelper.createText("", 50,
						FontManager.getFont("ssfont80.fnt"));
				entity.attachChild(newText);
				newText.setBlendFunction(GLES20.GL_SRC_ALPHA,
						GLES20.GL_ONE_MINUS_SRC_ALPHA);
				createdCount++;
				return newText;
			}
		};
	}

	public static TextAlertPool getInstance() {
		return instance;
	}

	public static TextAlertPool init(IEntity entity,
			VertexBufferObjectManager vbo) {
		instance = new TextAlertPool(entity, vbo);
		return instance;
	}

	public void freeText(final int type, Text pAlertSpriteBG) {
		// Alpha is restored to 1 because each animation ends with a fade to 0. Without this, a
		// reused alert would stay transparent through the delay before its next fade.
		pAlertSpriteBG.setAlpha(1);
		pAlertSpriteBG.setVisible(false);
		pAlertSpriteBG.setIgnoreUpdate(true);

		if (type == TYPE_SMALL) {
			activeTexts.removeValue(pAlertSpriteBG, false);
			textPool.free(pAlertSpriteBG);
		} else {
			activeBigTexts.removeValue(pAlertSpriteBG, false);
			bigTextPool.free(pAlertSpriteBG);
		}
	}

	public void freeAmmoSprite(RegionSprite pAlertSpriteBG) {
		pAlertSpriteBG.setAlpha(1);
		pAlertSpriteBG.setVisible(false);
		pAlertSpriteBG.setIgnoreUpdate(true);

		if (activeAmmoSprites.removeValue(pAlertSpriteBG, false)) {
			ammoSpritePool.free(pAlertSpriteBG);
		}

	}

	public void freeAll() {
		int size;
		size = activeAmmoSprites.size;

		for (int i = size - 1; i >= 0; i--) {
			freeAmmoSprite(activeAmmoSprites.get(i));
		}

		// size accumulates across the three arrays, so the log reports the total number of alerts
		// freed.
		size += activeTexts.size;
		for (int i = activeTexts.size - 1; i >= 0; i--) {
			freeText(TYPE_SMALL, activeTexts.get(i));
		}

		size += activeBigTexts.size;
		for (int i = activeBigTexts.size - 1; i >= 0; i--) {
			freeText(TYPE_LARGE, activeBigTexts.get(i));
		}

		Logger.info("PoolTextAlert::freeAll() size = ", size);
	}

	public int getCreatedCount() {
		return createdCount;
	}

	public Text obtainText(final int type, String pMsg, float pX, final float pY) {
		Text alert;
		if (type == TYPE_SMALL) {
			alert = textPool.obtain();
			activeTexts.add(alert);
			// The text is set before positioning because centring uses the new message's width.
			// For example, a width of 120 with pX 400 gives x = 340.
			alert.setText(pMsg);
			alert.setVisible(true);
			alert.setIgnoreUpdate(false);
			
			alert.setPosition(pX - alert.getWidth() * 0.5f, pY);
			// Drops modifiers left from the text's previous use, so an old animation and its free
			// callback cannot act on the reused text.
			alert.clearEntityModifiers();

			final Text finalAlert = alert;
			// Timing: scale 1 to 1.25 in 0.1 s, hold 0.15 s, back to 1 in 0.25 s. The text rises
			// by 60 × SCALE_FACTOR over 2 s. The fade starts at 0.8 s and lasts 1.2 s, ending
			// together with the move at 2 s, when the text is freed.
			alert.registerEntityModifier(new ParallelEntityModifier(
					new SequenceEntityModifier(new ScaleModifier(0.1f, 1f,
							1.25f), new DelayModifier(0.15f), new ScaleModifier(
							0.25f, 1.25f, 1f)), new MoveYModifier(2f, pY, pY
							- RGame.SCALE_FACTOR * 60f, new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							freeText(type, finalAlert);
						}
					}, EaseQuartOut.getInstance()),new SequenceEntityModifier(new DelayModifier(
							0.8f), new AlphaModifier(1.2f, 1f, 0f))));
		} else {
			alert = bigTextPool.obtain();
			// newer big texts are drawn above older ones still on screen
			if (activeBigTexts.size == 0) {
				// The check runs before the add, so it sees only big texts already on screen.
				// Three texts shown in quick succession get z 0, 1 and 2, and once all are freed
				// the next one starts at 0 again.
				zCounter = 0;
			} else {
				zCounter++;
			}
			activeBigTexts.add(alert);
			alert.setZIndex(zCounter);
			// The new z-index takes effect only after the parent re-sorts its children. The parent
			// is the entity from init, because newObject attached the text there.
			alert.getParent().sortChildren();
			
			alert.setText(pMsg);
			alert.setVisible(true);
			alert.setIgnoreUpdate(false);
			alert.setPosition(pX - alert.getWidth() * 0.5f, pY);
			alert.clearEntityModifiers();

			final Text finalAlert = alert;
			// Timing: scale 1 to 1.5 in 0.2 s, hold 0.2 s, back in 0.4 s. The text rises by 99 ×
			// SCALE_FACTOR over 2 s. The fade runs from 0.6 s to 1.0 s, so the text is transparent
			// for its last second but stays active, keeping the z counter up, until the move frees
			// it at 2 s.
			alert.registerEntityModifier(new ParallelEntityModifier(
					new SequenceEntityModifier(new ScaleModifier(0.2f, 1f,
							1.5f), new DelayModifier(0.2f), new ScaleModifier(
							0.4f, 1.5f, 1f)), new MoveYModifier(2f, pY, pY
							- RGame.SCALE_FACTOR * 99f, new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							freeText(type, finalAlert);
						}
					}, EaseQuartOut.getInstance()),new SequenceEntityModifier(new DelayModifier(
							0.6f), new AlphaModifier(0.4f, 1f, 0f))));
		}

		return alert;
	}

	public void showOutOfAmmo(final int type, float pX, final float pY) {
		RegionSprite alert = ammoSpritePool.obtain();
		// The texture is set on every obtain, so each alert shows the out-of-ammo image regardless
		// of its earlier state.
		alert.setTextureRegion(TextureCache.getRegion("r_out_of_ammo.png"));
		alert.setVisible(true);
		alert.setIgnoreUpdate(false);
		activeAmmoSprites.add(alert);
		
		alert.setPosition(pX - alert.getWidth() / 2, pY);
		alert.clearEntityModifiers();
		// The scale is set to 0.75 first, matching the ScaleModifier's starting value, because a
		// reused sprite ends its previous animation at scale 1.
		alert.setScale(0.75f);
		// Timing: scale 0.75 to 1.25 in 0.1 s, hold 0.15 s, down to 1 in 0.25 s. The sprite rises
		// by 50 × SCALE_FACTOR over 2.5 s. The fade runs from 0.8 s to 1.4 s, and the sprite is
		// freed at 2.5 s when the move ends.
		alert.registerEntityModifier(new ParallelEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(0.1f, 0.75f, 1.25f),
						new DelayModifier(0.15f), new ScaleModifier(0.25f,
								1.25f, 1f)), new MoveYModifier(2.5f, pY, pY
						- RGame.SCALE_FACTOR * 50f, new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// pItem is the animated sprite itself, cast back for freeAmmoSprite, which
						// pools it only if it is still recorded as active.
						freeAmmoSprite((RegionSprite) pItem);
					}
				}, EaseQuartOut.getInstance()),new SequenceEntityModifier(new DelayModifier(
						0.8f), new AlphaModifier(0.6f, 1f, 0f))));
	}
}
