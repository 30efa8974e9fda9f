/*
 * Shows one boost as a tappable, focusable HUD button: the sprite itself switches between an
 * active and an idle background, with an icon, a remaining-uses count and a cooldown frame drawn
 * on top. setItem binds an item, or hides the button for null, and fills in the icon and count.
 * startCooldown switches to the idle look and shrinks the frame over the given duration. When the
 * shrink ends, the button is ready again and may notify the listener. A finite item with no uses
 * left also hides the button and is unequipped from the game's item bag.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.Focusable;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import callbacks.Callbacks.Receiver;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class BoostHUD extends RegionSprite implements Focusable
{
	private RegionSprite iconSprite;

	private Text countText;

	/**
	 * Notified only when a cooldown finishes on a button whose boostId is 10, and it receives the
	 * current item.
	 */
	private Receiver listener;

	private ITextureRegion activeRegion;

	private ITextureRegion idleRegion;

	/**
	 * When set, remaining is forced to 0 and the button is never hidden after a cooldown.
	 */
	private boolean infinite;

	private int remaining;

	/**
	 * False from startCooldown until its frame animation finishes; reset and the finish handler
	 * set it back to true.
	 */
	private boolean ready;
	
	private int boostId;
	
	private Sprite frameSprite;
	
	/**
	 * Usually an ItemData. Only that type gets an icon and count in setItem, and the unequip step
	 * casts to it.
	 */
	private Object item;

	public BoostHUD(float pX, float pY, ITextureRegion activeRegion, ITextureRegion idleRegion,
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, activeRegion, pVertexBufferObjectManager);
		this.activeRegion = activeRegion;
		this.idleRegion = idleRegion;

		iconSprite = new RegionSprite(activeRegion, pVertexBufferObjectManager);
		attachChild(iconSprite);

		// The count text is placed at the bottom-right corner (x = width − text width − inset, y =
		// height − text height − inset), with insets chosen by the current language.
		countText = EntityHelper.createTextAutoSizeFull("0123", FontManager.getFont("sfont60.fnt"), this, null, new TextOptions(HorizontalAlign.RIGHT));
		int langId = RGame.getContext().getGameRef().getLanguage().getIndex();
		if (langId == MultiLanguageManager.Language.TH.getIndex())
		{
			countText.setPosition(getWidth() - countText.getWidth() - 12.0f * RGame.SCALE_FACTOR,
					getHeight() - countText.getHeight() - 6.0f * RGame.SCALE_FACTOR);
		}
		else if (langId == MultiLanguageManager.Language.VI.getIndex())
		{
			countText.setPosition(getWidth() - countText.getWidth() - 10.0f * RGame.SCALE_FACTOR,
					getHeight() - countText.getHeight() - 8.0f * RGame.SCALE_FACTOR);
		}
		else if (langId == MultiLanguageManager.Language.RU.getIndex())
		{
			countText.setPosition(getWidth() - countText.getWidth() - 10.0f * RGame.SCALE_FACTOR,
					getHeight() - countText.getHeight() - 9.0f * RGame.SCALE_FACTOR);
		}
		else
		{
			countText.setPosition(getWidth() - countText.getWidth() - 10.0f * RGame.SCALE_FACTOR,
					getHeight() - countText.getHeight() - 8.0f * RGame.SCALE_FACTOR);
		}

		// The frame's scale center is at its origin, so the vertical shrink during a cooldown
		// collapses toward that edge instead of the middle.
		frameSprite = new Sprite(0, 0, TextureCache.getRegion("hud_boost_frame3.png"), pVertexBufferObjectManager);
		frameSprite.setScaleCenter(0, 0);
		attachChild(frameSprite);

		FocusTarget.addMarkerSprite(EntityHelper.loadRegion("hud_boost_frame_hl.png"), this).setShaderProgram(
				PositionColorTextureCoordinatesShaderProgram.getInstance());
	}

	/**
	 * Always hides the count, so a caller must call setCount afterwards to show it, as setItem
	 * does. A null region hides the icon.
	 */
	public void setIcon(ITextureRegion pTextureRegion)
	{
		if (pTextureRegion != null)
		{
			iconSprite.setTextureRegion(pTextureRegion);
			MiscUtils.centerShape(iconSprite, mWidth, mHeight);
			iconSprite.setVisible(true);
		}
		else
		{
			iconSprite.setVisible(false);
		}
		
		countText.setVisible(false);
	}

	public Object getItem()
	{
		return item;
	}

	public void showIdleRegion()
	{
		setTextureRegion(idleRegion);
	}

	/**
	 * Returns true if the local touch point lies outside this HUD.
	 */
	protected boolean isOutside(float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		// Uses the scaled size, and a point exactly on an edge counts as inside.
		return pTouchAreaLocalX < 0 || pTouchAreaLocalX > getWidthScaled() || pTouchAreaLocalY < 0
				|| pTouchAreaLocalY > getHeightScaled();
	}

	public boolean isInfinite()
	{
		return infinite;
	}

	public boolean isReady()
	{
		return ready;
	}

	public void showActiveRegion()
	{
		setTextureRegion(activeRegion);
	}

	@Override
	public boolean isFocusable()
	{
		return true;
	}

	/**
	 * Binds the item as a finite boost.
	 */
	public void setItemByObject(Object item)
	{
		setItem(item, false);
	}
	
	public void startCooldown(float pDuration)
	{
		setVisible(true);
		ready = false;
		frameSprite.setVisible(true);
		// Earlier modifiers are cleared so a new cooldown restarts the shrink instead of running
		// beside an old one.
		frameSprite.clearEntityModifiers();
		countText.setVisible(false);
		
		if (boostId == 13)
		{
			Logger.info("BoostHUD::setCooldown() - pDuration = ", pDuration);
		}

		showIdleRegion();

		// X scale stays at 1 while Y goes from 1 to 0 over pDuration seconds; the listener below
		// runs once it completes.
		frameSprite.registerEntityModifier(new ScaleModifier(pDuration, 1, 1, 1, 0, new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				if (boostId == 13)
				{
					Logger.info("BoostHUD::setCooldown() - DONE!!!!!!!!!!!!!!!!!!");
				}
				ready = true;
				showActiveRegion();
				countText.setVisible(true);

				{
					// Only the button with boostId 10 forwards its item to the listener when a
					// cooldown ends.
					if (boostId == 10)
					{
						if (listener != null)
						{
							listener.onData(item);
						}
					}
				}

				// With no uses left, the HUD hides and the item type is removed from the bag;
				// infinite boosts keep remaining at 0 but never reach this branch.
				if (!infinite && remaining <= 0)
				{
					setVisible(false);
					if(item!=null)
					{
						GameData.getInstance().getItemBag().unequipItem(((ItemData) item).getItemId());
					}
					item = null;
				}

			}
		}));
	}

	/**
	 * reset runs before any visual update, which cancels a running cooldown and marks the button
	 * ready. A null item hides the whole button.
	 */
	public void setItem(Object item, boolean pInfinite)
	{
		this.item = item;
		this.infinite = pInfinite;

		reset();

		if (item == null)
		{
			setVisible(false);
			iconSprite.setVisible(false);
			countText.setVisible(false);
			
		}
		else
		{
			setVisible(true);

			// A non-null item that is not an ItemData makes the button visible but keeps the old
			// icon and count.
			if (this.item instanceof ItemData)
			{
				setIcon(TextureCache.getRegion("i_b_" + ((ItemData) this.item).getItemId() + ".png"));
				setCount(((ItemData) this.item).getValue());

			}

		}

	}

	/**
	 * Replaces the item without reset or any visual change.
	 */
	public void setItemOnly(ItemData item)
	{
		this.item = item;
	}

	public void setBoostId(int boodtId)
	{
		this.boostId = boodtId;
	}

	public void setListener(Receiver listener)
	{
		this.listener = listener;
	}

	/**
	 * For a finite item with 3 uses, this shows "3". For an infinite one it shows "0", which keeps
	 * the finish handler from treating it as used up only because of the infinite check.
	 */
	public void setCount(int count)
	{
		if (infinite)
		{
			remaining = 0;
		}
		else
		{
			remaining = count;
		}
		countText.setVisible(true);
		countText.setText(String.valueOf(remaining));
		// Re-aligns the text to the right after its width changes; this fixed inset replaces the
		// language-specific x from the constructor.
		countText.setX(getWidth() - countText.getWidth() - 9.0f * RGame.SCALE_FACTOR);
	}

	public int getID()
	{
		return boostId;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera)
	{
		// An alpha of 0 skips drawing this sprite and all its children.
		if (getAlpha() > 0)
		{
			super.onManagedDraw(pGLState, pCamera);
		}
	}

	@Override
	public void reset()
	{
		ready = true;
		frameSprite.setVisible(false);
		frameSprite.setScaleY(1);
		frameSprite.clearEntityModifiers();
	}

	@Override
	public void setAlpha(float pAlpha)
	{
		// Applies the alpha to the icon, count and frame as well, so fades cover the whole button.
		super.setAlpha(pAlpha);
		iconSprite.setAlpha(pAlpha);
		countText.setAlpha(pAlpha);
		frameSprite.setAlpha(pAlpha);
	}

	@Override
	public void setSelected(boolean selected)
	{
		// Selection only toggles the focus marker added in the constructor.
		FocusTarget.setFocusMarkVisible(this, selected);
	}

}
