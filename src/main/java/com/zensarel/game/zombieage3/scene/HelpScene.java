/*
 * Drives a bike shop screen: a one-column CardScroller on the right lists the visible bikes, and
 * choosing a card passes its Bike to showInfo. showInfo fills the info display and calls setState,
 * which shows either the equip layer or the buy layer with its price, discount and highlight.
 * purchase either hands the bike's ComboPack to RewardedAdHelper or deducts from one of two
 * GameData balances, opening a shortfall popup when funds are short; each success selects the bike
 * and calls refresh, which rebuilds the list and re-enters showInfo. currentBike, upgrading and
 * currentState are shared by these methods, and a one-second timer polls updateProgress.
 * createScene must run before getFocusManager, which reads its buttons and list, and
 * getFocusManager must run before setState, which dereferences the controllerMapping it builds.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.card.BikeCard;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.ComboPack;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.gui.BikeInfoDisplay;
import com.zensarel.game.zombieage3.gui.LabelPair;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.PurchaseInfoLog;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.RewardedAdHelper;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;
import app.platform.ResponseHandler;
import config.DebugFlags;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class HelpScene extends TabbedScene2
{

	/**
	 * One card per line; its data source binds each visible position to a bike through bindItem,
	 * skipping unavailable bikes.
	 */
	private CardScroller<BikeCard> cardList;
	private Text titleText;
	private BikeInfoDisplay weaponInfo;
	private IEntity equipLayer;
	private StateButton equipButton;
	private IEntity buyLayer;
	private IEntity upgradeLayer;
	private StateButton buyButton;
	/**
	 * Bike shown in the info panel; written by showInfo, refresh and selectItem, and read by
	 * purchase, refreshSelection and the equip button's listener.
	 */
	private Bike currentBike;
	private MultiTextSprite progressLabel;
	/**
	 * True only while the shown bike's record timer has time left; updateProgress does nothing
	 * while it is false.
	 */
	private boolean upgrading;
	private LabelPair costLabel;
	private LabelPair buttonPriceLabel;
	/**
	 * Last state for which setState moved controller focus; createScene starts it at -1 so the
	 * first qualifying setState call always refocuses.
	 */
	private int currentState;
	private Rectangle highlightBar;
	/**
	 * Focus target for the card list, built in getFocusManager; setState enables it only when
	 * neither the equip nor the buy button is enabled.
	 */
	private FocusTarget controllerMapping;


	private final static int STATE_BUY = 1, STATE_OWNED = 0, STATE_LOCKED = 2;

	public HelpScene()
	{
		super(86);
	}

	/**
	 * Every call first hides and disables both layers' contents and the labels, then the switch
	 * re-enables only what the given state needs, so no state leaks visibility or enabled buttons
	 * from the previous bike.
	 */
	private void setState(int state, Bike item4)
	{
		IEntity groupToShow = null;

		equipLayer.setVisible(false);
		buyLayer.setVisible(false);
		upgradeLayer.setVisible(false);
		
		equipButton.setEnabled(false);
		buyButton.setEnabled(false);

		// Hidden layers are also moved to the camera's far corner; only the chosen group is
		// returned to the origin after the switch.
		equipLayer.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);
		buyLayer.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);
		upgradeLayer.setPosition(RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT);

		progressLabel.setVisible(false);
		upgrading = false;

		// cost label
		buttonPriceLabel.setVisible(false);
		costLabel.setVisible(false);

		// hl
		highlightBar.setVisible(false);

		Logger.info("ShopBikeScene::setState() - state = ", state);

		switch (state)
		{
			// Equip stays disabled when this bike is already the selected one; with no selection
			// the id is -1, so equip is enabled for any bike whose id is not -1.
			case STATE_OWNED:
				groupToShow = equipLayer;

				TextUtils.setTextTruncated(titleText, item4.getName());

				weaponInfo.getFrame().getSubText()
						.setVisible(true);
				weaponInfo.getFrame().setSubText(TextUtils.format(RES.metreFormat, TimeUtils.formatWithCommas(item4.getUpgradeCount())));

				final StageProgress stageProgress = GameData.getInstance().getItemCollection().getSelectedBike();
				final int selectedId = (stageProgress != null) ? stageProgress.getStageId() : -1;
				final boolean isSelected = selectedId == currentBike.getId();

				equipButton.setEnabled(!isSelected);

				break;

			// Splits on isUnlockedAt for the current level: an unlocked bike with a ComboPack gets
			// purchase art and a price, an unlocked bike without one gets a locked title and a
			// disabled button, and any other bike gets the plain buy art with the button enabled.
			case STATE_BUY:
				groupToShow = buyLayer;

				boolean owned = item4.isUnlockedAt(GameData.getInstance().getLevel());

				if (owned)
				{
					final boolean purchased = item4.hasType();

					if (purchased)
					{
						final ComboPack comboPack = item4.getType();

						final int currentLanguageid = RGame.getContext().getGameRef().getLanguage().getIndex();

						// German uses the b_purchase images and every other language uses the
						// b_purchase1 set.
						if (currentLanguageid == MultiLanguageManager.Language.DE.getIndex())
						{
							buyButton.setPressedRegion(EntityHelper.loadRegion("b_purchase_hl.png"));
							buyButton.setRegions(EntityHelper.loadRegion("b_purchase.png"),
									EntityHelper.loadRegion("b_purchase_hold.png"),
									EntityHelper.loadRegion("b_purchase_disable.png"));
						} else
						{
							buyButton.setPressedRegion(EntityHelper.loadRegion("b_purchase1_hl.png"));
							buyButton.setRegions(EntityHelper.loadRegion("b_purchase1.png"),
									EntityHelper.loadRegion("b_purchase1_hold.png"),
									EntityHelper.loadRegion("b_purchase1_disable.png"));
						}

						titleText.setText(item4.getName());

						buttonPriceLabel.setVisible(true);

						// A non-zero discount adds the percentage label and a second cost label
						// populated by the pack; without one, only the button's price label is
						// filled.
						if (comboPack.getDiscountPercent() != 0)
						{
							progressLabel.setVisible(true);
							progressLabel.setText(TextUtils.format(RES.percentage_display1, comboPack.getDiscountPercent()));

							costLabel.setVisible(true);
							comboPack.populateView(costLabel);

							comboPack.updateView(buttonPriceLabel);
						} else
						{
							progressLabel.setVisible(false);
							costLabel.setVisible(false);

							comboPack.updateView(buttonPriceLabel);
						}

						// Centres the price label on the button: with a 200-wide button and a
						// 120-wide label, x = (200 - 120) * 0.5 = 40.
						buttonPriceLabel.setX((buyButton.getWidth() - buttonPriceLabel.getWidth()) * 0.5f);

						costLabel.setX((buyButton.getWidth() - costLabel.getWidth()) * 0.5f);
						// A negative y equal to its own height puts the cost label directly above
						// y = 0.
						costLabel.setY(-costLabel.getHeight());

						// The highlight bar follows the cost label, so it appears only when the
						// pack has a discount.
						highlightBar.setVisible(costLabel.isVisible());

						if (highlightBar.isVisible())
						{
							// The bar is 12 * scale wider than the cost label and centred on it,
							// so it overhangs 6 * scale per side; at scale 1 with an 80-wide label
							// it is 92 wide at costLabel.x - 6.
							highlightBar.setWidth(costLabel.getWidth() + 12f * RGame.SCALE_FACTOR);
							highlightBar.setX(costLabel.getX()
									+ (costLabel.getWidth() - highlightBar.getWidth()) * 0.5f);

							// TH, RU and the final branch centre the bar vertically on the cost
							// label; VI adds 8 * scale before halving, which lowers the bar by 4 *
							// scale.
							if (currentLanguageid == MultiLanguageManager.Language.TH.getIndex())
							{
								highlightBar.setY(costLabel.getY()
										+ (costLabel.getHeight() - highlightBar.getHeight())
										* 0.5f);
							}
							else if (currentLanguageid == MultiLanguageManager.Language.VI.getIndex())
							{
								highlightBar.setY(costLabel.getY()
										+ (costLabel.getHeight() - highlightBar.getHeight() + 8f
												* RGame.SCALE_FACTOR)
										* 0.5f);
							}
							else if (currentLanguageid == MultiLanguageManager.Language.RU.getIndex())
							{
								highlightBar.setY(costLabel.getY()
										+ (costLabel.getHeight() - highlightBar.getHeight())
										* 0.5f);
							} else
							{
								highlightBar.setY(costLabel.getY()
										+ (costLabel.getHeight() - highlightBar.getHeight())
										* 0.5f);
							}
						}

						buyButton.setEnabled(true);
					} else
					{
						// groupToShow is cleared, so the buy layer stays hidden for this unlocked
						// bike that has no pack.
						TextUtils.setTextFormatted(titleText, RES.locked_format, item4.getName());

						buyButton.setEnabled(false);
						groupToShow = null;
					}
					weaponInfo.getFrame().setSelected(true, item4);
				} else
				{
					buyButton.setTextures(EntityHelper.loadRegion("b_buy"),
							EntityHelper.loadRegion("b_buy_hold"));

					TextUtils.setTextFormatted(titleText, RES.recruit_format, item4.getName());

					buyButton.setEnabled(true);
				}
				// Uses currentBike rather than item4; showInfo assigns currentBike = item3 before
				// calling setState, so on that path both are the same bike.
				if (currentBike.getStarCount() != 0)
				{
					weaponInfo.getFrame().setSelected(false, null);
					weaponInfo.getFrame().updateStars(currentBike.scoreForLevel(currentBike.getProgress().getTargetLevel()), currentBike.getMaxLevel());
				}

				break;

			// Nothing is made visible here, so both buttons stay disabled and controllerMapping
			// ends up enabled.
			case STATE_LOCKED:

				break;
		}

		if (groupToShow != null)
		{
			groupToShow.setVisible(true);
			groupToShow.setPosition(0, 0);
		}

		final TimeCounter timer = item4.getRecord();

		upgrading = (timer != null && timer.getRemainingMillis() > 0);

		if (upgrading)
		{
			// A bike that already has a level keeps its running timer (finishIfExpired ends only one
			// that has run out) and shows no progress label: upgrading is cleared before
			// updateProgress runs, so that call then does nothing.
			if (item4.getStarCount() > 0)
			{
				timer.finishIfExpired();
				upgrading = false;
			}

			updateProgress(0);
		}

		// Recomputed after the texture swaps above because the x depends on the button's width: it
		// right-aligns the button 18 * scale left of the card panel.
		buyButton.setX(RGame.CAMERA_WIDTH - panelWidth
				- 18f * RGame.SCALE_FACTOR - buyButton.getWidth());

		// Focus moves only when the list is not snapping and the state actually changed,
		// preferring equip, then buy, then the back button.
		if (!cardList.isSnapEnabled() && currentState != state)
		{
			currentState = state;

			final int controllerId = getSceneId();
			
			ControllerMapManager.getInstance()
								.getMap(controllerId)
								.focusObject(
										equipButton.isEnabled() ? equipButton
												: buyButton.isEnabled() ? buyButton : backButton);
		}

		// The list takes part in controller navigation only when no action button is available.
		controllerMapping.setEnabled(!(equipButton.isEnabled() || buyButton.isEnabled()));
	}

	/**
	 * Chooses the state from the bike: unlocked at the player's level or a star count of 0 gives
	 * STATE_BUY; otherwise an active countdown in the info display gives STATE_LOCKED and anything
	 * else gives STATE_OWNED.
	 */
	private void showInfo(Bike item3, boolean animation, boolean fromButton)
	{
		currentBike = item3;

		Logger.error("ShopBikeScene::showInfo() - RGame.CAMERA_RATIO = ", RGame.CAMERA_RATIO);

		// A camera ratio of 1.75 or more switches the info display to its compact layout.
		weaponInfo.setCompact(RGame.CAMERA_RATIO >= 1.75f);

		weaponInfo.getFrame().setPendingAnimation(fromButton);
		weaponInfo.setInfo(currentBike, animation);

		final boolean owned = currentBike.isUnlockedAt(GameData.getInstance().getLevel());
		final boolean recruited = (currentBike.getStarCount() == 0);

		if (owned || recruited)
		{
			setState(STATE_BUY, currentBike);
		} else
		{
			if (weaponInfo.isCountdownActive())
			{
				setState(STATE_LOCKED, currentBike);
			} else
			{
				setState(STATE_OWNED, currentBike);
			}
		}

		// Cards are matched by object identity with item3, and each match is rebound so the card
		// shows the bike's current data.
		for (int i = 0, size = cardList.getDataSource().getCount(); i < size; i++)
		{
			BikeCard card = cardList.getDataSource()
					.getItem(i);
			if (card.getBike() == item3)
			{
				card.bindQuest(item3);
			}
		}
		refreshSelection();
	}

	private void clearExtras()
	{
	}

	/**
	 * The timer callback calls this once per second, and setState calls it once directly; the
	 * elapsed time is not used.
	 */
	private void updateProgress(float pSecondsElapsed)
	{
		if (upgrading)
		{
			if (currentBike != null)
			{
				final CountdownItem record = currentBike.getProgress();
				if (record != null)
				{
					if (record.getRemainingMillis() > 0)
					{
						progressLabel.setVisible(true);
						// The value is shown as a percentage, e.g. 40 becomes "40%", beside the
						// record's time text.
						progressLabel.setTexts(TextUtils.format("%d%%", record.getValue()),
								record.getTimeText());
					} else
					{
						// Once the countdown runs out, refresh rebuilds the list and re-enters
						// showInfo, which picks the bike's new state.
						upgrading = false;
						refresh(false);
					}
				}
			}
		}
	}

	/**
	 * Maps a visible list position to an index in the full bike array. With bikes [A available, B
	 * unavailable, C available] and state 1: i=0 leaves count 0, i=1 finds B and raises count to
	 * 1, which extends the bound so i=2 is checked too, and C at index 2 is bound. Positions stay
	 * in range only while the data source count matches getVisibleCount.
	 */
	private void bindItem(BikeCard card, int state)
	{
		final Array<Bike> heroes = GameData.getInstance().getItemCollection().getBikes();
		int count = 0;

		// skip unavailable bikes before the requested position
		for (int i = 0; i <= state + count; i++)
		{
			if (!heroes.get(i).isAvailable())
			{
				count++;
			}
		}

		card.bindQuest(heroes.get(state + count));
	}

	/**
	 * Pays the bike's record value from the getMinCount balance; e.g. price 30 with balance 20
	 * gives a shortfall of 10, which is handed to OutOfCashScene instead.
	 */
	private void purchaseWithGems()
	{
		if (currentBike != null)
		{
			final int price = currentBike.getRecordValue();

			if (price > 0)
			{
				int gems = GameData.getInstance().getMinCount();

				final int gemNeed = price - gems;
				// Read before markPending and the timer cancel so the tracking event gets the time
				// from before this purchase.
				final long enteredDate = currentBike.getRecordTime();

				if (gemNeed <= 0)
				{
					currentBike.markPending();

					GameData.getInstance().addBonusPoints(-price);

					final TimeCounter timer = currentBike.getRecord();
					if (timer != null)
					{
						timer.cancel();
					}

					EventTracking.trackGemPurchase(currentBike, enteredDate, price);

					// Re-enters showInfo with animation so the panel reflects the bike after the
					// timer is cancelled.
					showInfo(currentBike, true, true);

				} else
				{
					SceneManager.getSceneByClass(OutOfCashScene.class).setData(gemNeed)
							.showChildSceneWithCallback(this, false, null);
				}
			}
		}
	}

	/**
	 * Acts only for bikes that would be in STATE_BUY; a bike with a ComboPack goes through the
	 * rewarded-ad flow and returns at once, and its unlock happens later in onResult.
	 */
	private void purchase()
	{
		if (currentBike != null)
		{
			boolean owned = currentBike.isUnlockedAt(GameData.getInstance().getLevel());
			boolean recruited = (currentBike.getStarCount() == 0);

			if (owned || recruited)
			{
				if (currentBike.hasType())
				{
					RewardedAdHelper.showAd(currentBike.getType(), new ResponseHandler()
					{

						@Override
						public void onResult(String productId, PurchaseInfoLog info)
						{
							// Sampled before the shared callback handles the result, so the
							// first-purchase popup decision uses the profile state from before
							// this purchase.
							final boolean fp = GameData.getInstance().getPlayerProfile().getProgressSaver().hasCoinBonus();

							RewardedAdHelper.getCallback()
									.onResult(productId, info);

							EventTracking.trackUnlock(currentBike);
							currentBike.unlock();
							currentBike.refreshState();

							GameData.getInstance().getItemCollection().selectBike(currentBike);

							refreshSelection();

							refresh(false);

							if (!fp)
							{
								final BaseScene scene = SceneManager.getCurrentScene();

								// The first-purchase scene is shown over the current scene only
								// when one exists and its id is not 10.
								if (scene != null && scene.getSceneId() != 10)
								{
									SceneManager.getSceneByClass(FirstPurchaseScene.class)
											.showChildScene(scene);
								}
							}
						}

						@Override
						public void onError(String reason)
						{
							RewardedAdHelper.getCallback().onError(reason);
						}
					}, false);

					return;
				}

				// Unlocked bikes cost getRewardWithBonus and other bikes cost getStageCount.
				final int cost = (owned) ? currentBike.getRewardWithBonus()
						: currentBike.getStageCount();

				// Special or unlocked bikes are paid from the getMinCount balance through
				// addBonusPoints; others are paid from the getMaxCount balance through addCoins.
				if (currentBike.isSpecial() || owned)
				{
					int mc = GameData.getInstance().getMinCount();
					final int mcNeed = cost - mc;

					if (mcNeed <= 0)
					{
						GameData.getInstance().addBonusPoints(-cost);

						EventTracking.trackUnlock(currentBike);

						currentBike.unlock();
						currentBike.refreshState();

						GameData.getInstance().getItemCollection().selectBike(currentBike);
						refreshSelection();
						refresh(false);
					} else
					{
						SceneManager.getSceneByClass(OutOfCashScene.class).setData(mcNeed)
								.showChildSceneWithCallback(this, false, null);
					}
				} else
				{
					int dc = GameData.getInstance().getMaxCount();
					int dcNeed = cost - dc;

					if (dcNeed > 0)
					{
						// On the popup's callback purchase runs again from the start, re-reading
						// currentBike and both balances at that moment.
						SceneManager.getSceneByClass(InsufficientFundsPopup.class).showNotEnough(dcNeed, 0,
								new Callback<Integer>()
								{

									@Override
									public void onCallback(Integer pCallbackValue)
									{
										purchase();
									}
								}).showChildSceneWithCallback(this, false, null);
					} else
					{
						GameData.getInstance().addCoins(-cost);

						currentBike.unlock();

						GameData.getInstance().getItemCollection().selectBike(currentBike);
						refreshSelection();
						refresh(false);
					}
				}
			}
		}
	}

	/**
	 * Requires currentBike to be non-null. Each card is marked as focused when its stage id equals
	 * the selected bike's stage id, and as a candidate when it equals currentBike's.
	 */
	private void refreshSelection()
	{
		final StageProgress stage = GameData.getInstance().getItemCollection().getSelectedBike();
		final int currentBikeId = (stage != null) ? stage.getStageId() : -1;

		for (int i = 0, size = cardList.getDataSource().getCount(); i < size; i++)
		{
			final BikeCard card = cardList.getDataSource()
					.getItem(i);
			final boolean isCurrentBikeFocused = (currentBikeId == card.getBike().getStageId());
			final boolean candidate = (currentBike.getStageId() == card.getBike().getStageId());

			card.updateAvatarState(isCurrentBikeFocused, candidate);
		}

		// Equip is disabled when currentBike is the selected bike, and the frame is drawn only if
		// no countdown is running.
		if (currentBikeId == currentBike.getId())
		{
			Logger.info("ShopBikeScene::showInfo() - mWeaponInfoDisplay.isTrainning() = ",
					weaponInfo.isCountdownActive());
			equipButton.setEnabled(false);

			if (weaponInfo.isCountdownActive())
			{
				weaponInfo.getFrame().setFrame(false);
			} else
			{
				weaponInfo.getFrame().setFrame(true);
			}
		} else
		{
			weaponInfo.getFrame().setFrame(false);
			equipButton.setEnabled(true);
		}

		// Keeps equip disabled whenever its layer is hidden, so the enable above cannot take
		// effect outside STATE_OWNED.
		if (!equipLayer.isVisible())
		{
			equipButton.setEnabled(false);
		}
	}

	/**
	 * Falls back to the default bike when none is selected, and replaces currentBike with it if
	 * currentBike is no longer available.
	 */
	private void refresh(boolean animation)
	{
		Bike active = GameData.getInstance().getItemCollection().getSelectedBike();

		if (active == null)
		{
			active = GameData.getInstance().getItemCollection().getDefaultBike();
		}

		if (currentBike != null && !currentBike.isAvailable())
		{
			currentBike = active;
		}

		// The scroll offset is saved before reset and restored without animation, so rebuilding
		// the list keeps the user's position.
		final float lastY = cardList.getContent().getY();
		final Bike bike = (currentBike != null) ? currentBike : active;

		// The count is re-read because a purchase or unlock can change how many bikes are visible.
		cardList.getDataSource().setCount(GameData.getInstance().getItemCollection().getVisibleCount());
		cardList.reset();
		cardList.scrollToY(lastY, false);

		showInfo(bike, animation, false);
		clearExtras();
	}

	/**
	 * Scrolls the list to the card with the item's id, or to index 0 when the item is null or
	 * absent. It sets currentBike without calling showInfo, so the panel updates on the next
	 * refresh, such as the one in notifyShow. doEffect requires a non-null item. Returns this for
	 * chaining.
	 */
	public HelpScene selectItem(Bike item, boolean doEffect)
	{
		int index = 0;
		if (item != null)
		{
			final PooledItemList<BikeCard> dataList = cardList.getDataSource();
			Bike temp = null;
			for (int i = 0, size = dataList.getCount(); i < size; i++)
			{
				temp = dataList.getItem(i)
						.getBike();
				if (temp.getId() == item.getId())
				{
					index = i;
					break;
				}
			}
		}

		cardList.setSelectedIndex(index);

		currentBike = item;

		if (doEffect)
		{
			item.refreshState();
		}
		return this;
	}

	@Override
	public void onHide()
	{
		super.onHide();

		weaponInfo.getFrame().reset();
	}

	/**
	 * refresh runs before super.notifyShow so the button states are settled before the focus
	 * choice below.
	 */
	@Override
	public void notifyShow(boolean animation, Callback<Void> callback)
	{
		refresh(false);
		cardList.updateVisibility(true);

		super.notifyShow(animation, callback);

		// Skipped while tabs are switching and when neither action button is enabled.
		if (!TabbedScene.isSwitching() && (equipButton.isEnabled() || buyButton.isEnabled()))
		{
			final int controllerId = getSceneId();

			ControllerMapManager.getInstance()
								.getMap(controllerId)
								.focusObject(
										equipButton.isEnabled() ? equipButton
												: buyButton.isEnabled() ? buyButton : backButton);
		}

		// Clears any focus left on the list after the buttons have been considered.
		cardList.clearFocus();
	}

	/**
	 * Ignored while the back button still has entity modifiers running or is disabled. Result code
	 * 20 goes to scene 10, code 17 first updates MissionDetailScene's buttons, and any other code
	 * shows the scene with that id.
	 */
	@Override
	public void back()
	{
		if (backButton.getEntityModifierCount() <= 0)
		{
			if (backButton.isEnabled())
			{
				if (getResultCode() == 20)
				{
					SceneManager.showSceneById(10);
				} else
				{
					if (getResultCode() == 17)
					{
						SceneManager.getSceneByClass(MissionDetailScene.class).updateButtons(true);
					}
					SceneManager.showSceneById(getResultCode());
				}
			}
		}
	}

	/**
	 * Refreshing when a child popup closes makes balances and bike states from the popup show up
	 * in the panel and list.
	 */
	@Override
	public void clearChildScene()
	{
		super.clearChildScene();
		refresh(false);
	}

	@Override
	protected void createScene()
	{
		final float scale = RGame.SCALE_FACTOR;

		weaponInfo = new BikeInfoDisplay();

		final IEntity weaponModel = weaponInfo.getRoot();
		weaponModel.setZIndex(-5);
		attachChild(weaponModel);

		CharacterCard2 item3 = weaponInfo.getFrame();
		attachChild(item3);

		// -1 matches no state constant, so the first setState with snapping off always moves
		// focus.
		currentState = -1;

		item3.setPosition(30f * scale, 135f * scale);
		// The 3D model sits 93 * scale right of the frame's right edge and 36 * scale below its
		// top; narrower screens (ratio under 1.7) shift both left.
		weaponModel.setPosition(item3.getX() + item3.getWidth() + 93f * RGame.SCALE_FACTOR, item3.getY()
				+ 36f * scale);

		if (RGame.CAMERA_RATIO < 1.7)
		{
			item3.setPosition(22.5f * scale, 135f * scale);
			weaponModel.setPosition(item3.getX() + item3.getWidth() + 85.5f * RGame.SCALE_FACTOR,
					item3.getY() + 36f * scale);
		}

		titleText = EntityHelper.createTextColored("", 50, FontManager.getFont("font60.fnt"), this, 0);

		titleText.setPosition(
				weaponModel.getX() - 60f * RGame.SCALE_FACTOR,
				item3.getY() - 6f * RGame.SCALE_FACTOR);

		final SizedFont sFont50 = FontManager.getFont("font60.fnt");

		// equip group
		{
			attachChild(equipLayer = new Entity());

			equipButton = EntityHelper.createImageButton("b_equip.png", "b_equip_hold.png",
					"b_equipped.png", equipLayer, this, new PressableSprite.PressListener()
					{

						@Override
						public void onPressed(PressableSprite pButton)
						{
							if (currentBike != null)
							{
								pButton.setEnabled(false);
								currentBike.refreshState();

								GameData.getInstance().getItemCollection().selectBike(currentBike);

								refreshSelection();
							}
						}
					});

			// Right-aligns the button 18 * scale left of the card panel, 116 * scale above the
			// bottom edge; the buy button reuses this position until setState recomputes its x.
			equipButton.setX(RGame.CAMERA_WIDTH - panelWidth - 18f
					* scale - equipButton.getWidth());
			equipButton.setY(RGame.CAMERA_HEIGHT - 116f * scale);
		}

		// buy button
		{
			attachChild(buyLayer = new Entity());

			buyButton = EntityHelper.createImageButtonShort("b_buy.png", "b_buy_hold.png",
					buyLayer, this, new PressableSprite.PressListener()
					{

						@Override
						public void onPressed(PressableSprite pButton)
						{
							purchase();
						}
					});

			buyButton.setPosition(equipButton.getX(), equipButton.getY());

			// mc str
			{
				costLabel = LabelPair.create(
						FontManager.getFont("currency60.fnt"),
						sFont50, buyButton, 0xFFFFFF);
			}

			// price label
			{
				buttonPriceLabel = LabelPair.create(
						FontManager.getFont("currency50s.fnt"),
						FontManager.getFont("sfont50.fnt"), buyButton, 0xFFFFFF);

				float currencyOffY = 7f * scale;
				float currencyOffX = 5f * scale;

				// Vietnamese, Japanese and Chinese use their own currency icon offsets for the
				// price label; every other language keeps 5 by 7 (times scale).
				final MultiLanguageManager.Language language = RGame.getContext().getGameRef().getLanguage();

				if (language.isSameLanguage(MultiLanguageManager.Language.VI))
				{
					currencyOffX = 1.5f * scale;
					currencyOffY = 3.5f * scale;
				} else if (language.isSameLanguage(MultiLanguageManager.Language.JP))
				{
					currencyOffX = 10f * scale;
					currencyOffY = 12f * scale;
				} else if (language.isSameLanguage(MultiLanguageManager.Language.CN))
				{
					currencyOffX = 9f * scale;
					currencyOffY = 11f * scale;
				}

				buyButton.setTarget(buttonPriceLabel, currencyOffX, currencyOffY);
			}

			// hl
			{
				// A 10-wide, 3 * scale tall bar in red at 60% alpha; setState sets its width and
				// position from the cost label.
				highlightBar = new Rectangle(0f, 0f, 10f, 3f * scale, RGame.vbo);
				highlightBar.setColor(1f, 0f, 0f);
				highlightBar.setAlpha(0.6f);

				buyButton.attachChild(highlightBar);
			}
		}

		// upgrade layer
		{
			attachChild(upgradeLayer = new Entity());
		}

		// card holder
		{
			// The list pools BikeCard views: newItem builds them at panel width and bindItem fills
			// them per position.
			PooledItemList<BikeCard> dataList = new PooledItemList<BikeCard>()
			{

				@Override
				protected void bindItem(BikeCard pT, int state)
				{
					HelpScene.this.bindItem(pT, state);
				}

				@Override
				protected BikeCard newItem()
				{
					return new BikeCard(
							TextureCache.getRegion("mc0_avatar_default.png"), panelWidth);
				}
			};

			dataList.setCount(GameData.getInstance().getItemCollection().getVisibleCount());

			cardList = new CardScroller<BikeCard>(panelWidth, listTop
					+ 4.5f * scale, RGame.vbo)
			{

				// Selecting a card refreshes its bike's state before showInfo, so the panel reads
				// current data, then plays a sound.
				@Override
				protected void onItemSelected(float pX, float pY, int state, BikeCard pCard)
				{
					pCard.getBike()
							.refreshState();
					showInfo(pCard.getBike(), true, false);

					SoundManager.playSound(74);
				}

				@Override
				public void initLayout()
				{
					leftMargin = 0;
					topMargin = 0;
					horizontalGap = 0;
					itemsPerLine = 1;
					// Together with itemsPerLine = 1 and zero margins and gap, this gives a single
					// flush column.
					orientation = 1;
				}
			};

			cardList.setDataSource(dataList);

			attachChild(cardList);

			FocusTarget.addCornerMarks(cardList, EntityHelper.loadRegion("corner_hl.png"), panelWidth,
					TextureCache.getRegion("mc0_avatar_default.png").getHeight(), 3f * RGame.SCALE_FACTOR,
					2f * RGame.SCALE_FACTOR);

			Sprite vbox = EntityHelper.createSpriteOn("line_3", this);

			vbox.setHeight(listTop + 4.5f * RGame.SCALE_FACTOR);
			vbox.setPosition(
					RGame.CAMERA_WIDTH - vbox.getWidth() * 0f - panelWidth,
					109f * scale);

			// The list starts half the separator line's width right of the panel's left edge, just
			// below the top bar.
			cardList.setPosition(RGame.CAMERA_WIDTH - panelWidth + vbox.getWidth() * 0.5f,
					107f * RGame.SCALE_FACTOR);

			cardList.setupGestures(RGame.getContext());
			cardList.registerTouchArea(this);
			cardList.setZIndex(-2);
			cardList.setClipEnabled(true);
		}

		// Drives the progress label from the scene's update loop.
		registerUpdateHandler(new TimerHandler(1f, new ITimerCallback()
		{

			@Override
			public void onTimePassed(TimerHandler pTimerHandler)
			{
				// Resetting in the callback makes the one-second handler repeat instead of firing
				// once.
				pTimerHandler.reset();

				updateProgress(pTimerHandler.getTimerSecondsElapsed());
			}
		}));

		// timer label
		{
			progressLabel = MultiTextSprite.createWithTwoTexts("red_label_1",
					FontManager.getFont("font70.fnt"),
					FontManager.getFont("font40.fnt"), this, 0,
					75f * RGame.SCALE_FACTOR, 45f * RGame.SCALE_FACTOR);

			// Right edge of the label meets the list's left edge, level with its top.
			progressLabel.setPosition(
					cardList.getX() - progressLabel.getWidth(),
					cardList.getY());
			progressLabel.setZIndex(-3);
		}

		// share button
		if (DebugFlags.isShareEnabled())
		{
			final StateButton shareButton = EntityHelper.createImageButtonShort("b_share", "b_share_hold", this, this,
					new PressableSprite.PressListener()
					{

						@Override
						public void onPressed(PressableSprite pButton)
						{
							// invisible placeholder, no action
						}
					});

			shareButton.setPosition(
					RGame.CAMERA_WIDTH - 24f
							* RGame.SCALE_FACTOR - shareButton.getWidth(),
					57f * RGame.SCALE_FACTOR);

			// Fully transparent and with an empty listener, the button does nothing visible.
			shareButton.setAlpha(0f);
		}
		
		// Applies the z-indices set above (-5 model, -3 label, -2 list) so the info model draws
		// behind the list and labels.
		sortChildren(true);
	}

	/**
	 * Adds three focus sections in order: the equip and buy buttons, the card list, then the back
	 * button; the key callbacks also scroll the list and jump between these sections.
	 */
	@Override
	public FocusManager getFocusManager()
	{
		final FocusManager focusManager = super.getFocusManager();
		final FocusTarget.FocusListener listener = new FocusTarget.FocusListener()
		{
			
			@Override
			public void onExit()
			{
				
			}
			
			@Override
			public void onEnter(Boolean value, int keyCode)
			{
				
			}
			
			@Override
			public boolean isBlocked()
			{
				return false;
			}
			
			// Pressing right on either action button moves focus to the card list; returns false
			// in every case.
			@Override
			public boolean canHandleKey(boolean isKeyPressed, int keyCode)
			{
				if (isKeyPressed && keyCode == MappingEvent.right())
				{
					focusManager.focusTarget(controllerMapping);
				}
				
				return false;
			}
		};
		
		// group 1 equip+buy
		{
			MappingList theList = MappingList.create();
			theList.addItem(FocusTarget.createFocus(equipButton).setListener(listener));
			final MappingGroups equipPart = MappingGroups.create().addGroup(theList);
			theList = MappingList.create();
			theList.addItem(FocusTarget.createFocus(buyButton).setListener(listener));
			equipPart.addGroup(theList);

			focusManager.addSection(equipPart);
		}
		
		// bike list
		{
			MappingList theList = MappingList.create();
			
			// The list target is kept in controllerMapping so setState and the key callbacks can
			// enable it or focus it directly.
			controllerMapping = focusManager.buildFocusTarget(cardList, theList, false, true, false, false);
			// Starts disabled; setState enables it only when no action button is active.
			controllerMapping.setEnabled(false);
			
			focusManager.addSection(MappingGroups.create().addGroup(theList));
		}
		
		// list scrolling and focus shortcuts
		{
			focusManager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>()
			{
				
				@Override
				public void onCallback(Boolean pCallbackValue)
				{
					// When the list is not snapping, focus first moves to the list; scrolling by
					// one card happens in either case.
					if (cardList.isSnapEnabled())
					{
						
					} else
					{
						focusManager.focusTarget(controllerMapping);
					}
					
					cardList.scrollBy(-1);
				}
			});
			
			focusManager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>()
			{
				
				@Override
				public void onCallback(Boolean pCallbackValue)
				{
					if (cardList.isSnapEnabled())
					{
						
					} else
					{
						focusManager.focusTarget(controllerMapping);
					}
					
					cardList.scrollBy(1);
				}
			});
			
			focusManager.addKeyCallback(MappingEvent.triggerLeft(), new Callback<Boolean>()
			{
				
				@Override
				public void onCallback(Boolean pCallbackValue)
				{
					// Only while the list is snapping: focus goes to equip, then buy, then the
					// current tab, whichever is first enabled.
					if (cardList.isSnapEnabled())
					{
						final int controllerId = getSceneId();
						
						ControllerMapManager.getInstance()
											.getMap(controllerId)
											.focusObject(
													equipButton.isEnabled() ? equipButton
															: buyButton.isEnabled() ? buyButton : findCurrentTab());
					}
				}
			});
			
			focusManager.addKeyCallback(MappingEvent.triggerRight(), new Callback<Boolean>()
			{
				
				@Override
				public void onCallback(Boolean pCallbackValue)
				{
					// Only while the list is snapping, this jumps focus to the back button.
					if (cardList.isSnapEnabled())
					{
						final int controllerId = getSceneId();
						
						ControllerMapManager.getInstance()
											.getMap(controllerId)
											.focusObject(backButton);
					}
				}
			});
		}
		
		// back
		{
			MappingList theList = MappingList.create();
			theList.addItem(FocusTarget.createFocus(backButton));
			focusManager.addSection(MappingGroups.create().addGroup(theList));
		}
		
		return focusManager;
	}
	
	
}
