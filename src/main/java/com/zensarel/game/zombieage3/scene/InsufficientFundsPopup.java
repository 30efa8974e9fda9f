/*
 * Modal popup that offers to buy a shortfall of coins or of zombies, paid from the balance read
 * through GameData.getMinCount. showNotEnough stores the clamped counts, picks the coin or zombie
 * wording and icon, and shows the price. Pressing okay recomputes that same price from the stored
 * counts. It then either opens OutOfCashScene with the remaining gap, or spends the price, credits
 * the counts, clears them, closes and passes the price to the callback. Both buttons stay hidden
 * and disabled during the entry animation, because PopupScene calls onResume when the content
 * animation starts and onPause when it ends.
 */
package com.zensarel.game.zombieage3.scene;

import balance.RewardCalc;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class InsufficientFundsPopup extends PopupScene {
	
	/**
	 * Coins the player is short of; a positive value selects coin pricing in both showNotEnough
	 * and onPressed.
	 */
	private XorInt ownedCount;
	
	/**
	 * Zombies the player is short of; used for pricing only when ownedCount is zero.
	 */
	private XorInt requiredCount;
	
	private PressableSprite okayButton;
	
	private Text messageText;
	
	private RegionSprite coinIcon;
	
	private IconLabelHud cashCounter;
	/**
	 * Receives the price actually spent after a successful purchase; may be null.
	 */
	private Callback<Integer> resultCallback;
	
	/**
	 * Scene id 30, non-jumbo, so PopupScene builds the small panel 576 scaled units wide with a
	 * title sized for the zombies header, then calls initContent.
	 */
	public InsufficientFundsPopup() {
		super(30, false, 
				576 * RGame.SCALE_FACTOR, RES.notenought_zombies_header, RES.notenought_zombies_header.length());
	}
	
	@Override
	public void notifyShow(boolean show, Callback<Void> onFinish) {
		
		// Stretch the dimming overlay to the full camera width and re-center the panel before the
		// base class starts the entry animations.
		if (background != null) {
			background.setWidth(RGame.CAMERA_WIDTH);
		}
		
		RGame.getContext().getCamera();
		panel.setPosition(RGame.CAMERA_HALF_WIDTH - panel.getWidth() / 2f, RGame.CAMERA_HALF_HEIGHT - panel.getHeight() / 2f);
		
		super.notifyShow(show, onFinish);
	}

	@Override
	public void onPressed(PressableSprite button) {
		// A running modifier on the dismiss button means it is still animating, so presses during
		// that time are ignored.
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}
		
		if (button == dismissButton) {
			back();
		} else if (button == okayButton) {
			int ownCount = ownedCount.decode();
			int reqCount = requiredCount.decode();
			// Price comes from ownedCount when it is positive; otherwise it is priced from
			// requiredCount, matching the price shown.
			int price = RewardCalc.inverseCoinValue(ownCount);
			
			if (ownCount <= 0) {
				price = RewardCalc.toBlockCount(reqCount);
			}
			
			if (price > 0) {
				// Example: price 12 with getMinCount returning 5 gives lack 7, so OutOfCashScene
				// opens asking for 7 and nothing is spent.
				int lack = price - GameData.getInstance().getMinCount();
				
				if (lack > 0) {
					OutOfCashScene popup = SceneManager.getSceneByClass(OutOfCashScene.class);
					popup.setData(lack).showChildSceneWithCallback(this, false, null);
				} else {
					// Paid through addBonusPoints with a negative amount, so the balance drops by
					// exactly the price.
					GameData.getInstance().addBonusPoints(-price);
					
					if (ownCount > 0) {
						GameData.getInstance().addCoinsInternal(ownCount, false);
					}
					
					if (price > 0) {
						GameData.getInstance().addPlayerStat(reqCount);
					}
					
					// Zero both counts so that a repeated okay press cannot buy the same shortfall
					// twice.
					ownedCount.setValue(0);
					
					requiredCount.setValue(0);
					
					back();

					// Fires only after back(), once the popup has started closing.
					if (resultCallback != null) {
						resultCallback.onCallback(price);
					}
				}
			}
		}
	}
	
	/**
	 * Called by PopupScene.notifyShow when the content slide-in finishes; only then do the buttons
	 * become visible and pressable.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		okayButton.setVisible(true);
		okayButton.setEnabled(true);
	}
	
	/**
	 * Called by PopupScene.notifyShow as the content animation starts; hides and disables both
	 * buttons so nothing can be pressed mid-animation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);
	}
	
	/**
	 * Runs from inside the PopupScene constructor, after panel and contentGroup exist but before
	 * anything else in this class has been set up.
	 */
	@Override
	protected void initContent() {
		coinIcon = EntityHelper.createPlainSpriteOn("coin_1.png", contentGroup);
		
		SizedFont font = FontManager.getFont("font50.fnt");
		
		// Capacity is the template length plus 30 characters so the formatted count fits in the
		// text buffer.
		messageText = EntityHelper.createTextColored("", RES.notenought_zombies_content.length() + 30, font, contentGroup, 0);
		
		cashCounter = IconLabelHud.createFromIcon("i_cash2.png",
				font, 0, 3 * RGame.SCALE_FACTOR, contentGroup);
		
		coinIcon.setY(55 * RGame.SCALE_FACTOR);
		
		messageText.setY(170 * RGame.SCALE_FACTOR);
		
		cashCounter.setY(205 * RGame.SCALE_FACTOR);
		
		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, InsufficientFundsPopup.this);
		
		// Registering okay as the confirm button gives it the initial controller focus in
		// PopupScene.getFocusManager.
		okayButton = setConfirmButton(EntityHelper.createImageButtonShort("b_okay.png", "b_okay_hold.png", panel, this, InsufficientFundsPopup.this));

		// The two buttons sit side by side, 6 scaled units either side of the panel center, with
		// their vertical centers 30 scaled units above the panel bottom.
		okayButton.setPosition(panel.getWidth() / 2f + 6f * RGame.SCALE_FACTOR, panel.getHeight() - 30f * RGame.SCALE_FACTOR - (okayButton.getHeight() * 0.5f));
		dismissButton.setPosition(panel.getWidth() / 2f - 6f * RGame.SCALE_FACTOR - (dismissButton.getWidth()), panel.getHeight() - 30f * RGame.SCALE_FACTOR - (dismissButton.getHeight() * 0.5f));

		// The buttons start hidden; onPause reveals them when the first show animation ends.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);
		
		ownedCount = new XorInt();
		requiredCount = new XorInt();
	}
	
	/**
	 * Negative counts are clamped to zero. Example: (-5, 40) is treated as (0, 40), so the zombie
	 * title and head icon are used and the price comes from RewardCalc.toBlockCount(40). Returns
	 * this so the caller can chain showChildSceneWithCallback.
	 */
	public InsufficientFundsPopup showNotEnough(int pOwnedCount, int pRequiredCount, Callback<Integer> pOnConfirmed) {
		if (pOwnedCount < 0) {
			pOwnedCount = 0;
		}
		
		if (pRequiredCount < 0) {
			pRequiredCount = 0;
		}
		
		resultCallback = pOnConfirmed;
		
		ownedCount.setValue(pOwnedCount);
		
		requiredCount.setValue(pRequiredCount);
		
		int price;
		
		if (pOwnedCount > 0) {
			setTitle(RES.notenough_coins_header);
			coinIcon.setTextureRegion(EntityHelper.loadRegion("coin_1.png"));
			TextUtils.setTextFormatted(messageText, RES.notenough_coins_content, TimeUtils.formatWithCommas(pOwnedCount));
			
			price = RewardCalc.inverseCoinValue(pOwnedCount);
		} else {
			setTitle(RES.notenought_zombies_header);
			coinIcon.setTextureRegion(EntityHelper.loadRegion("i_head1.png"));
			TextUtils.setTextFormatted(messageText, RES.notenought_zombies_content, TimeUtils.formatWithCommas(pRequiredCount));
			
			price = RewardCalc.toBlockCount(pRequiredCount);
		}
		
		// Re-center the message and icon horizontally, since the message width changes with the
		// formatted number.
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, coinIcon);
		
		cashCounter.setValue(price);
		
		// Re-center the price counter, whose width depends on how many digits the price has.
		cashCounter.setX((panel.getWidth() - cashCounter.getWidth()) * 0.5f);
				
		return this;
	}

	/**
	 * Dismissal is blocked while the dismiss button is disabled, which covers the whole entry
	 * animation.
	 */
	@Override
	public void back() {
		if (dismissButton.isEnabled()) {
			super.back();
		}
	}
}
