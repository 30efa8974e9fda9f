/*
 * Shows a tappable reward icon at one of two screen spots, animates it in and keeps it hopping
 * while it waits to be tapped. State runs from IDLE through show2 to SHOWING. collect2 then moves
 * it to DONE, or back to IDLE when no reward is showing. A tap collects it: on about two taps in
 * three, a gift-box dialog opens and the coin burst waits for showPendingEffect. Otherwise coins
 * are added at once and the burst plays right away. Burst coins come from a pool whose new objects
 * attach to this sprite's parent, so attachTo must run before any effect. The static lastShowTime
 * is shared by every instance and drives isExpired.
 */
package com.zensarel.game.zombieage3.sprite;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.Focusable;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.PlayerInfoData;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.scene.GiftBoxDialog;
import com.zensarel.game.zombieage3.utils.CoinRewardUtils;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import balance.RewardCalc;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class CoinRewardSprite extends Sprite implements Focusable
{

	/**
	 * Screen positions, each worked out in the constructor as the offset minus a scaled
	 * coordinate. show2 reorders this list, and getSpots returns the reordered list itself.
	 */
	private Array<PointF> spots;
	/**
	 * Index of the spot last shown; -1 until the first show2.
	 */
	private int slotIndex;
	private int slot;
	private int amount;
	float offsetX;
	float offsetY;

	/**
	 * Static, so showing any instance restarts the expiry clock for all of them.
	 */
	private static long lastShowTime;
	private Text valueText;

	private final static int STATE_IDLE = 0;
	private final static int STATE_SHOWING = 1;
	private final static int STATE_DONE = 2;

	private int state;
	private Pool<CoinPickup> coinPool;
	private float textOffsetY;
	private float textOffsetX;
	private float originX;
	private float originY;
	/**
	 * Set on the dialog path of collect2, so the coin burst waits for showPendingEffect.
	 */
	private boolean effectPending;

	public CoinRewardSprite(float pOffsetX, float pOffsetY,
			ITextureRegion pTextureRegion, VertexBufferObjectManager pVbo)
	{
		super(0, 0, pTextureRegion, pVbo);
		valueText = new ColoredText(0, 0,
				FontManager.getFont("ssfont80.fnt"), "123456", 20, pVbo);
		valueText.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		valueText.setVisible(false);

		// Places text 3 scaled pixels right of the icon and centres it vertically on it.
		textOffsetX = getWidth() + 3 * RGame.SCALE_FACTOR;
		textOffsetY = (getHeight() - valueText.getHeight()) * 0.5f;

		slotIndex = -1;
		spots = new Array<PointF>();
		spots.add(new PointF(528, 132));
		spots.add(new PointF(312, 219));

		for (int i = 0, count = spots.size; i < count; i++)
		{
			PointF spot = spots.get(i);

			// With pOffsetX 1000 and scale 1, the first spot's x becomes 1000 - 528 = 472.
			spot.x = pOffsetX - spot.x * RGame.SCALE_FACTOR;
			spot.y = pOffsetY - spot.y * RGame.SCALE_FACTOR;
		}

		final ITiledTextureRegion coinRegion = TextureCache.createTiledRegion(
				"coin_tiled", new ITextureRegion[] {
						TextureCache.getRegion("coin0.png"),
						TextureCache.getRegion("coin1.png"),
						TextureCache.getRegion("coin2.png"),
						TextureCache.getRegion("coin3.png"),
						TextureCache.getRegion("coin4.png"),
						TextureCache.getRegion("coin5.png") });
		coinPool = new Pool<CoinPickup>()
		{

			@Override
			protected CoinPickup newObject()
			{
				// Each pooled coin gets its own copy of the six-frame region so coins can animate
				// separately. It attaches to this sprite's current parent, which must already be
				// set.
				ITiledTextureRegion region = coinRegion.deepCopy();
				CoinPickup coin = new CoinPickup(region, RGame.vbo);
				coin.attachTo(getParent());
				getParent().sortChildren();
				return coin;
			}

		};

		state = STATE_IDLE;

		FocusTarget.addMarkerSprite(
				EntityHelper.loadRegion("map_gift_box_hl.png"), this)
				.setShaderProgram(
						PositionColorTextureCoordinatesShaderProgram
								.getInstance());
	}

	/**
	 * Once 46 whole seconds have passed since the last show, pulls lastShowTime to exactly 45 s
	 * ago. isExpired then needs 16 more seconds to pass its 60-second test.
	 */
	public static void clampShowTime()
	{
		if ((System.currentTimeMillis() - lastShowTime) / 1000 > 45)
		{
			lastShowTime = System.currentTimeMillis() - 45000;
		}
	}

	public void attachTo(IEntity pParent)
	{
		// Z-index 10000 keeps the value text above the burst coins, which use 5000.
		valueText.setZIndex(10000);
		pParent.attachChild(valueText);
		pParent.attachChild(this);
		pParent.sortChildren();
	}

	/**
	 * Clears effectPending first, so a second showPendingEffect call does nothing. A value below 1
	 * skips the burst but still hides the icon and returns to IDLE.
	 */
	private void showCoinRewardEffect(Quest3 pCoinReward)
	{
		effectPending = false;
		int value = pCoinReward.getAmount();
		Logger.info("SCoinReward::showCoinRewardEffect() - pCoinReward = ",
				value);
		if (value >= 1)
		{
			if (value == 1)
			{
				SoundManager.playSound(52);

				QuestTracker.onTutorialDone();

				valueText.setVisible(false);
				CoinPickup coin = coinPool.obtain();
				coin.clearEntityModifiers();
				// Reward types 0, 1 and 3 map to coin types 0, 3 and 1; the type 3 coin starts 12
				// scaled pixels higher.
				if (pCoinReward.getType() == 0)
				{
					coin.setType(0, 0);
					coin.scatter(originX + ((getWidth() - coin.getWidth()) * 0.5f), originY, 0,
						coinPool, 0);
				} else if (pCoinReward.getType() == 1)
				{
					coin.setType(3, 0);
					coin.scatter(originX + ((getWidth() - coin.getWidth()) * 0.5f), originY, 0,
						coinPool, 0);
				} else if (pCoinReward.getType() == 3)
				{
					coin.setType(1, 0);
					coin.scatter(originX + ((getWidth() - coin.getWidth()) * 0.5f), originY - 12f * RGame.SCALE_FACTOR, 0,
						coinPool, 0);
				}
				coin.setZIndex(5000);

				valueText.setText("+" + TimeUtils.formatWithCommas(value));
				valueText.setPosition(originX + getWidth() * 0.5f - valueText.getWidth() * 0.5f,
						originY + textOffsetY);
				valueText.clearEntityModifiers();
				valueText.setAlpha(1);
				valueText.setVisible(true);
				// The text pops to 1.25x and back within 1 s, rises 90 scaled pixels from the
				// icon's current y over 2 s, and fades over the last 1.2 s. It hides when the rise
				// ends.
				ParallelEntityModifier parallelEntityModifier = new ParallelEntityModifier(
						new SequenceEntityModifier(new ScaleModifier(0.2f, 1, 1.25f),
								new DelayModifier(0.3f), new ScaleModifier(0.5f, 1.25f, 1)),
						new MoveYModifier(2f, getY(), getY() - 90 * RGame.SCALE_FACTOR,
								new IEntityModifierListener()
								{

									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
									{

									}

									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
									{
										valueText.setVisible(false);
									}
								}, EaseQuadOut.getInstance()),
						new SequenceEntityModifier(new DelayModifier(0.8f), new AlphaModifier(1.2f, 1, 0)));

				valueText.registerEntityModifier(parallelEntityModifier);
			} else
			{
				SoundManager.playSound(52);

				QuestTracker.onTutorialDone();

				final int n;

				int r = MathUtils.random(13, 17);

				// Type 1 always gives 2 to 5 coins; otherwise the count grows with value, so 700
				// gives 6 to 8.
				if (pCoinReward.getType() == 1)
					n = MathUtils.random(2, 5);
				else if (value < 250)
					n = MathUtils.random(2, 4);
				else if (value < 500)
					n = MathUtils.random(4, 6);
				else if (value < 1000)
					n = MathUtils.random(6, 8);
				else if (value < 2500)
					n = MathUtils.random(8, 10);
				else if (value < 5000)
					n = MathUtils.random(10, 12);
				else if (value < 10000)
					n = MathUtils.random(12, 14);
				else if (value < 25000)
					n = MathUtils.random(14, 16);
				else if (value < 50000)
					n = MathUtils.random(16, 18);
				else
					n = MathUtils.random(18, 20);

				Logger.info("SCoinReward::showCoinRewardEffect() - n = ", n);

				int dir = -1;
				for (int i = 0; i < n; i++)
				{
					// Coins start 0.04 s apart, so ten coins take 0.36 s to all start; dir
					// alternates -1 and 1 so they spread to both sides.
					float delay = i * 0.04f;
					CoinPickup coin = coinPool.obtain();
					coin.clearEntityModifiers();
					if (pCoinReward.getType() == 0)
						coin.setType(0, 0);
					else if (pCoinReward.getType() == 1)
						coin.setType(3, 0);
					else if (pCoinReward.getType() == 3)
						coin.setType(1, 0);
					coin.scatter(originX + ((getWidth() - coin.getWidth()) * 0.5f), originY, delay,
							coinPool, dir);
					dir *= -1;
					coin.setZIndex(5000);
				}

				valueText.setText("+" + TimeUtils.formatWithCommas(value));
				valueText.setPosition(originX + getWidth() * 0.5f - valueText.getWidth() * 0.5f,
						originY + textOffsetY);
				valueText.clearEntityModifiers();
				valueText.setAlpha(1);
				valueText.setVisible(true);
				ParallelEntityModifier parallelEntityModifier = new ParallelEntityModifier(
						new SequenceEntityModifier(new ScaleModifier(0.2f, 1, 1.25f),
								new DelayModifier(0.3f), new ScaleModifier(0.5f, 1.25f, 1)),
						new MoveYModifier(2f, getY(), getY() - 90 * RGame.SCALE_FACTOR,
								new IEntityModifierListener()
								{

									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
									{

									}

									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
									{
										valueText.setVisible(false);
									}
								}, EaseQuadOut.getInstance()),
						new SequenceEntityModifier(new DelayModifier(0.8f), new AlphaModifier(1.2f, 1, 0)));

				valueText.registerEntityModifier(parallelEntityModifier);
			}
		}
		// Hiding also freezes updates; returning to IDLE lets show2 run again.
		getParent().sortChildren();
		setAlpha(0);
		setVisible(false);
		state = STATE_IDLE;
	}

	public void showPendingEffect(Quest3 pQuest)
	{
		if (effectPending)
		{
			showCoinRewardEffect(pQuest);
		}
	}

	/**
	 * Only a showing reward can be collected; in any other state the icon is reset to IDLE and
	 * hidden.
	 */
	public void collect2(boolean pPlayAds)
	{
		if (state == STATE_SHOWING)
		{
			state = STATE_DONE;
			if (pPlayAds)
			{
				// Dialog path: the icon fades out in 0.05 s and stays in DONE until
				// showPendingEffect plays the burst and returns it to IDLE.
				GiftBoxDialog giftBoxDialog = SceneManager.getSceneByClass(GiftBoxDialog.class);

				giftBoxDialog.resetDialog();

				giftBoxDialog.showChildSceneWithCallback(SceneManager.getScene(17), false, null);

				effectPending = true;
				registerEntityModifier(new AlphaModifier(0.05f, 1, 0, new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						setVisible(false);
					}
				}));
			} else
			{
				// Direct path: adds the computed coins at once, builds a type 0 quest with that
				// value to drive the burst, and records the claim.
				GameData gameData = GameData.getInstance();
				int value = RewardCalc.getCoinReward(true);
				gameData.addCoins(value);
				Quest3 quest = Quest3.create(0, value);

				CoinRewardUtils.claimReward(false);
				showCoinRewardEffect(quest);

				PlayerInfoData infoData = gameData.getPlayerProfile().getProgressSaver();
				Logger.info("InfoData::collect() - infoData.addCoinRewardCounter();");
				infoData.addCoinRewardClaim();
			}
		} else
		{
			state = STATE_IDLE;
			setVisible(false);
		}
	}

	public Array<PointF> getSpots()
	{
		return spots;
	}

	public int getAmount()
	{
		return amount;
	}

	public int getSlot()
	{
		return slot;
	}

	public boolean isCollected()
	{
		return state == STATE_DONE;
	}

	public boolean isIdle()
	{
		return state == STATE_IDLE;
	}

	public boolean isExpired()
	{
		// Integer division means at least 61 whole seconds must pass since the last show.
		return state == STATE_SHOWING
				&& (System.currentTimeMillis() - lastShowTime) / 1000 > 60;
	}

	public void setSlot(int pSlot)
	{
		slot = pSlot;
	}

	/**
	 * Ignored unless IDLE, so a showing or just-collected reward can't be moved.
	 */
	public void show2(int pAmount)
	{
		if (state != STATE_IDLE)
		{
			return;
		}

		lastShowTime = System.currentTimeMillis();

		amount = pAmount;

		state = STATE_SHOWING;

		Logger.info("SCoinReward::show()");

		effectPending = false;

		Array<PointF> tmp = spots;

		int spotCount = tmp.size;

		// move the previously used spot to the end so it is not picked again
		if (slotIndex >= 0 && slotIndex < spotCount)
		{
			PointF toropay = tmp.get(slotIndex);
			spotCount--;
			PointF last = tmp.get(spotCount);
			spots.set(slotIndex, last);
			spots.set(spotCount, toropay);
		}

		// libGDX random(int) includes its bound, so the first show (spotCount 2) picks index 0 or
		// 1.
		slotIndex = MathUtils.random(spotCount - 1);

		float pX = spots.get(slotIndex).x;
		float pY = spots.get(slotIndex).y;

		originX = pX;
		originY = pY;

		Logger.info("SCoinReward::show() pX", pX, "pY", pY);

		setPosition(pX, pY);
		// Sorting by the icon's bottom edge draws lower icons in front.
		setZIndex((int) (pY + getHeight()));

		Logger.info("SCoinReward::show() mZIndex = ", mZIndex);
		getParent().sortChildren();
		setVisible(true);

		valueText.setVisible(false);

		float startY = getY() - 10 * RGame.SCALE_FACTOR;
		float endY = getY();
		float jumpHeight = MathUtils.random(30, 50);

		float destY = getY() - jumpHeight * RGame.SCALE_FACTOR;
		// Hop duration grows with height: 30 gives 0.2 s and 50 gives 0.3 s.
		float a = 0.005f;
		float b = 0.2f;
		float x = jumpHeight;
		float y = a * (x - 30) + b;

		setAlpha(1.0f);
		clearEntityModifiers();

		setScaleCenter(getWidth() * 0.5f, getHeight() * 0.75f);

		IEntityModifier[] modifiers = new IEntityModifier[3];
		// Rises from 10 scaled pixels above rest to the hop top while squashing to 0.85 wide and
		// 1.2 tall, and plays sound 29 at the top.
		modifiers[0] = new ParallelEntityModifier(new MoveYModifier(y, startY, destY,
				new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						SoundManager.playSound(29);
					}
				}, EaseQuadOut.getInstance()),
				new ScaleModifier(y, 1, 0.85f, 1, 1.2f, EaseQuadOut.getInstance()));

		// Falls back to rest over the same time, then springs back to normal scale over 0.15 s.
		modifiers[1] = new ParallelEntityModifier(new MoveYModifier(y, destY, endY,
				EaseQuadIn.getInstance()),
				new SequenceEntityModifier(new ScaleModifier(y + 0.05f, 0.85f, 1.2f, 1.2f, 0.8f, EaseQuadIn.getInstance()),
						new ScaleModifier(0.15f, 1.2f, 1, 0.8f, 1, EaseQuadOut.getInstance())));

		startY = endY;
		endY = getY() - 9 * RGame.SCALE_FACTOR;
		// Loops until modifiers are cleared: waits 3 s, then hops 9 scaled pixels and lands with a
		// squash.
		modifiers[2] = new LoopEntityModifier(new SequenceEntityModifier(new DelayModifier(3f),
				new ParallelEntityModifier(new MoveYModifier(0.25f, startY, endY,
						EaseQuadOut.getInstance()),
						new ScaleModifier(0.25f, 1, 0.85f, 1f, 1.2f, EaseQuadOut.getInstance())),
				new ParallelEntityModifier(new MoveYModifier(0.25f, endY, startY,
						EaseQuadIn.getInstance()),
						new SequenceEntityModifier(new ScaleModifier(0.3f, 0.85f, 1.2f, 1.2f, 0.9f, EaseQuadIn.getInstance()),
								new ScaleModifier(0.15f, 1.2f, 1, 0.9f, 1, EaseQuadOut.getInstance())))));

		registerEntityModifier(new SequenceEntityModifier(new IEntityModifierListener()
		{

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{

			}
		}, modifiers));
	}

	@Override
	public boolean isFocusable()
	{
		return isVisible();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		if (pSceneTouchEvent.isActionUp())
		{
			// Values 0 to 66 out of 0 to 99 take the dialog path, about 67% of taps.
			if (MathUtils.random(0, 99) < 67)
			{
				collect2(true);
			} else
			{
				collect2(false);
			}
		}

		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY);
	}

	@Override
	public void setVisible(boolean pVisible)
	{
		super.setVisible(pVisible);
		// Hidden icons skip updates, so their modifiers pause too.
		setIgnoreUpdate(!pVisible);
	}

	@Override
	public void setY(float pY)
	{
		super.setY(pY);
	}

	@Override
	public void setSelected(boolean pSelected)
	{
		FocusTarget.setFocusMarkVisible(this, pSelected);
	}
}
