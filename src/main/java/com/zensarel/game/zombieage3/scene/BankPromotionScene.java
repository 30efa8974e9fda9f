/*
 * Shows a popup offering two purchase packs as premium offer cards. A red label counts down the
 * timed offer that ends first, and the title is chosen by how much time is left. initContent
 * builds the panel, cards, buttons and note strip once; setData then binds two packs, picks the
 * pack to track and fills the texts. onManagedUpdate calls updateTimer every frame, which
 * refreshes the countdown and calls back() when the offer runs out. Every close path goes through
 * back(), which does nothing while the close button is disabled, and onPause and onResume switch
 * that button on and off.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.OfferCard;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class BankPromotionScene extends PopupScene
{
	private StateButton moreButton;

	private MultiTextSprite redLabel;
	private OfferCard leftCard;
	private OfferCard rightCard;
	/**
	 * Larger of the two packs' discount percentages, set in setData and shown in the red label and
	 * the note text.
	 */
	private int maxDiscount;

	/**
	 * Gates updateTimer; setData ends by setting it true, so from then on the timer runs whenever
	 * bankPack has a timed offer.
	 */
	private boolean hasDiscount;
	/**
	 * Pack whose timed offer updateTimer counts down; it stays null until setData runs, which
	 * keeps updateTimer idle before then.
	 */
	private PurchaseItem bankPack;
	private Text noteText;
	/**
	 * Whether the more button is in use; onPause and onResume only touch the more button when this
	 * is true.
	 */
	private boolean moreVisible;

	public BankPromotionScene()
	{
		super(68);
	}

	/**
	 * With a running offer it rewrites the label with the discount percentage and the remaining
	 * time. Once the remaining time reaches zero it calls back(), which only closes the popup
	 * while the close button is enabled.
	 */
	private void updateTimer()
	{
		if (hasDiscount && bankPack != null)
		{
			CountdownItem discount = bankPack.getTimedOffer();
			// A pack without a timed offer leaves the label as it was.
			if (discount == null)
				return;
			if (discount.getRemainingMillis() > 0)
			{
				redLabel.setVisible(true);
				redLabel.setTexts(
						TextUtils.format(RES.percentage_display1, maxDiscount),
						discount.getTimeText());
			}
			else
			{
				// hide promotion
				back();
			}
		}
	}

	/**
	 * Stretches the background to the camera width and centers the panel on the camera before the
	 * base class shows the scene.
	 */
	@Override
	public void notifyShow(boolean isPop, Callback<Void> onShow)
	{
		if (background != null)
		{
			background.setWidth(RGame.CAMERA_WIDTH);
		}

		RGame.getContext().getCamera();
		panel.setPosition(RGame.CAMERA_HALF_WIDTH - panel.getWidth() / 2,
				RGame.CAMERA_HALF_HEIGHT - panel.getHeight() / 2);

		super.notifyShow(isPop, onShow);
	}

	@Override
	public void onPressed(PressableSprite button)
	{
		// The more button first tries to close this popup, then opens CardRecordScene with the id
		// of the scene current at that point as its result code.
		if (button == dismissButton)
		{
			back();
		}
		else if (button == moreButton)
		{
			back();

			CardRecordScene scene = SceneManager
					.getSceneByClass(CardRecordScene.class);
			scene.setResultCode(SceneManager.getCurrentScene().getSceneId());
			SceneManager.showSceneWithCallback(scene, false, null);
		}
	}

	@Override
	public void onPause()
	{
		// Pausing shows and enables the close button, plus the more button when it is in use, and
		// onResume hides and disables them again; in this class only onPause enables the close
		// button that back() checks.
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		if (moreVisible)
		{
			moreButton.setVisible(true);
			moreButton.setEnabled(true);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		if (moreVisible)
		{
			moreButton.setVisible(false);
			moreButton.setEnabled(false);
		}
	}

	@Override
	protected void initContent()
	{
		SizedFont font70 = FontManager.getFont("font70.fnt");
		SizedFont font50 = FontManager.getFont("font50.fnt");
		SizedFont font40 = FontManager.getFont("font40.fnt");
		panel = createPopupBackground();

		RGame.getContext().getGameRef().ensureLoaded();
		titleText = EntityHelper.createTextColored(
				RES.promotion_bank_popup_header3, 50,
				FontManager.getFont("font80.fnt"), panel, 0);
		titleText.setText(RES.promotion_bank_popup_header3);
		titleText.setY(12 * RGame.SCALE_FACTOR);

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		leftCard = OfferCard.createPremiumCard(this);
		rightCard = OfferCard.createPremiumCard(this);

		panel.attachChild(leftCard);
		panel.attachChild(rightCard);

		// Both cards share one listener, so a completed purchase on either one closes the popup
		// through back().
		Callback<Void> listener = new Callback<Void>()
		{
			@Override
			public void onCallback(Void pData)
			{
				back();
			}
		};
		leftCard.setOnPurchased(listener);
		rightCard.setOnPurchased(listener);

		// Cards sit 90 scaled units down and are centered with a 20-unit gap; setData redoes this
		// layout once it knows which cards are visible.
		EntityHelper.setAllY(90 * RGame.SCALE_FACTOR, leftCard, rightCard);

		EntityHelper.layoutCardsCentered(panel.getWidth(), 20 * RGame.SCALE_FACTOR, leftCard, rightCard);

		dismissButton = EntityHelper.createImageButtonShort("b_close.png", "b_close_hold.png", panel, this, this);
		moreButton = EntityHelper.createImageButtonShort("b_more.png", "b_more_hold.png", panel, this, this);
		setConfirmButton(moreButton);

		// The more and close buttons sit 6 units on either side of the panel center, with their
		// centers 30 units above the panel bottom; setMoreMode repeats this layout.
		moreButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30
				* RGame.SCALE_FACTOR - moreButton.getHeight() * 0.5f);

		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight() - 30
				* RGame.SCALE_FACTOR
				- dismissButton.getHeight() * 0.5f);

		// Both buttons start hidden and disabled, so back() does nothing until onPause enables the
		// close button.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		moreButton.setVisible(false);
		moreButton.setEnabled(false);

		moreVisible = true;

		Sprite noteBackground = EntityHelper.createSpriteOn("bg_note", panel);
		noteBackground.setWidth(panel.getWidth());
		noteBackground.setY(251 * RGame.SCALE_FACTOR);

		noteText = EntityHelper.createTextColored(RES.note, 50, font70, noteBackground, 0);

		Language currentLanguage = RGame.getContext().getGameRef().getLanguage();

		// The note text's vertical offset depends on the language: TH, RU and the default use 9,
		// VI uses 6, and JP and CN use 15, all scaled.
		if (currentLanguage.isSameLanguage(Language.TH))
		{
			noteText.setY(9 * RGame.SCALE_FACTOR);
		}
		else if (currentLanguage.isSameLanguage(Language.VI))
		{
			noteText.setY(6 * RGame.SCALE_FACTOR);
		}
		else if (currentLanguage.isSameLanguage(Language.RU))
		{
			noteText.setY(9 * RGame.SCALE_FACTOR);
		}
		else if (currentLanguage.isSameLanguage(Language.JP))
		{
			noteText.setY(15 * RGame.SCALE_FACTOR);
		}
		else if (currentLanguage.isSameLanguage(Language.CN))
		{
			noteText.setY(15 * RGame.SCALE_FACTOR);
		}
		else
		{
			noteText.setY(9 * RGame.SCALE_FACTOR);
		}

		// Horizontal offsets of the two texts inside the red label, pulled in slightly for JP and
		// CN.
		float t1offsetX = 85 * RGame.SCALE_FACTOR;
		float t2offsetX = 40 * RGame.SCALE_FACTOR;
		if (currentLanguage.isSameLanguage(Language.JP)
				|| currentLanguage.isSameLanguage(Language.CN))
		{
			t1offsetX = 84.5f * RGame.SCALE_FACTOR;
			t2offsetX = 34.5f * RGame.SCALE_FACTOR;
		}

		redLabel = MultiTextSprite.createWithTwoTexts("red_label_1", font50,
				font40, this, 0, t1offsetX, t2offsetX);
		EntityHelper.alignTo(redLabel, panel, 2);

	}

	/**
	 * With more set to true, the two buttons are placed side by side as in initContent; with
	 * false, the close button alone is centered. moreVisible records the mode for onPause and
	 * onResume.
	 */
	public void setMoreMode(boolean more)
	{
		moreButton.setVisible(more);
		moreButton.setEnabled(!more);
		moreVisible = more;
		if (more)
		{
			moreButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30
					* RGame.SCALE_FACTOR
					- moreButton.getHeight() * 0.5f);

			dismissButton.setPosition(
					panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight() - 30
							* RGame.SCALE_FACTOR
							- dismissButton.getHeight() * 0.5f);
		}
		else
		{
			dismissButton.setPosition(panel.getWidth() / 2 - dismissButton.getWidth() / 2, panel.getHeight() - 30
					* RGame.SCALE_FACTOR
					- dismissButton.getHeight() * 0.5f);
		}
	}

	/**
	 * Binds the packs to the cards, picks the pack whose offer is tracked and sets the texts,
	 * returning this for chaining. Both packs must be non-null, since their discount and timed
	 * offer are read directly.
	 */
	public BankPromotionScene setData(PurchaseItem leftPack,
			PurchaseItem rightPack)
	{
		setMoreMode(true);

		rightCard.bindQuest(leftPack);
		leftCard.bindQuest(rightPack);

		// When the right card is visible, both cards are centered with the right card first;
		// otherwise the right card is moved off screen at the camera width and the left card is
		// centered alone.
		if (rightCard.isVisible())
		{
			EntityHelper.layoutCardsCentered(panel.getWidth(),
					20 * RGame.SCALE_FACTOR, rightCard, leftCard);
		}
		else
		{
			rightCard.setX(RGame.CAMERA_WIDTH);
			leftCard.setX(panel.getWidth() * 0.5f - leftCard.getWidth() * 0.5f);
		}

		maxDiscount = Math.max(leftPack.getDiscountPercent(), rightPack.getDiscountPercent());

		// t1 and t2 stay 0 for a pack without a timed offer, which the checks below treat as
		// having no running offer.
		long t1 = 0, t2 = 0, t = 0;
		TimeCounter pTimedOffer = leftPack.getTimedOffer();
		if (pTimedOffer != null)
		{
			t1 = pTimedOffer.getRemainingMillis();
		}

		TimeCounter pTimedOffer2 = rightPack.getTimedOffer();
		if (pTimedOffer2 != null)
		{
			t2 = pTimedOffer2.getRemainingMillis();
		}

		// track the pack whose running offer ends first
		if (t1 > t2)
		{
			t = t2;
			bankPack = rightPack;
		}
		else
		{
			t = t1;
			bankPack = leftPack;
		}

		// A pack with no time left is not tracked while the other still has time. With t1 = 0 and
		// t2 = 300000, the left pack is picked first, then this check switches to the right pack
		// with t = 300000. If both are 0 or less, the last check wins and the left pack is
		// tracked.
		if (t1 <= 0)
		{
			bankPack = rightPack;
			t = t2;
		}

		if (t2 <= 0)
		{
			bankPack = leftPack;
			t = t1;
		}

		Logger.info("BankPromotion::setData() - t = ", t);
		Logger.info("BankPromotion::setData() - mUpdatePack.getDiscount() = ",
				bankPack.getTimedOffer());
		TimeCounter updateCountdown = bankPack.getTimedOffer();
		hasDiscount = updateCountdown != null
				&& updateCountdown.getRemainingMillis() > 0;
		// The note text is only filled while the tracked offer is still running; otherwise it
		// keeps its earlier text.
		if (hasDiscount)
		{
			TextUtils.setTextFormatted(noteText, RES.promotion_bank_note,
					Math.abs(maxDiscount));
			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, noteText);
		}
		hasDiscount = true;
		updateTimer();

		// The title depends on the minutes left. Under 5 minutes, or under 10 with a discount
		// above 50 percent, gives header3; otherwise under 10 gives header2 and 10 or more gives
		// header1. For t = 420000 ms, mins = 7, so a 60 percent discount picks header3 and a 40
		// percent discount picks header2.
		long mins = t / 60000;
		if (mins < 5 || (mins < 10 && bankPack.getDiscountPercent() > 50))
		{
			TextUtils.setTextTruncated(titleText,
					RES.promotion_bank_popup_header3);
			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);
		}
		else
		{
			if (mins < 10)
			{
				TextUtils.setTextTruncated(titleText,
						RES.promotion_bank_popup_header2);
				EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);
			}
			else
			{
				TextUtils.setTextTruncated(titleText,
						RES.promotion_bank_popup_header1);
				EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);
			}
		}

		return this;
	}

	@Override
	public void back()
	{
		// This check also covers the purchase listener, the more button and the timer running out,
		// since all of them close through here.
		if (dismissButton.isEnabled())
		{
			super.back();
		}
	}

	@Override
	public FocusManager getFocusManager()
	{
		// Adds the two cards' purchase buttons as a new first group in section 0, right card
		// before left, ahead of whatever the base class mapped.
		FocusManager map = super.getFocusManager();
		map.getSection(0).insertGroup(
				0,
				MappingList.create()
						.addItem(FocusTarget.createFocus(rightCard
								.getPurchaseButton()))
						.addItem(FocusTarget.createFocus(leftCard
								.getPurchaseButton())));

		return map;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		updateTimer();
	}
}
