/*
 * Shows a store card for a combo pack: its name, a CharacterCard2 preview, a 2×2 grid of reward
 * slots, a discount label, a limited badge, a price and a purchase button. The constructor builds
 * and positions every element once, and setPack fills them from a pack and stores the callback.
 * Pressing the button reads the pack at that moment and passes it to RewardedAdHelper.showAd.
 * After a result or an error it forwards to the helper's shared callback and then to the card's
 * own callback. onSceneAttached must run for the button to get touches.
 */
package com.zensarel.game.zombieage3.card.card;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.ComboPack;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.LabelPair;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.gui.TextLabelSprite;
import com.zensarel.game.zombieage3.gui.ValueTextLabel;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.scene.FirstPurchaseScene;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.PurchaseInfoLog;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.RewardedAdHelper;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.call.Callback;
import app.platform.ResponseHandler;

public class ComboPackCard extends EmptyCard {

	public static final int MODE_NORMAL = 0;
	/**
	 * MODE_PROMO makes the press pass true as showAd's last argument; MODE_NORMAL passes false.
	 */
	public static final int MODE_PROMO = 1;

	private ComboPack pack;
	/**
	 * Set only through setPack; it runs after both a result and an error.
	 */
	private Callback<ComboPack> callback;

	private Text nameText;
	private Sprite frame;
	private Sprite redFrame;
	private CharacterCard2 characterCard;
	private TextLabelSprite limitedBadge;
	private MultiTextSprite discountLabel;
	private Sprite[] rewardFrames;
	private RegionSprite[] rewardIcons;
	private ValueTextLabel[] rewardCounts;
	/**
	 * Holds the price group and button; setPack puts its X at half the card width, so children
	 * centred on 0 end up centred on the card.
	 */
	private IEntity contentLayer;

	private LabelPair priceGroup;
	private Rectangle priceBar;
	private LabelPair priceLabel;
	protected StateButton purchaseButton;
	private int purchaseMode = MODE_NORMAL;
	private Text rewardsText;

	private void setCallback(Callback<ComboPack> callback) {
		this.callback = callback;
	}

	public StateButton getPurchaseButton() {
		return purchaseButton;
	}

	public ComboPack getPack() {
		return pack;
	}

	public RectangularShape getFrame() {
		return frame;
	}

	public IEntity getContentLayer() {
		return contentLayer;
	}

	public ComboPackCard(float pWidth, float pHeight) {
		this(pWidth, pHeight, true);
	}

	public ComboPackCard(float pWidth, float pHeight, boolean createSwipe) {
		super(pWidth, pHeight, createSwipe);
		SizedFont font = FontManager.getFont("font40.fnt");
		SizedFont font2 = FontManager.getFont("font50.fnt");
		SizedFont font3 = FontManager.getFont("font60.fnt");
		SizedFont font4 = FontManager.getFont("sfont40.fnt");
		SizedFont font5 = FontManager.getFont("sfont50.fnt");

		nameText = EntityHelper.createTextColored("", 20, font3, this, 0);
		nameText.setY(9 * RGame.SCALE_FACTOR);

		frame = EntityHelper.createSpriteOn("combo_frame1", this);
		frame.setX((pWidth - frame.getWidth()) * 0.5f);
		frame.setY(48 * RGame.SCALE_FACTOR);

		redFrame = EntityHelper.createSpriteOn("combo_frame1_red.png", frame);

		ITextureRegion charRegion = TextureCache.getRegion("char_frame2.png");
		characterCard = new CharacterCard2(charRegion);
		// Active mode makes the preview's setGun update stars, but stars are disabled just below,
		// so the bar stays hidden.
		characterCard.setMode(CharacterCard2.STATE_ACTIVE);

		characterCard.setPosition(10 * RGame.SCALE_FACTOR, 5 * RGame.SCALE_FACTOR);
		frame.attachChild(characterCard);

		characterCard.setStarsEnabled(false);
		characterCard.setPendingAnimation(false);
		characterCard.setAlpha(0);

		rewardsText = EntityHelper.createTextColored("", 200, font5, frame, 0xFFFFFF);

		limitedBadge = TextLabelSprite.create("red_label_2.png", font, 0, frame);
		limitedBadge.setPosition(-40 * RGame.SCALE_FACTOR, -35 * RGame.SCALE_FACTOR);
		limitedBadge.setRotation(-25f);

		discountLabel = MultiTextSprite.createWithText("red_label_3.png", font2, this, 0, 42 * RGame.SCALE_FACTOR,
				24 * RGame.SCALE_FACTOR);

		discountLabel.setPosition(getWidth() - discountLabel.getWidth() - 1.5f * RGame.SCALE_FACTOR, 0);

		// Four reward slots laid out as two columns and two rows in the frame's right half.
		rewardFrames = new Sprite[4];
		rewardIcons = new RegionSprite[rewardFrames.length];
		rewardCounts = new ValueTextLabel[rewardIcons.length];

		final float spacing = 1.5f * RGame.SCALE_FACTOR;
		ITextureRegion iconFrame = EntityHelper.loadRegion("combo_frame2");

		// Example with a scale of 1: a frame 400 wide and a slot 60 wide give contentWidth = 61.5
		// × 4 / 2 − 1.5 = 121.5 and startX = 200 + (200 − 121.5) / 2 = 239.25.
		float frameMaxWidth = frame.getWidth() * 0.5f;
		float contentWidth = (iconFrame.getWidth() + spacing) * rewardFrames.length / 2 - spacing;

		float startX = frameMaxWidth + (frameMaxWidth - contentWidth) * 0.5f;

		final float padding = 3 * RGame.SCALE_FACTOR;
		float startContentX = startX + padding;
		for (int i = 0; i < rewardIcons.length; i++) {
			rewardFrames[i] = EntityHelper.createPlainSpriteOn("combo_frame2", frame);
			rewardIcons[i] = EntityHelper.createPlainSpriteOn("combo_frame2", rewardFrames[i]);

			rewardCounts[i] = ValueTextLabel.create(10, font5, font4, RGame.vbo, rewardFrames[i], 0xFFFFFF);

			// i % 2 picks the column and i / 2 the row, so slot 3 goes to column 1, row 1.
			rewardFrames[i].setPosition(
					(rewardFrames[i].getWidth() + spacing) * (i % 2) + startContentX,
					7 * RGame.SCALE_FACTOR + (i / 2) * (rewardFrames[i].getHeight() + spacing));
		}

		contentLayer = new Entity();
		attachChild(contentLayer);

		priceGroup = LabelPair.create(FontManager.getFont("currency60.fnt"), font3, contentLayer, 0);

		// A thin red bar at 60% alpha, as tall as the padding; setPack sizes it and centres it
		// across the price group.
		priceBar = new Rectangle(0, 0, 10f, padding, RGame.vbo);
		priceBar.setColor(1, 0, 0);
		priceBar.setAlpha(0.6f);
		priceGroup.attachChild(priceBar);

		purchaseButton = EntityHelper.createImageButtonShort("b_purchase", "b_purchase_hold", contentLayer, null,
				new PressableSprite.PressListener() {

					@Override
					public void onPressed(PressableSprite sprite) {
						// The pack is read at press time, so pressing before setPack does nothing.
						ComboPack pkg = getPack();
						if (pkg != null) {
							RewardedAdHelper.showAd(pkg, new ResponseHandler() {
								@Override
								public void onResult(String sku, PurchaseInfoLog info) {
									// The flag is read before the shared callback runs, so the
									// check below sees the state from before this result was
									// handled.
									boolean hasPurchase = GameData.getInstance().getPlayerProfile().getProgressSaver().hasCoinBonus();
					    			RewardedAdHelper.getCallback().onResult(sku, info);
					    			if(callback != null){
										callback.onCallback(pkg);
									}

					    			// the first purchase is shown outside the game scene only
					    			if(!hasPurchase){
					    				BaseScene curScene = SceneManager.getCurrentScene();
					    				if(curScene != null && curScene.getSceneId() != 10) {
											FirstPurchaseScene scene = SceneManager.getSceneByClass(FirstPurchaseScene.class);
											scene.showChildScene(curScene);
										}
					    			}
								}
								
								@Override
								public void onError(String sku) {
									// The card's callback fires on error too, so the caller gets
									// the pack back whichever way the request ends.
									RewardedAdHelper.getCallback().onError(sku);
									if(callback != null){
		    							callback.onCallback(pkg);
		    						}
								}
							}, purchaseMode == MODE_PROMO);
						}
					}

				});
		addItem(purchaseButton);
		// Stacks the button directly under the price group inside the content layer.
		purchaseButton.setY(priceGroup.getY() + priceGroup.getHeight());

		priceLabel = LabelPair.create(FontManager.getFont("currency50s.fnt"), font5, purchaseButton,
				0xFFFFFF);

		// Offsets of the price label inside the button; some languages override the defaults.
		float sx = 5 * RGame.SCALE_FACTOR;
		float sy = 7 * RGame.SCALE_FACTOR;

		MultiLanguageManager.Language language = RGame.getContext().getGameRef().getLanguage();
		if (language.isSameLanguage(MultiLanguageManager.Language.VI)) {
			sx = spacing;
			sy = 3.5f * RGame.SCALE_FACTOR;
		} else if (language.isSameLanguage(MultiLanguageManager.Language.JP)) {
			sx = 10 * RGame.SCALE_FACTOR;
			sy = 12 * RGame.SCALE_FACTOR;
		} else if (language.isSameLanguage(MultiLanguageManager.Language.CN)) {
			sx = 9f * RGame.SCALE_FACTOR;
			sy = 11 * RGame.SCALE_FACTOR;
		}

		purchaseButton.setTarget(priceLabel, sx, sy);

		// Puts the price group and button together 12 scaled units above the card's bottom edge.
		contentLayer.setY(getHeight() - 12 * RGame.SCALE_FACTOR - purchaseButton.getHeight() - priceGroup.getHeight());
	}

	@Override
	public void onSceneAttached(Scene scene) {
		scene.registerTouchArea(purchaseButton);
	}

	/**
	 * Splits the rewards: type 4 entries are characters and type 5 entries are guns, both named in
	 * the text line, and if several match, the last of each kind is previewed; every other entry
	 * fills the slots in order.
	 */
	public void setPack(ComboPack pack, Callback<ComboPack> callback) {
		this.pack = pack;
		setCallback(callback);

		TextUtils.setTextTruncated(nameText, this.pack.getName());

		Array<Quest3> parcel = this.pack.getQuest().getRewards();

		Array<Quest3> items = new Array<>();

		Array<Quest3> parcel2 = new Array<>();
		Gun gun = null;
		com.zensarel.game.zombieage3.data.gun.Gun gun2 = null;

		for (int index = 0; index < parcel.size; index++) {
			Quest3 quest = parcel.get(index);
			if (quest.getType() == 4) {
				items.add(quest);
				gun = GameData.getInstance().getZombieCollection()
						.findById(quest.getItemId());
			} else if (quest.getType() == 5) {
				items.add(quest);
				gun2 = GameData.getInstance().getInventory()
						.getGunById(quest.getItemId());
			} else {
				parcel2.add(quest);
			}
		}

		// The character is applied before the gun, because applying a character clears the
		// preview's stored gun and setGun would otherwise return early.
		if (gun != null) {
			characterCard.setCharacter(gun);
		}

		if (gun2 != null) {
			characterCard.setGun(gun2);
		}

		// txt
		StringBuilder txt = new StringBuilder();
		for (int i = 0; i < items.size; i++) {
			Quest3 quest = items.get(i);
			String name = "";
			if (quest.getType() == 4) {
				Gun g = GameData.getInstance().getZombieCollection()
						.findById(quest.getItemId());
				if (g != null) {
					name = g.getName();
				}
			} else if (quest.getType() == 5) {
				com.zensarel.game.zombieage3.data.gun.Gun g = GameData
						.getInstance().getInventory()
						.getGunById(quest.getItemId());
				name = g.getName();
			}

			String div = "";
			if (i > 0) {
				div = " + ";
			}
			txt.append(div).append(name);
		}

		TextUtils.setTextTruncated(rewardsText, txt.toString());
		EntityHelper.alignCenterX(frame.getWidth() * 0.5f, rewardsText);
		// Centres the line vertically at a point 20 scaled units above the frame's bottom.
		rewardsText.setY(frame.getHeight() - 20 * RGame.SCALE_FACTOR - rewardsText.getHeight() * 0.5f);

		// normal items
		for (int i = 0; i < parcel2.size; i++) {
			Quest3 quest = parcel2.get(i);

			// The i-th remaining reward uses slot i, so the layout relies on at most four such
			// entries.
			RectangularShape bg = rewardFrames[i];

			ValueTextLabel countTxt = rewardCounts[i];
			// The count reads "x" followed by the compact form of the amount, centred 10 scaled
			// units above the slot's bottom.
			TextUtils.setTextTruncated(countTxt, "x" + TimeUtils.formatCompact(quest.getAmount()));

			countTxt.setPosition((bg.getWidth() - countTxt.getWidth()) * 0.5f, bg.getHeight() - countTxt.getHeight() - 10 * RGame.SCALE_FACTOR);

			RegionSprite icon = rewardIcons[i];
			if (quest.getType() == 0) {
				icon.setTextureRegion(EntityHelper.loadRegion("coin_1"));
				// Icons are drawn at 60% of their region size and centred in the slot; types other
				// than 0, 1 and 2 leave the icon unchanged.
				icon.setSize(icon.getTextureRegion().getWidth() * 0.6f, icon.getTextureRegion().getHeight() * 0.6f);
				EntityHelper.alignCenterX(bg.getWidth() * 0.5f, icon);
				icon.setY(7 * RGame.SCALE_FACTOR);
			} else if (quest.getType() == 1) {
				icon.setTextureRegion(EntityHelper.loadRegion("cash_1"));
				icon.setSize(icon.getTextureRegion().getWidth() * 0.6f, icon.getTextureRegion().getHeight() * 0.6f);
				EntityHelper.alignCenterX(bg.getWidth() * 0.5f, icon);
				icon.setY(0);
			} else if (quest.getType() == 2) {
				icon.setTextureRegion(EntityHelper.loadRegion("i_b_"
						+ GameData.getInstance().getItemBag()
								.getItem(quest.getItemId()).getItemId() + ".png"));
				icon.setSize(icon.getTextureRegion().getWidth() * 0.6f, icon.getTextureRegion().getHeight() * 0.6f);
				EntityHelper.alignCenterX(bg.getWidth() * 0.5f, icon);
				icon.setY(7 * RGame.SCALE_FACTOR);
			}
		}

		// discount
		redFrame.setVisible(pack.isHighlighted());
		discountLabel.setText(TextUtils.format(RES.percentage_display1, pack.getDisplayDiscountPercent()));

		if (pack.isHighlighted()) {
			limitedBadge.setVisible(true);
			limitedBadge.setLabelText(RES.promotion_limited_offer);
		} else {
			limitedBadge.setVisible(false);
		}

		// price
		pack.populateView(priceGroup);
		// Example: a price group 100 wide gives a bar 112 wide at X = −6, and the group itself
		// moves to X = −50, so both centre on the content layer's origin.
		priceBar.setWidth(priceGroup.getWidth() + 12 * RGame.SCALE_FACTOR);
		priceBar.setX((priceGroup.getWidth() - priceBar.getWidth()) * 0.5f);
		priceBar.setY((priceGroup.getHeight() - priceBar.getHeight()) * 0.5f);

		priceGroup.setX(-priceGroup.getWidth() * 0.5f);

		pack.updateView(priceLabel);
		// Centres the price label horizontally inside the button.
		priceLabel.setX((purchaseButton.getWidth() - priceLabel.getWidth()) * 0.5f);

		EntityHelper.alignCenterX(getWidth() * 0.5f, nameText);
		contentLayer.setX(getWidth() * 0.5f);
		EntityHelper.alignCenterX(0, purchaseButton);

		// The button stays enabled only while the pack reports purchases remaining.
		purchaseButton.setEnabled(pack.hasRemaining());
	}

	public void setPurchaseMode(int mode) {
		purchaseMode = mode;
	}

	public void setDiscountVisible(boolean visible) {
		discountLabel.setVisible(visible);
	}

	public void setNameVisible(boolean visible) {
		nameText.setVisible(visible);
	}
}
