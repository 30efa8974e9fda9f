/*
 * Shows a purchasable shop item as a card with a frame, an icon, a tag, a timer, prices and a
 * purchase button. createBasicCard builds the full layout with a name line and three frame images,
 * while createPremiumCard keeps the compact layout, passes no sale frame and hides the lines.
 * bindQuest stores the item and chooses the frame, tag, timer, price texts and button state from
 * it. Each frame, onManagedUpdate refreshes the timer while hasCountdown is set. A press runs the
 * item through RewardedAdHelper.showAd, forwards the result to the helper's shared callback, may
 * open follow-up scenes, and then binds the item again.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.gui.LabelPair;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.gui.TextLabelSprite;
import com.zensarel.game.zombieage3.gui.ValueTextLabel;
import com.zensarel.game.zombieage3.scene.FirstPurchaseScene;
import com.zensarel.game.zombieage3.scene.SubscriptionClaimScene;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.PurchaseInfoLog;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.RewardedAdHelper;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import app.platform.ResponseHandler;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class OfferCard extends ItemSelector {
	/**
	 * Compact is set by initLayout and kept by premium cards, and only arrangeFullLayout switches
	 * to full. The mode picks the icon image, the timer wording and centering, and the flag passed
	 * to showAd.
	 */
	private static final int LAYOUT_COMPACT = 0;
	private static final int LAYOUT_FULL = 1;

	private StateButton purchaseButton;
	private PurchaseItem item;
	private int layoutMode;

	/**
	 * normalRegion is the plain frame and activeRegion the countdown or chances-left frame.
	 * saleRegion is null on premium cards, and bindQuest then falls back to activeRegion.
	 */
	private ITextureRegion normalRegion;
	private ITextureRegion activeRegion;
	private ITextureRegion saleRegion;

	private MultiTextSprite bonusLabel;
	private TextLabelSprite tagLabel;
	private ValueTextLabel quantityLabel;
	private ValueTextLabel priceLabel;
	private RegionSprite iconSprite;
	private RegionSprite cashIcon;
	private Text timeText;
	private Rectangle highlightRect;
	private LabelPair currencyLabel;
	/**
	 * While this is true, every frame update rewrites the timer text.
	 */
	private boolean hasCountdown;
	/**
	 * This fires after both a purchase result and an error.
	 */
	private Callback<Void> onPurchased;

	private Text nameText;

	private OfferCard(float width, float height) {
		super(width, height);
	}

	public static OfferCard createBasicCard(Scene scene, float width, float height) {
		OfferCard card = new OfferCard(width, height);
		// The frame regions are passed in the order normal, active, inactive.
		card.initLayout(scene,
				TextureCache.getRegion("basic_frame_2.png"),
				TextureCache.getRegion("basic_frame_1.png"),
				TextureCache.getRegion("basic_frame_4.png"),
				FontManager.getFont("font70.fnt"),
				FontManager.getFont("font50.fnt"),
				FontManager.getFont("font60.fnt"),
				FontManager.getFont("font40.fnt"),
				FontManager.getFont("font50.fnt"));
		card.arrangeFullLayout();
		return card;
	}

	public static OfferCard createPremiumCard(Scene scene) {
		ITextureRegion normalRegion = TextureCache.getRegion("premium_shop_frame_1.png");
		ITextureRegion activeRegion = TextureCache.getRegion("premium_shop_frame_1_sale_off.png");

		// The card takes its size from the premium frame image.
		OfferCard card = new OfferCard(normalRegion.getWidth(), normalRegion.getHeight());
		card.initPremiumLayout(scene,
				normalRegion,
				activeRegion,
				FontManager.getFont("font60.fnt"),
				FontManager.getFont("font40.fnt"),
				FontManager.getFont("font50.fnt"),
				FontManager.getFont("font30.fnt"),
				FontManager.getFont("sfont50.fnt"));

		card.setLinesVisible(false);

		return card;
	}

	private void initPremiumLayout(Scene scene, ITextureRegion normalRegion, ITextureRegion activeRegion,
			SizedFont pFont, SizedFont pFont2, SizedFont oFont, SizedFont oFont2, SizedFont tFont) {
		// Passing null as the inactive region means premium cards never show a sale frame.
		initLayout(scene, normalRegion, activeRegion, null, pFont, pFont2, oFont, oFont2, tFont);
	}

	private void initLayout(Scene scene, ITextureRegion normalRegion, ITextureRegion activeRegion,
			ITextureRegion inactiveRegion, SizedFont pFont, SizedFont pFont2, SizedFont oFont,
			SizedFont oFont2, SizedFont tFont) {

		this.normalRegion = normalRegion;
		this.activeRegion = activeRegion;
		this.saleRegion = inactiveRegion;

		SizedFont pFont4 = FontManager.getFont("font40.fnt");
		SizedFont pFont5 = FontManager.getFont("font50.fnt");
		SizedFont pCurrencyFont = FontManager.getFont("sfont50.fnt");

		float tickerSize = RGame.SCALE_FACTOR;
		// icon
		iconSprite = new RegionSprite(normalRegion, RGame.vbo);
		attachChild(iconSprite);

		cashIcon = EntityHelper.createPlainSpriteOn("cash_1.png", this);

		// rotated label
		tagLabel = TextLabelSprite.create("red_label_2.png", pFont4, 0, this);
		// This first position is replaced by arrangeFullLayout on basic cards.
		tagLabel.setPosition(39 * tickerSize, 12 * tickerSize);

		timeText = EntityHelper.createTextFull("", 30, tFont, this, 0xFFFFFF, new TextOptions(HorizontalAlign.CENTER));
		timeText.setPosition(2 * tickerSize, 96 * tickerSize);

		// purchase button
		addItem(purchaseButton = EntityHelper.createImageButton("b_purchase.png", "b_purchase_hold.png",
				"b_purchase_disable.png", this, scene, new PressListener() {
					@Override
					public void onPressed(PressableSprite pButton) {
						// The item is read at press time, so a card that was bound again sells its
						// current item.
						final PurchaseItem item = getItem();
						if (item != null) {
							RewardedAdHelper.showAd(item, new ResponseHandler() {
								@Override
								public void onResult(String productId, PurchaseInfoLog log) {
									// The subscription bonus flag is read before the shared
									// callback handles the result, so a change that callback makes
									// is not seen here.
									boolean bSubscribed = GameData.getInstance().getPlayerProfile().getProgressSaver()
											.hasCoinBonus();

									RewardedAdHelper.getCallback().onResult(productId, log);
									if (onPurchased != null) {
										onPurchased.onCallback(null);
									}

									if (!bSubscribed) {
										BaseScene lastScene = SceneManager.getCurrentScene();
										// No scene opens when there is no current scene or when
										// its id is 10.
										if (lastScene != null && lastScene.getSceneId() != 10) {
											BaseScene scene = SceneManager
													.getSceneByClass(FirstPurchaseScene.class);
											// The first-purchase scene opens over the current
											// scene. For subscriptions, the claim scene is stacked
											// on top of it.
											scene.showChildScene(lastScene);

											if (OfferCard.this.item.isSubscription()) {
												SubscriptionClaimScene subscriptionClaimScene = SceneManager
														.getSceneByClass(SubscriptionClaimScene.class);
												subscriptionClaimScene.setReward(OfferCard.this.item)
														.showChildScene(scene);
											}
										}
									} else if (OfferCard.this.item.isSubscription()) {
										BaseScene lastScene = SceneManager.getCurrentScene();
										if (lastScene != null && lastScene.getSceneId() != 10) {
											SubscriptionClaimScene subscriptionClaimScene = SceneManager
													.getSceneByClass(SubscriptionClaimScene.class);
											subscriptionClaimScene.setReward(OfferCard.this.item)
													.showChildScene(lastScene);
										}
									}

									// Binding the item again refreshes chances, prices and whether
									// the button is enabled after the purchase.
									bindQuest(getItem());
								}

								@Override
								public void onError(String pMsg) {
									RewardedAdHelper.getCallback().onError(pMsg);
									if (onPurchased != null) {
										onPurchased.onCallback(null);
									}
								}
							}, layoutMode == LAYOUT_COMPACT);
						}
					}
				}));

		purchaseButton.setPosition(115 * tickerSize, 75 * tickerSize);

		currencyLabel = LabelPair.create(FontManager.getFont("currency50s.fnt"), pCurrencyFont, purchaseButton, 0xffffff);

		float currencyX = 5 * tickerSize;
		float currencyY = 7 * tickerSize;

		// The currency label's offset inside the button depends on the language. The default is 5
		// by 7 scaled units, and VI moves it to 1.5 by 3.5.
		Language language = RGame.getContext().getGameRef().getLanguage();

		if (language.isSameLanguage(Language.VI)) {
			currencyX = 1.5f * tickerSize;
			currencyY = 3.5f * tickerSize;
		} else if (language.isSameLanguage(Language.JP)) {
			currencyX = 10 * tickerSize;
			currencyY = 12 * tickerSize;
		} else if (language.isSameLanguage(Language.CN)) {
			currencyX = 9 * tickerSize;
			currencyY = 11 * tickerSize;
		}

		purchaseButton.setTarget(currencyLabel, currencyX, currencyY);

		// prices / quantities
		priceLabel = ValueTextLabel.create(30, pFont, oFont, RGame.vbo, this, 0);
		quantityLabel = ValueTextLabel.create(10, pFont2, oFont2, RGame.vbo, this, 0);
		// The price line sits directly above the button and the quantity line directly above the
		// price. bindQuest restacks them after their text changes.
		priceLabel.setY(purchaseButton.getY() - priceLabel.getHeight());
		quantityLabel.setY(priceLabel.getY() - quantityLabel.getHeight());

		// The bar is 60%-alpha red and 3 scaled units tall, and bindQuest sets its width and
		// position around the quantity label.
		highlightRect = new Rectangle(0, 0, 10, tickerSize * 3, RGame.vbo);
		highlightRect.setColor(1, 0, 0);
		highlightRect.setAlpha(.6f);
		attachChild(highlightRect);

		bonusLabel = MultiTextSprite.createWithText("red_label_3.png", pFont5, this, 0, 42 * tickerSize, 24 * tickerSize);
		// The bonus label sits 1.5 units in from the top-right corner. arrangeFullLayout later
		// moves it flush to that corner.
		bonusLabel.setPosition(getWidth() - bonusLabel.getWidth() - tickerSize * 1.5f, tickerSize * 1.5f);

		layoutMode = LAYOUT_COMPACT;
	}

	/**
	 * This must run after initLayout, because it moves the children created there and adds the
	 * name line. It stacks the bonus label, cash icon and tag in that order by z-index.
	 */
	private void arrangeFullLayout() {
		nameText = EntityHelper.createTextColored("", 30, FontManager.getFont("font60.fnt"), this, 0);
		nameText.setY(9 * RGame.SCALE_FACTOR);

		iconSprite.setY(48 * RGame.SCALE_FACTOR);

		// The button, icon and timer are centered on the card's horizontal midpoint.
		EntityHelper.alignCenterX(getWidth() / 2, purchaseButton, iconSprite, timeText);
		MiscUtils.tintEntity(timeText, 0);

		// The tag is centered on the icon's left edge, 15 units below its top, and turned 15
		// degrees counter-clockwise about its own center.
		tagLabel.setPosition(iconSprite.getX() - tagLabel.getWidth() / 2,
				iconSprite.getY() - tagLabel.getHeight() / 2 + 15 * RGame.SCALE_FACTOR);
		timeText.setY(iconSprite.getY() + iconSprite.getHeight() + 12 * RGame.SCALE_FACTOR);

		tagLabel.setRotationCenter(tagLabel.getWidth() / 2, tagLabel.getHeight() / 2);
		tagLabel.setRotation(-15f);

		// The button sits 12 scaled units above the card's bottom edge.
		purchaseButton.setY(getHeight() - purchaseButton.getHeight() - 12 * RGame.SCALE_FACTOR);

		bonusLabel.setPosition(getWidth() - bonusLabel.getWidth(), 0);
		bonusLabel.setZIndex(1);
		cashIcon.setZIndex(2);
		tagLabel.setZIndex(3);
		sortChildren(true);

		layoutMode = LAYOUT_FULL;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		updateCountdown(pSecondsElapsed);
	}

	private void updateCountdown(float pSecondsElapsed) {
		// Nothing runs before an item is bound or while no countdown is active.
		if (!hasCountdown || item == null) {
			return;
		}

		// Once the item is neither available nor limited by daily chances, the countdown stops and
		// the card is bound again into its normal state.
		if (!item.isAvailable() && !item.hasMaxChances()) {
			hasCountdown = false;
			bindQuest(item);
		} else {
			TimeCounter counter = item.getTimedOffer();

			// While the offer's own timer is still running, the text shows it; once it has
			// finished, the text shows the player profile's day timer instead, whose end resets
			// the daily chances.
			if (counter.isFinished()) {
				counter = GameData.getInstance().getPlayerProfile().getOptions().getAdRewardCounter();
			}
			// The remaining time comes from the offer timer while it runs, otherwise from the
			// profile's ad reward counter.
			showTimeLeft(counter.getRemainingMillis());
		}
	}

	/**
	 * Compact cards show the bare duration. Full cards use the time_text wording for DE, SP, BR
	 * and RU. Other languages show bank_time_left while chances remain and goals_next_in once they
	 * are used up.
	 */
	private void showTimeLeft(long remainingMillis) {
		if (layoutMode == LAYOUT_COMPACT) {
			TextUtils.setTextTruncated(timeText, TimeUtils.formatDuration(remainingMillis));
		} else {
			int langId = RGame.getContext().getGameRef().getLanguage().getIndex();
			if (langId == Language.DE.getIndex() || langId == Language.SP.getIndex()
					|| langId == Language.BR.getIndex() || langId == Language.RU.getIndex()) {
				TextUtils.setTextFormatted(timeText, RES.time_text, TimeUtils.formatDuration(remainingMillis));
			} else {
				if (item.hasRemaining()) {
					TextUtils.setTextFormatted(timeText, RES.bank_time_left, TimeUtils.formatDuration(remainingMillis));
				} else {
					TextUtils.setTextFormatted(timeText, RES.goals_next_in, TimeUtils.formatDuration(remainingMillis));
				}
			}
		}
		// The text is centered again because its width changes with every update.
		centerTimeText();
	}

	private void centerTimeText() {
		if (layoutMode == LAYOUT_COMPACT) {
			// Compact cards center the timer at 50 scaled units rather than at the card's
			// midpoint.
			EntityHelper.alignCenterX(50 * RGame.SCALE_FACTOR, timeText);
		} else {
			EntityHelper.alignCenterX(getWidth() / 2, timeText);
		}
	}

	public StateButton getPurchaseButton() {
		return purchaseButton;
	}

	public PurchaseItem getItem() {
		return item;
	}

	@Override
	public void bindQuest(Object data) {
		// The cast throws if data is not a PurchaseItem.
		item = (PurchaseItem) data;

		if (layoutMode == LAYOUT_FULL) {
			// Full cards load the item's image name, and compact cards load its image key.
			cashIcon.setTextureRegion(EntityHelper.loadRegion(item.getImageName()));
		} else {
			cashIcon.setTextureRegion(EntityHelper.loadRegion(item.getImageKey()));
		}

		int bonusValue = item.getDiscountPercent();
		if (bonusValue > 0) {
			// For example, a 20 percent discount reads "+20%".
			bonusLabel.setText("+" + bonusValue + "%");
		} else {
			bonusLabel.setVisible(false);
		}

		boolean bcountdown = item.isAvailable();
		hasCountdown = false;

		// An available item is in countdown state and shows the active frame, the timer and a tag.
		if (bcountdown) {
			// in countdown state

			hasCountdown = true;
			iconSprite.setTextureRegion(activeRegion);
			timeText.setVisible(true);

			updateCountdown(0);

			tagLabel.setVisible(true);
			// The tag shows today's chances for limited items. Otherwise it shows the timed
			// offer's name while that timer has time left and the name is not null.
			if (item.hasMaxChances()) {
				tagLabel.setLabelText(item.getTodayChancesText());
			} else {
				CountdownItem countdown = item.getTimedOffer();
				if (countdown.getRemainingMillis() > 0) {
					String labelNameText = countdown.getItemName();
					if (labelNameText != null) {
						tagLabel.setLabelText(labelNameText);
					}
				}
			}
		} else {
			// normal state
			iconSprite.setTextureRegion(normalRegion);
			tagLabel.setVisible(false);
			timeText.setVisible(false);

			// A limited-chance item keeps the active frame and the chances tag while chances
			// remain, or always on a premium card that has no sale frame. Otherwise it switches to
			// the sale frame with no tag, and its timer keeps running.
			if (item.hasMaxChances()) {
				if (item.hasRemaining() || saleRegion == null) {
					iconSprite.setTextureRegion(activeRegion);
					tagLabel.setVisible(true);
					tagLabel.setLabelText(item.getTodayChancesText());
				} else {
					iconSprite.setTextureRegion(saleRegion);
					tagLabel.setVisible(false);
				}
				hasCountdown = true;
				timeText.setVisible(true);
				updateCountdown(0);

			} else if (item.isSubscription()) {
				if (item.hasRemaining() || saleRegion == null) {
					iconSprite.setTextureRegion(activeRegion);
					tagLabel.setVisible(true);
					tagLabel.setLabelText(RES.pack_best_value);
				} else {
					tagLabel.setVisible(false);
					iconSprite.setTextureRegion(saleRegion);
				}
				timeText.setVisible(true);
				TextUtils.setTextTruncated(timeText, item.getDayLeftText());
				centerTimeText();
			}
		}

		int basePrice = item.getBasePriceValue();
		int salePrice = item.getOverridePrice();

		// The quantity label shows the override price with thousands separators, and the price
		// label shows the item's quantity text.
		TextUtils.setTextFormatted(quantityLabel, RES.quantity_format_string, TimeUtils.formatWithCommas(salePrice));
		TextUtils.setTextTruncated(priceLabel, item.getQuantityText());

		// Each label is centered over the button. A 60-wide label over a 100-wide button at x 20
		// lands at 20 + 40 × 0.5 = 40.
		quantityLabel.setX(purchaseButton.getX() + (purchaseButton.getWidth() - quantityLabel.getWidth()) * 0.5f);
		priceLabel.setX(purchaseButton.getX() + (purchaseButton.getWidth() - priceLabel.getWidth()) * 0.5f);

		// The labels are restacked because their heights can change with the new text.
		priceLabel.setY(purchaseButton.getY() - priceLabel.getHeight());
		quantityLabel.setY(priceLabel.getY() - quantityLabel.getHeight());

		// The bar is 12 scaled units wider than the quantity label and centered on it, so it
		// reaches 6 units past each side.
		highlightRect.setWidth(quantityLabel.getWidth() + RGame.SCALE_FACTOR * 12);
		highlightRect.setX(quantityLabel.getX() + (quantityLabel.getWidth() - highlightRect.getWidth()) * 0.5f);

		int langId = RGame.getContext().getGameRef().getLanguage().getIndex();
		float tickerSize = RGame.SCALE_FACTOR;

		// JP and CN raise the price line by 3 more units and leave an extra 10-unit gap above it
		// for the quantity line.
		if (langId == Language.JP.getIndex()) {
			priceLabel.setY(purchaseButton.getY() - priceLabel.getHeight() - 3.0f * tickerSize);
			quantityLabel.setY(priceLabel.getY() - quantityLabel.getHeight() - 10.0f * tickerSize);
		} else if (langId == Language.CN.getIndex()) {
			priceLabel.setY(purchaseButton.getY() - priceLabel.getHeight() - 3.0f * tickerSize);
			quantityLabel.setY(priceLabel.getY() - quantityLabel.getHeight() - 10.0f * tickerSize);
		}

		// The bar is centered vertically on the quantity label. VI shifts it down by half of 8
		// units on full cards and half of 6 on compact cards, so 4 or 3 units.
		if (langId == Language.TH.getIndex()) {
			highlightRect.setY(quantityLabel.getY() + (quantityLabel.getHeight() - highlightRect.getHeight()) * 0.5f);
		} else if (langId == Language.VI.getIndex()) {
			if (layoutMode == LAYOUT_FULL) {
				highlightRect.setY(
						quantityLabel.getY() + (quantityLabel.getHeight() - highlightRect.getHeight() + 8.0f * tickerSize) * 0.5f);
			} else {
				highlightRect.setY(
						quantityLabel.getY() + (quantityLabel.getHeight() - highlightRect.getHeight() + 6.0f * tickerSize) * 0.5f);
			}
		} else if (langId == Language.RU.getIndex()) {
			highlightRect.setY(quantityLabel.getY() + (quantityLabel.getHeight() - highlightRect.getHeight()) * 0.5f);
		} else {
			highlightRect.setY(quantityLabel.getY() + (quantityLabel.getHeight() - highlightRect.getHeight()) * 0.5f);
		}

		// hide/show strike-through line
		if (basePrice != salePrice) {
			quantityLabel.setVisible(true);
			highlightRect.setVisible(true);
		} else {
			quantityLabel.setVisible(false);
			highlightRect.setVisible(false);
		}

		item.updateView(currencyLabel);

		// Once the item has filled the currency label, it is centered horizontally within the
		// button.
		currencyLabel.setX((purchaseButton.getWidth() - currencyLabel.getWidth()) * .5f);

		if (layoutMode == LAYOUT_FULL) {
			TextUtils.setTextTruncated(nameText, item.getName());
			// Both layouts place the cash icon at the frame sprite's position.
			cashIcon.setPosition(iconSprite);

			EntityHelper.alignCenterX(getWidth() / 2, nameText);
		} else {
			cashIcon.setPosition(iconSprite);
		}

		// The button is enabled only while the item still has purchases remaining.
		purchaseButton.setEnabled(item.hasRemaining());
	}

	public void bindPurchaseScene(Scene pScene) {
		// The button only reacts to touches on a scene it has been registered with.
		purchaseButton.registerTouch(pScene);
	}

	public void setOnPurchased(Callback<Void> onPurchased) {
		this.onPurchased = onPurchased;
	}
}
