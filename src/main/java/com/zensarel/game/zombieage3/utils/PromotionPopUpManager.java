/*
 * Picks which promotion pop-up, if any, to show over a parent scene after a game, and remembers
 * between calls which ones were shown so that they rotate. Each promotion kind has a PromotionSlot
 * whose shown and locked flags gate it. showPromotionPopUp is the entry point: it uses the last
 * result from onEndGame, a defeat counter and random draws to choose a gun offer, a hero offer, a
 * bike-stage pack or showBankPromotion. showBankPromotion then chooses among combo pack,
 * first-purchase and bank-pack offers by weighted random. Once the bank, hero, gun, combo and
 * first-purchase slots are all active, a play-time countdown must run out before every slot is
 * cleared.
 */
package com.zensarel.game.zombieage3.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.data.ComboPack;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.scene.BankPromotionScene;
import com.zensarel.game.zombieage3.scene.FirstPurchaseScene;
import com.zensarel.game.zombieage3.scene.GunPromotionScene;
import com.zensarel.game.zombieage3.scene.HeroPromotionScene2;

import java.util.Comparator;

import org.andengine.entity.scene.Scene;

public class PromotionPopUpManager
{
	/**
	 * Gate for one promotion: shown means it was displayed since the last reset, and locked means
	 * nothing is on offer for it right now. A slot can be viewed only when both flags are false,
	 * and it counts toward the reset check when either is true.
	 */
	class PromotionSlot
	{
		private boolean shown;
		private boolean locked;

		private boolean canView()
		{
			return (!this.shown && !this.locked);
		}
		
		private boolean isActive()
		{
			return shown || locked;
		}
		
		private void reset()
		{
			locked = false;
			shown = false;
		}
	}

	/**
	 * Set only by create; getInstance returns null until create has run.
	 */
	private static PromotionPopUpManager instance;
	/**
	 * Ids of heroes and guns already offered by the random pick in showPromotionPopUp; nothing
	 * here removes entries, so slot resets do not make those ids eligible again.
	 */
	private Array<Integer> shownHeroIds = new Array<Integer>();
	private Array<Integer> shownGunIds = new Array<Integer>();
	/**
	 * defeatCount grows on each call after a loss; lastDefeatCount keeps its value from the last
	 * successful luck draw, and their difference is the luck value.
	 */
	private int defeatCount = 0;
	private int lastDefeatCount = 0;
	/**
	 * Stays null until onEndGame first runs; while null, showBankPromotion uses its reduced
	 * weights and showPromotionPopUp goes straight to the bank offer.
	 */
	private Boolean lastPlayWin = null;
	private PromotionSlot heroPromo = new PromotionSlot();
	private PromotionSlot gunPromo = new PromotionSlot();
	private PromotionSlot bikePromo = new PromotionSlot();
	private PromotionSlot comboPromo = new PromotionSlot();
	private PromotionSlot firstPurchasePromo = new PromotionSlot();
	private PromotionSlot bankPromo = new PromotionSlot();
	/**
	 * Set through setSelectedGunId; -1 means none. The win branch clears it after one lookup.
	 */
	private int selectedGunId = -1;
	/**
	 * lastPlayTime and promoCountdown drive the cool-down before all slots reset; both use the
	 * units of the playTime argument.
	 */
	private int lastPlayTime = -1;
	private int promoCountdown = 0;
	
	private PromotionPopUpManager()
	{
	}

	public static PromotionPopUpManager getInstance()
	{
		return instance;
	}

	/**
	 * Replaces any previous instance, so all shown flags, id lists and counters start fresh.
	 */
	public static PromotionPopUpManager create()
	{
		instance = new PromotionPopUpManager();
		return getInstance();
	}

	/**
	 * false if there is no bank item for sale (include iap or event items).
	 */
	private boolean showBankPromotion(Scene parentScene, boolean onlyHotBank)
	{
		Logger.info("PromotionPopUpManager::showBankPromotion", "mBankShown", bankPromo.shown, "hotOnly", onlyHotBank);
		
		// The combo and first-purchase locks are refreshed from the current inventory before
		// weighing, so a missing combo pack or an earlier purchase keeps those offers out.
		ComboPack comboPack = GameData.getInstance().getPlayerProfile().getInventorySaver().findComboPack();
		
		comboPromo.locked = (comboPack == null);
		
		firstPurchasePromo.locked = GameData.getInstance().getPlayerProfile().getScoreSaver().findFirstPurchasedPack() != null;
		// Also marking it shown keeps this slot counted as active, so the reset check in
		// showPromotionPopUp can still pass once the player has bought something.
		if (firstPurchasePromo.locked)
		{
			// make sure that it won't shown in next time
			firstPurchasePromo.shown = true;
		}
		
		boolean show_combo = comboPromo.canView();
		boolean show_fp = firstPurchasePromo.canView();
		
		boolean show_bank = bankPromo.canView();
		
		Logger.info("PromotionPopUpManager::showBankPromotion() canViewCombo ", show_combo,
				" canViewFirstPurchase ", show_fp, "canViewBank", show_bank);
		
		int total = 0;
		int type = -1;
		
		// Weights after any ended game are combo 4, first purchase 1 and bank 2. With all three
		// viewable the total is 7, so rand 1-4 picks combo, 5 picks first purchase and 6-7 pick
		// bank. Index 3 always has weight 0.
		int combo_t = show_combo ? 4 : 0;
		int fp_t = show_fp ? 1 : 0;
		int bank_t = show_bank ? 2 : 0;
		
		int[] status = new int[]{combo_t, fp_t, bank_t, 0};
		// Before any game has ended, first purchase is left out and combo and bank weigh 2 to 1.
		if (lastPlayWin == null)
		{	
			status[0] = show_combo ? 2 : 0;
			status[1] = 0;
			status[2] = show_bank ? 1 : 0;
			status[3] = 0;
		}
		
		// Sums the weights and leaves type at the last nonzero index, which is the pick when only
		// one option has weight; with a total of 0, type stays -1.
		for (int i = 0; i < status.length; i++)
		{
			total += status[i];
			
			if (status[i] != 0)
			{
				type = i;
			}
		}
		
		Logger.info("PromotionPopUpManager::showBankPromotion total", total, "status", status[0], status[1], status[2]);
		
		if (total < 0)
		{
			return false;
		}
		else if (total > 1)
		{
			// rand is inclusive at both ends, and each index owns a run of values as wide as its
			// weight.
			int rand = MathUtils.random(1, total);
			int cur = 0;
			
			for (int i = 0; i < status.length; i++)
			{
				if (rand <= status[i] + cur)
				{
					type = i;
					break;
				}
				
				cur += status[i];
			}
			
			Logger.info("PromotionPopUpManager::showBankPromotion rand", rand);
		}
		
		Logger.info("PromotionPopUpManager::showBankPromotion viewType", type);
		
		// Type -1 (nothing viewable) and type 2 both fall through to the bank branch, which runs
		// only while the bank slot has not been shown.
		if (type == 0)
		{
			comboPromo.shown = true;
			// The combo slot is marked shown even if showComboPack returns false.
			return GameData.getInstance().getPlayerProfile().getInventorySaver().showComboPack(parentScene);
		}
		else if (type == 1)
		{
			firstPurchasePromo.shown = true;
			SceneManager.getSceneByClass(FirstPurchaseScene.class).showChildScene(
					parentScene);
			
			return true;
		}
		else if (!bankPromo.shown)
		{
			Array<PurchaseItem> eventPackList = new Array<PurchaseItem>();
			Array<PurchaseItem> bankPackList = new Array<PurchaseItem>();
			
			Array<PurchaseItem> allPackList = GameData.getInstance().getPlayerProfile().getScoreSaver().getPacks();
			
			// Hot-only mode needs at least one available item with an active timed offer; the
			// regular list then holds the available items without a running countdown.
			if (onlyHotBank)
			{
				for (int i = 0; i < allPackList.size; i++)
				{
					PurchaseItem item = allPackList.get(i);

					if (item.isAvailable() && item.isTimedOfferActive())
					{
						eventPackList.add(item);
					}
				}
				
				// haven't got event item . Don't show bank
				if (eventPackList.size <= 0)
				{
					return false;
				}
				else
				// have event item(s)
				{
					for (int j = 0; j < allPackList.size; j++)
					{
						PurchaseItem item = allPackList.get(j);

						if (item.isAvailable())
						{
							CountdownItem counter = item.getTimedOffer();
							boolean hasCounter = (counter != null) && (counter.getRemainingMillis() > 0);
							
							if (!hasCounter)
							{
								// Not include counter
								bankPackList.add(item);
							}
						}
					}
				}
			}
			else
		
			for (int i = 0; i < allPackList.size; i++)
			{
				// This loop is the body of the preceding else: available items with a running
				// countdown become event items and the rest become regular packs.
				PurchaseItem item = allPackList.get(i);
				
				if (item.isAvailable())
				{
					CountdownItem counter = item.getTimedOffer();
					boolean hasCounter = (counter != null) && (counter.getRemainingMillis() > 0);
					
					if (hasCounter)
					{
						eventPackList.add(item);
					}
					else
					{
						bankPackList.add(item);
					}
				}
			}
			
			Logger.info("PromotionPopUpManager::showBankPromotion eventPackList.size", eventPackList.size);
			
			// An offer needs at least one event item; with none, the bank slot is locked below and
			// stays out until the slots are reset.
			if (eventPackList.size > 0)
			{
				final PurchaseItem eventItem;
				final PurchaseItem lowItem;
				
				// With two or more event items, they are sorted by remaining whole seconds,
				// longest first, and the two with the most time left are paired; any further event
				// items are not shown.
				if (eventPackList.size > 1)
				{
					// many event item
					eventPackList.sort(new Comparator<PurchaseItem>()
					{
						@Override
						public int compare(PurchaseItem o1, PurchaseItem o2)
						{
							CountdownItem counter1 = o1.getTimedOffer();	
							boolean hasCounter1 = (counter1 != null) && (counter1.getRemainingMillis() > 0);
							
							// An item whose countdown has ended by now counts as 0 seconds.
							int o1leftTime = Math.abs(hasCounter1 ? (int) (counter1.getRemainingMillis() / 1000) : 0);

							CountdownItem counter2 = o2.getTimedOffer();	
							boolean hasCounter2 = (counter2 != null) && (counter2.getRemainingMillis() > 0);
							
							int o2leftTime = Math.abs(hasCounter2 ? (int) (counter2.getRemainingMillis() / 1000) : 0);
							
							return (o2leftTime - o1leftTime);
						}
					});
					
					eventItem = eventPackList.get(1);
					
					lowItem = eventPackList.get(0);
					
					// Both branches pass the item with the lower id as the first argument to
					// setData.
					if (eventItem.getId() > lowItem.getId())
					{
						SceneManager.getSceneByClass(BankPromotionScene.class).setData(lowItem,
								eventItem).showChildScene(
								parentScene);
					}
					else
					{
						SceneManager.getSceneByClass(BankPromotionScene.class).setData(eventItem,
								lowItem).showChildScene(
								parentScene);
					}
				}
				else
				{
					// only one event item
					eventItem = eventPackList.get(0);
					
					// With a single event item, it is paired with the regular pack that has the
					// lowest base price.
					bankPackList.sort(new Comparator<PurchaseItem>()
					{
						@Override
						public int compare(PurchaseItem o1, PurchaseItem o2)
						{
							int o1price = o1.getBasePriceValue();
							int o2price = o2.getBasePriceValue();
							
							return Integer.compare(o1price, o2price);
						}
					});
					
					// no regular pack to pair with the event item
					if (bankPackList.size <= 0)
					{
						return false;
					}
					
					lowItem = bankPackList.get(0);
					
					// As in the branch above, the lower id goes first to setData; with equal ids
					// the event item goes second.
					if (lowItem.getId() > eventItem.getId())
					{
						SceneManager.getSceneByClass(BankPromotionScene.class).setData(eventItem,
								lowItem).showChildScene(
								parentScene);
					}
					else
					{
						SceneManager.getSceneByClass(BankPromotionScene.class).setData(lowItem,
								eventItem).showChildScene(
								parentScene);
					}
				}
				
				// Marked shown only after a scene was opened.
				bankPromo.shown = true;
				
				return true;
			}
			
			bankPromo.locked = true;
		}
		
		return false;
	}
	
	public void setSelectedGunId(int gunId)
	{
		this.selectedGunId = gunId;
	}
	
	public boolean isLastPlayWin()
	{
		// Reports false until onEndGame has been called.
		return lastPlayWin != null ? lastPlayWin : false;
	}
	
	public void onEndGame(boolean isWin)
	{
		this.lastPlayWin = isWin;
		Logger.info("PromotionPopUpManager::onEndGame() - mLastPlayWin = ", this.lastPlayWin);
	}
	
	public boolean showPromotionPopUp(Scene parentScene, int playTime)
	{	
		Logger.info("PromotionPopUpManager::showPromotionPopUp() - status bank ", bankPromo.isActive(),
				"hero", heroPromo.isActive(), "gun", gunPromo.isActive(),
				"bike", bikePromo.isActive(), "combo", comboPromo.isActive(),
				"first", firstPurchasePromo.isActive());
		
		// The bike slot is not part of this check, so its state neither blocks nor triggers the
		// reset.
		boolean needReset = bankPromo.isActive() && heroPromo.isActive()
				&& gunPromo.isActive() && comboPromo.isActive()
				&& firstPurchasePromo.isActive();
		
		if (needReset)
		{
			// The first call that finds everything active starts a random cool-down of 6 to 12 and
			// shows nothing. Later calls subtract the play time elapsed since the previous call.
			// For example, a countdown of 8 set at time 100, followed by calls at 105 and 110,
			// leaves 3 and then -2; the second call resets all six slots and goes on to choose a
			// pop-up in that same call.
			if (promoCountdown <= 0)
			{
				// random new countdown
				promoCountdown = MathUtils.random(6, 12);
				
				// reset last play time & return
				lastPlayTime = playTime;
				return false;
			}
			else
			{
				// reduce countdown
				int diff = playTime - lastPlayTime;
				lastPlayTime = playTime;
				
				promoCountdown -= diff;
				
				if (promoCountdown <= 0)
				{
					// reset all the promo pop up
					bankPromo.reset();
					heroPromo.reset();
					gunPromo.reset();
					bikePromo.reset();
					comboPromo.reset();
					firstPurchasePromo.reset();
				}
			}
		}
		
		Logger.info("PromotionPopUpManager::showPromotionPopUp() - needReset = ", needReset,
				" - playTime = ", playTime);
		Logger.info("PromotionPopUpManager::showPromotionPopUp() - mLastPlayWin = ", lastPlayWin,
				" - mBankPromotionShown = ", bankPromo.shown);
		
		if (lastPlayWin == null)
		{
			// No game has ended yet
			return showBankPromotion(parentScene, false);
		}
		else if (lastPlayWin)
		{
			if (!gunPromo.shown)
			{// not shown yet, show it
				// Win path: offers the gun chosen for the last game if its progress countdown is
				// running and the random pick has not offered it before. selectedGunId is cleared
				// either way, so the gun search below looks up -1 after a win.
				Gun lastGun = GameData.getInstance().getInventory().getGunById(selectedGunId);
				selectedGunId = -1;

				if (lastGun != null)
				{
					boolean isShown = false;
					for (int i = 0; i < shownGunIds.size; i++)
					{
						if (shownGunIds.get(i) == lastGun.getId())
						{
							isShown = true;
						}
					}
					if (!isShown)
					{
						// is Gun showed?
						CountdownItem counter = lastGun.getProgress();
						boolean hasCounter = (counter != null) && (counter.getRemainingMillis() > 0);
						
						if (hasCounter)
						{
							GunPromotionScene gunPromotion = SceneManager.getSceneByClass(GunPromotionScene.class);

							if (gunPromotion != null)
							{
								gunPromotion.setGun(lastGun).showChildScene(parentScene);

								// This path does not add the id to shownGunIds.
								gunPromo.shown = true;

								return true;
							}
						}
					}
				}
			}
		}
		else
		{
			defeatCount++;
		}
		
		Logger.info("PromotionPopUpManager::showPromotionPopUp() - mDefeatCount = ", defeatCount);
		
		// luck is the number of losses since the last successful draw and must beat a random 0-2.
		// One loss passes one time in three, two losses two in three, and three or more always
		// pass. A win adds no loss, so luck can stay 0 and fail.
		int luck = defeatCount - lastDefeatCount;
		
		if (luck > MathUtils.random(0, 2))
		{	
			// Consuming the losses here makes the next draw start again from 0.
			lastDefeatCount = defeatCount;
			
			// Spawn type of the running mission handler, or -1 when there is none.
			int stageId = MissionManager.getInstance().getCurrentHandler() != null ? MissionManager
					.getInstance().getCurrentHandler().getSpawnType() : -1;
		
			if (Mission.isBikeRacing(stageId))
			{
				ComboPack bike_combo = GameData.getInstance().getPlayerProfile().getInventorySaver().findPromotionPack();
				
				bikePromo.locked = (bike_combo == null);
				
				// This path marks comboPromo as shown and leaves bikePromo.shown unchanged; when
				// no pack is available, the bank offer gets a 50% chance instead.
				if (bikePromo.canView())
				{
					comboPromo.shown = true;
					return GameData.getInstance().getPlayerProfile().getInventorySaver().showPromotionPack(parentScene);
				}
				
				return MathUtils.randomBoolean() ? showBankPromotion(parentScene, false) : false;
			}
			else
			{
				// see if stage has gun to upgrade, hero to buy
				// which is better
				Array<Integer> lastGunList = new Array<Integer>();
				
				// Gun candidates are guns with a running progress countdown that are not yet in
				// shownGunIds, plus the selected gun under the same test.
				if (!gunPromo.shown)
				{
					Array<Gun> allGuns = GameData.getInstance().getInventory().getAllGuns();
					
					for (int i = 0; i < allGuns.size; i++)
					{	
						Gun g = allGuns.get(i);
						
						// is Gun showed?
						CountdownItem counter = g.getProgress();
						boolean hasCounter = (counter != null) && (counter.getRemainingMillis() > 0);
						
						if (hasCounter)
						{
							boolean isShown = false;
							for (int j = 0; j < shownGunIds.size; j++)
							{
								if (g.getId() == shownGunIds.get(j))
								{
									isShown = true;
									break;
								}
							}
							
							if (!isShown)
							{
								lastGunList.add(g.getId());
							}
						}
					}
					
					StageProgress mission = GameData.getInstance().getInventory().getGunById(selectedGunId);
	
					if (mission != null)
					{
						CountdownItem counter = mission.getProgress();
						boolean hasCounter = (counter != null) && (counter.getRemainingMillis() > 0);
						
						if (hasCounter)
						{
							boolean isShown = false;
							for (int j = 0; j < shownGunIds.size; j++)
							{
								if (selectedGunId == shownGunIds.get(j))
								{
									isShown = true;
									break;
								}
							}
							
							if (!isShown)
							{
								lastGunList.add(selectedGunId);
							}
						}
					}
				}
				
				// heroes with a running countdown that were not shown yet
				Array<Integer> lastHeroList = new Array<Integer>();
				
				if (!heroPromo.shown)
				{
					// Hero candidates come from the static list in the data package and are
					// filtered the same way against shownHeroIds.
					Array<com.zensarel.game.zombieage3.data.Gun> allHeroes = com.zensarel.game.zombieage3.data.Gun.getAllGuns();
					
					for (int i = 0; i < allHeroes.size; i++)
					{	
						com.zensarel.game.zombieage3.data.Gun hero = allHeroes.get(i);
						
						// is Hero showed?
						CountdownItem counter = hero.getProgress();
						boolean hasCounter = (counter != null) && (counter.getRemainingMillis() > 0);
						
						if (hasCounter)
						{
							boolean isShown = false;
							for (int j = 0; j < shownHeroIds.size; j++)
							{
								if (hero.getId() == shownHeroIds.get(j))
								{
									isShown = true;
									break;
								}
							}
							
							if (!isShown)
							{
								lastHeroList.add(hero.getId());
							}
						}
					}
				}
				
				// Each non-empty list gets rate 50 and an empty one gets -1, and the locks follow
				// these rates. With both lists, random(100) yields 0-100 and values up to 50 pick
				// the gun, 51 draws in 101. With guns only, totalRate is 49, so every draw picks
				// the gun. With heroes only, no draw is at most -1, so the hero wins. With
				// neither, totalRate is -2.
				int gunRate = (lastGunList.size > 0) ? 50 : -1;
				int heroRate = (lastHeroList.size > 0) ? 50 : -1;
				int totalRate = gunRate + heroRate;

				gunPromo.locked = (gunRate < 0);
				heroPromo.locked = (heroRate < 0);
				
				Logger.info("PromotionPopUpManager::showPromotionPopUp() - gunRatio = ",
						gunRate, " -- heroRatio = ", heroRate, " -- totalRatio = ",
						totalRate);
				
				if (totalRate > 0)
				{
					int random = MathUtils.random(totalRate);
					// if true, it will show gun scene
					boolean luckyGun = random <= gunRate;
					
					Logger.info("PromotionPopUpManager::showPromotionPopUp() - willShowGun = ", luckyGun);
					
					if (luckyGun)
					{
						// One candidate id is picked uniformly from the list.
						int gunId = lastGunList.get(0);
						
						if (lastGunList.size > 1)
						{
							int randomGunId = MathUtils.random(0, lastGunList.size - 1);
							gunId = lastGunList.get(randomGunId);
						}
	
						GunPromotionScene scene = SceneManager
								.getSceneByClass(GunPromotionScene.class);

						if (scene != null)
						{
							// The id is recorded only when the scene exists; without the scene,
							// the method falls through and returns false.
							shownGunIds.add(gunId);
							
							Gun lastGun = GameData.getInstance().getInventory().getGunById(gunId);
							
							scene.setGun(lastGun).showChildScene(parentScene);
							
							gunPromo.shown = true;
							return true;
						}
					}
					else
					// Hero Unlock promotion
					{
						int heroId = lastHeroList.get(0);
	
						if (lastHeroList.size > 1)
						{
							int randomHeroId = MathUtils.random(0, lastHeroList.size - 1);
							heroId = lastHeroList.get(randomHeroId);
						}
	
						HeroPromotionScene2 scene = SceneManager
								.getSceneByClass(HeroPromotionScene2.class);
	
						if (scene != null)
						{
							shownHeroIds.add(heroId);
							
							com.zensarel.game.zombieage3.data.Gun lastHero = com.zensarel.game.zombieage3.data.Gun.findGunById(heroId);
							
							scene.setHero(lastHero).showChildScene(parentScene);
							
							heroPromo.shown = true;
							return true;
						}
					}
				}
				else
				{
					// With no gun or hero candidate, the bank offer gets a 50% chance.
					return MathUtils.randomBoolean() ? showBankPromotion(parentScene, false) : false;
				}
			}
		}
		else
		{
			Logger.info("PromotionPopUpManager::showPromotionPopUp() - BAD LUCK!!!!!!!! luck = ", luck);
			
			// A failed luck draw still gives the bank offer a 50% chance.
			return MathUtils.randomBoolean() ? showBankPromotion(parentScene, false) : false;
		}

		// Reached only when the chosen gun or hero scene could not be found.
		return false;
	}

}
