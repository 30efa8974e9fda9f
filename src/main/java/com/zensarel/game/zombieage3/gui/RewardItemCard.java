/*
 * Shows one reward on a card built on ItemSelector. A scaled frame sprite sets the card's width
 * and height, and an icon, a description label, a count line and a "claimed" stamp are laid out
 * from that size. bindQuest reads a Quest3 reward, picks the icon by quest type, builds the
 * quantity text, and then lays out the description and refits the icon. updateFrame swaps the
 * frame art by frame type and toggles the stamp. Description offsets depend on the current
 * language, and alignRight decides whether the description sits beside the card or inside its
 * lower-right corner.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;

public class RewardItemCard extends ItemSelector
{
	/**
	 * Frame types for updateFrame: TYPE_CASH uses the highlight frame and shows the claimed stamp,
	 * and TYPE_ITEM uses a fixed frame image.
	 */
	public final static int TYPE_COIN = 0;
	public final static int TYPE_CASH = 1;
	public final static int TYPE_ITEM = 2;

	private String normalFrame;
	private String highlightFrame;

	private RegionSprite iconSprite;
	private RegionSprite frameSprite;
	private ValueTextLabel descriptionText;
	private Text countText;
	private Sprite claimedSprite;

	private boolean alignRight;
	/**
	 * Multiplies both the frame size and the icon scale.
	 */
	private float scale;

	public RewardItemCard(String normalFrame, String highlightFrame, SizedFont labelFont, SizedFont valueFont,
			int valueGap, float scale, boolean alignRight)
	{
		super(0, 0);
		this.scale = scale;
		this.normalFrame = normalFrame;
		this.highlightFrame = highlightFrame;

		// The frame is built and sized first because width and height, taken from it, drive every
		// later position.
		frameSprite = new RegionSprite(0, 0, TextureCache.getRegion(this.normalFrame), RGame.vbo);
		frameSprite.setSize(frameSprite.getWidth() * scale, frameSprite.getHeight() * scale);
		width = frameSprite.getWidth();
		height = frameSprite.getHeight();
		attachChild(frameSprite);

		// The placeholder icon is attached to the frame and is replaced through bindQuest or
		// setIconRegion.
		iconSprite = EntityHelper.createPlainSpriteOn("i_b_1.png", frameSprite);
		fitIcon();

		descriptionText = ValueTextLabel.create(10, labelFont, valueFont, RGame.vbo, frameSprite,
				valueGap);
		descriptionText.setPosition(getWidth() / 2.0f - descriptionText.getWidth() * 0.5f, 8.0f
				* RGame.SCALE_FACTOR);

		countText = EntityHelper.createTextColored("", 20, FontManager.getFont("font60.fnt"), frameSprite, 0);
		// The count line sits just below the card and stays hidden until setCountText gets
		// non-null text.
		countText.setY(getHeight() + 3.0f * RGame.SCALE_FACTOR);

		this.alignRight = alignRight;
		claimedSprite = EntityHelper.createSpriteOn("reward_claimed.png", this);
		claimedSprite.setPosition(0, getHeight() - claimedSprite.getHeight() - 8.0f * RGame.SCALE_FACTOR);
		setClaimed(false);
		countText.setVisible(false);
	}

	/**
	 * The icon shrinks for cards narrower than 102 × SCALE_FACTOR and is never enlarged beyond the
	 * card scale. For example, with SCALE_FACTOR 1 and width 51, scale1 is 0.5; with scale 0.8 the
	 * icon scale becomes 0.4. The icon is then centered.
	 */
	private void fitIcon()
	{
		iconSprite.setScaleCenter(0, 0);
		float scale1 = getWidth() / (102.0f * RGame.SCALE_FACTOR);
		scale1 = scale1 > 1.0f ? 1.0f : scale1;
		iconSprite.setScale(scale * scale1);

		iconSprite.setPosition((getWidth() - iconSprite.getWidthScaled()) * 0.5f, (getHeight() - iconSprite.getHeightScaled()) * 0.5f);
	}

	/**
	 * Refreshes width and height, so any layout done after a frame swap uses the new frame's size.
	 */
	private void setFrameRegion(ITextureRegion pTextureRegion)
	{
		frameSprite.setTextureRegion(pTextureRegion);
		frameSprite.setSize(frameSprite.getWidth() * scale, frameSprite.getHeight() * scale);
		width = frameSprite.getWidth();
		height = frameSprite.getHeight();
	}

	/**
	 * Null leaves the count line unchanged; other text is truncated and centered under the card.
	 */
	public void setCountText(String text)
	{
		if (text != null)
		{
			countText.setVisible(true);
			TextUtils.setTextTruncated(countText, text);
			countText.setX(getWidth() * 0.5f - countText.getWidth() * 0.5f);
		}
	}

	protected void setClaimed(boolean claimed)
	{
		claimedSprite.setVisible(claimed);
	}

	/**
	 * Does not refit or recenter the icon; fitIcon only runs from the constructor and bindQuest.
	 */
	public void setIconRegion(ITextureRegion pTextureRegion)
	{
		iconSprite.setTextureRegion(pTextureRegion);
	}

	protected void updateFrame(int frameType)
	{
		// The stamp is cleared first, so only TYPE_CASH ends with it visible. Unknown types fall
		// back to the normal frame.
		setClaimed(false);

		switch (frameType)
		{
		default:
		case TYPE_COIN:
			setFrameRegion(EntityHelper.loadRegion(normalFrame));
			break;

		case TYPE_CASH:
			setFrameRegion(EntityHelper.loadRegion(highlightFrame));
			setClaimed(true);
			break;

		case TYPE_ITEM:
			setFrameRegion(EntityHelper.loadRegion("reward_frame_3.png"));
			break;
		}
	}

	public void setDescription(String description)
	{
		layoutDescription(description, alignRight);
	}

	public void layoutDescription(String description, boolean alignRight)
	{
		this.alignRight = alignRight;
		descriptionText.setText(description);

		// The language picks a base Y offset, which the position math below reads back through
		// getY(). That setY must therefore come first.
		final int langId = RGame.getContext().getGameRef().getLanguage().getIndex();

		if (langId == MultiLanguageManager.Language.TH.getIndex())
		{
			descriptionText.setY(3.0f * RGame.SCALE_FACTOR);
		}
		else if (langId == MultiLanguageManager.Language.VI.getIndex())
		{
			descriptionText.setY(-2.0f * RGame.SCALE_FACTOR);
		}
		else if (langId == MultiLanguageManager.Language.RU.getIndex())
		{
			descriptionText.setY(4.0f * RGame.SCALE_FACTOR);
		}
		else
		{
			descriptionText.setY(2.0f * RGame.SCALE_FACTOR);
		}

		if (this.alignRight)
		{
			// Beside the card: 10 × SCALE_FACTOR to the right of its edge, with the bottom raised
			// by the base offset plus 10 × SCALE_FACTOR.
			descriptionText.setX(getWidth() + 10 * RGame.SCALE_FACTOR);
			descriptionText.setY(getHeight() - descriptionText.getHeight() - descriptionText.getY()
					- 10.0f * RGame.SCALE_FACTOR);
		}
		else
		{
			// The inset grows with card width. A card 102 × SCALE_FACTOR wide gets 10 ×
			// SCALE_FACTOR, and a half-width card gets half that. The same inset is used for both
			// the right and the bottom margin.
			float desiredY = (10.0f * RGame.SCALE_FACTOR) * getWidth()
					/
					(102.0f * RGame.SCALE_FACTOR);

			descriptionText.setY(getHeight() - descriptionText.getHeight() - descriptionText
					.getY() - desiredY);
			descriptionText.setX(getWidth() - descriptionText.getWidth() - desiredY);

			// When the text is too wide to fit inside with the inset, it is centered horizontally
			// instead.
			if (descriptionText.getX() <= 0)
			{
				descriptionText.setX((getWidth() - descriptionText.getWidth()) * 0.5f);
			}
		}
	}

	@Override
	public void bindQuest(Object reward)
	{
		// The reward must be a Quest3; the cast fails for any other type.
		Quest3 quest = (Quest3) reward;
		// Type 1 amounts are printed with commas, and every other type uses the compact format.
		String description = TextUtils
				.format(
						RES.quantity_format_string,
						quest.getType() == 1 ?

						TimeUtils.formatWithCommas(quest.getAmount())
								:
								TimeUtils.formatCompact(quest.getAmount()));

		switch (quest.getType())
		{
		case 0:
		{
			ITextureRegion pTextureRegion = EntityHelper.loadRegion("coin_1");
			iconSprite.setTextureRegion(pTextureRegion);
			// Coin icons are drawn at 90% of the region size before fitIcon scales them further.
			iconSprite.setSize(pTextureRegion.getWidth() * 0.9f, pTextureRegion.getHeight() * 0.9f);
		}
			break;

		case 1:
		{
			iconSprite.setTextureRegion(EntityHelper.loadRegion("cash_1"));
		}
			break;

		case 2:
		{
			int itemID = quest.getItemId();
			ItemData item = GameData.getInstance().getItemAt(itemID);

			// When no item exists for the id, the icon and description stay as they were.
			if (item != null)
			{
				iconSprite.setTextureRegion(EntityHelper.loadRegion("i_b_" + itemID));
				
				// For category 13 items, the quantity text is replaced by the item's training time
				// in compact form.
				if (item.getCategory() == 13)
				{
					int duration = item.getTrainingTime();

					description = TextUtils.format(RES.quantity_format_string, TimeUtils.formatCompact(duration));
				}
			}
		}
			break;

		case 3:
		{
			ITextureRegion pTextureRegion = EntityHelper.loadRegion("red_token3.png");
			iconSprite.setTextureRegion(pTextureRegion);
		}
			break;
		case 4:
		{
			int charId = quest.getItemId();
			// Ids are zero-based, so id 0 loads "mc1_avatar1.png"; the bike case below uses the
			// same offset.
			iconSprite.setTextureRegion(EntityHelper.loadRegion("mc" + (charId + 1) + "_avatar1.png"));
		}
			break;

		case 5:
		{
			ITextureRegion pTextureRegion = EntityHelper.loadRegion(GameData.getInstance().getInventory().getGunById(quest.getItemId()).getIconPath());
			iconSprite.setTextureRegion(pTextureRegion);
			// Gun icons are drawn at 96% of their region size.
			iconSprite.setSize(pTextureRegion.getWidth() * 0.96f, pTextureRegion.getHeight() * 0.96f);
		}
			break;

		case 6:
		{
			ITextureRegion pTextureRegion = EntityHelper.loadRegion("bike" + (quest.getItemId() + 1) + "_avatar1.png");
			iconSprite.setTextureRegion(pTextureRegion);
		}
			break;

		default:
			break;
		}

		// The description is laid out after the switch because case 2 can replace it. fitIcon runs
		// last so the new icon is scaled and centered.
		setDescription(description);

		fitIcon();
	}

	@Override
	public void setAlpha(float pAlpha)
	{
		// Forwards the alpha only to the direct children: the frame and the claimed stamp.
		super.setAlpha(pAlpha);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			getChildByIndex(i).setAlpha(pAlpha);
		}
	}

}
