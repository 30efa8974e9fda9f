/*
 * Popup that shows one gun's stats and upgrade cost and lets the player pay coins to advance it.
 * showGun fills the panel through refreshGun. An upgrade press goes to tryUpgrade, which either
 * spends the stage cost and advances the gun or opens InsufficientFundsPopup for the coin
 * shortfall and tries again once that purchase succeeds. When a child popup closes,
 * clearChildScene redraws the gun so the cost color and button state match the new balance. With
 * upgradeRequested set, the popup runs as a tutorial step: an arrow points at the upgrade button,
 * controller input is locked to it, and dismissal is blocked until the upgrade happens.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.GunStatsPanel;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.NotificationCenter;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class WeaponUpgradePopup extends PopupScene {
	
	private GunStatsPanel gunCard;
	
	/**
	 * Horizontal center of the gun card; timeText is centered on this x.
	 */
	private float timeX;
	
	private StateButton upgradeButton;
	private IconLabelHud cashCounter;
	private Sprite limitNote;
	private Text noteTitle;
	private Text limitedRankText;
	private Gun gun;
	private Text timeText;
	
	private TimeCounter upgradeTimer;
	
	/**
	 * Set through setUpgradeRequested before showGun. It turns on the tutorial arrow and blocks
	 * dismissal until one upgrade succeeds.
	 */
	private boolean upgradeRequested;
	
	public WeaponUpgradePopup() {
		// Uses the constructor without a built-in panel, so initContent builds the big panel
		// itself.
		super(53);
	}
	
	/**
	 * Fills every part of the popup from pGun; pReset also clears the stat rows first. It
	 * re-enables the upgrade button when the rank allows it, and that undoes the disabling done by
	 * tryUpgrade.
	 */
	private WeaponUpgradePopup refreshGun(Gun pGun, boolean pReset) {
		gun = pGun;
		
		if (pReset) {
			gunCard.resetRows();
		}
		
		gunCard.getFrame().setCharacter(com.zensarel.game.zombieage3.data.Gun.findGunById(GameData.getInstance().getSelectedHeroId()));
		
		gunCard.showGunUpgrade(pGun, pGun.getInventoryCount());

		// The frame is marked when the gun's stage id occupies an inventory slot; -1 means it was
		// not found.
		if (GameData.getInstance().getInventory().getSlotIndexOf(pGun.getStageId()) != -1) {
			gunCard.getFrame().setFrame(true);
		} else {
			gunCard.getFrame().setFrame(false);
		}
		
		TextUtils.setTextFormatted(titleText, RES.upgrade_weapon_header, pGun.getName(), pGun.getStarCount());
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);
		
		int rank = GameData.getInstance().getLevel();
		
		int reqRank = pGun.getRequiredPower();
		
		// The upgrade is offered only when the player's level reaches the gun's required power;
		// otherwise the note about the limiting rank replaces the cost.
		if (reqRank <= rank) {
			// getExtraAmmo is taken as seconds and converted to milliseconds before it is
			// formatted as a duration.
			long duration = TimeUtils.secondsToMillis(pGun.getExtraAmmo());
			TextUtils.setTextFormatted(timeText, RES.time_text, TimeUtils.formatDuration(duration));
			timeText.setX(timeX - timeText.getWidth() * 0.5f);
			upgradeButton.setEnabled(true);
			limitNote.setVisible(false);
			cashCounter.setVisible(true);
			cashCounter.setIcon("i_coin2");
			updateUpgradeCost(pGun.getStageCount());
		} else {
			upgradeButton.setEnabled(false);
			limitNote.setVisible(true);
			cashCounter.setVisible(false);
			TextUtils.setTextFormatted(limitedRankText, RES.upgrade_weapon_limited_rank, reqRank);
			// Centers the note title and rank text as one row with a 12-unit gap. Example at scale
			// 1: note 600 wide, title 100, text 200 gives leftX (600 - 312) / 2 = 144, so the text
			// starts at 256.
			float leftX = (limitNote.getWidth() - (noteTitle.getWidth() + RGame.SCALE_FACTOR * 12f + limitedRankText.getWidth())) * 0.5f;
			noteTitle.setX(leftX);
			limitedRankText.setX(leftX + noteTitle.getWidth() + 12f * RGame.SCALE_FACTOR);
		}
		
		// During the tutorial the arrow sits 10 scaled units to the left of the upgrade button,
		// centered on it vertically, and controller input is locked to that button.
		if (upgradeRequested) {
			TutorialPointer.getInstance().showArrowAt(false, 0f, true, -TutorialPointer.getInstance().getArrowWidth() - RGame.SCALE_FACTOR * 10f,
					upgradeButton.getHeight() / 2f - TutorialPointer.getInstance().getArrowHeight() / 2f, upgradeButton);
			
			ControllerMapManager.getInstance().getMap(getSceneId()).setLockOwner(upgradeButton);
			
			dismissButton.setEnabled(false);
		} else {
			dismissButton.setEnabled(true);
		}
		
		return this;
	}
	
	/**
	 * The counter color is picked from the cost against GameData.getMaxCount, and the counter is
	 * centered horizontally just above the upgrade button.
	 */
	private void updateUpgradeCost(int cost) {
		cashCounter.setValueAndColor(cost, IconLabelHud.pickColor(cost, GameData.getInstance().getMaxCount()));
		
		cashCounter.setPosition(upgradeButton.getX() + (upgradeButton.getWidth() - cashCounter.getWidth()) * 0.5f, upgradeButton.getY() - cashCounter.getHeight());
	}
	
	private void tryUpgrade() {
		if (gun == null) {
			return;
		}
		
		if (upgradeTimer != null && upgradeTimer.getRemainingMillis() > 0) {
			return;
		}
		
		// Disabled right away to stop repeat presses; refreshGun, run directly or from
		// clearChildScene, turns it back on.
		upgradeButton.setEnabled(false);
		
		int required = gun.getStageCount();
		
		// Example: stage cost 500 with getMaxCount returning 320 gives lack 180.
		// InsufficientFundsPopup is then shown with 180 coins owed and zero zombies, so it prices
		// coins.
		int lack = required - GameData.getInstance().getMaxCount();
		
		if (lack > 0) {
			InsufficientFundsPopup popup = SceneManager.getSceneByClass(InsufficientFundsPopup.class);
			popup.showNotEnough(lack, 0, new Callback<Integer>() {
				
				@Override
				public void onCallback(Integer pCallbackValue) {
					// After a successful purchase the upgrade is tried again, now against the
					// larger balance.
					EventTracking.onBuyCoinByCash(pCallbackValue, "upgradeGun");
					
					tryUpgrade();
				}
			}).showChildSceneWithCallback(this, false, null);
		} else {
			GameData.getInstance().addCoins(-required);
			upgradeButton.setSoundId(53);
			
			// Remember the tutorial state before it is cleared, so the code below can still close
			// the popup and end the tutorial.
			boolean wasUpgradeRequested = upgradeRequested;
			
			upgradeRequested = false;
			dismissButton.setEnabled(true);
			
			gun.advance();
			
			// A gun at max level is not redrawn, because the popup closes below.
			if (!gun.isAtMaxLevel()) {
				refreshGun(gun, false);
			}
			
			// The popup closes after a tutorial-requested upgrade or when the gun reaches max
			// level; in every other case it stays open for further upgrades.
			if (wasUpgradeRequested || gun.isAtMaxLevel()) {
				back();
				
				if (wasUpgradeRequested) {
					LevelSelectScene shopWeaponScene = SceneManager.getSceneByClass(LevelSelectScene.class);
					shopWeaponScene.showUpgradeTutorial(false);
				}
			}
			
			// An upgrade notification is scheduled only when the gun has a record, using that
			// record's remaining time.
			if (gun.getRecord() != null) {
				NotificationCenter.addUpgradeNotification(gun.getRecord().getRemainingMillis(), gun);
			}
		}
	}

	@Override
	public void notifyShow(boolean show, Callback<Void> onFinish) {
		super.notifyShow(show, onFinish);
		
		ControllerMapManager cmng = ControllerMapManager.getInstance();
		
		// Focus starts on upgrade when it is pressable; otherwise, for example when the rank is
		// too low, it starts on dismiss.
		cmng.getMap(getSceneId()).focusObject(upgradeButton.isEnabled() ? upgradeButton : dismissButton);
	}
	
	@Override
	public void onPressed(PressableSprite button) {
		if (button == dismissButton) {
			back();
		} else if (button == upgradeButton) {
			tryUpgrade();
		}
	}

	@Override
	protected void initContent() {
		// This popup has no built-in panel, so the big panel is created here before anything is
		// attached to it.
		panel = createPopupBackground();
		
		dismissButton = EntityHelper.createImageButtonShort("b_close", "b_close_hold", panel, this, this);

		dismissButton.setPosition(panel.getWidth() / 2f - dismissButton.getWidth() / 2f, 
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		// The title buffer leaves 50 extra characters for the gun name and star count inserted by
		// refreshGun.
		int titleWidth = RES.upgrade_weapon_header.length() + 50;
		
		SizedFont font = FontManager.getFont("font80.fnt");
		
		titleText = EntityHelper.createTextColored("", titleWidth, font, panel, 0);
		titleText.setY(12 * RGame.SCALE_FACTOR);
		
		gunCard = new GunStatsPanel();
		
		CharacterCard2 card = gunCard.getFrame();
		
		panel.attachChild(card);
		
		IEntity gunRoot = gunCard.getRoot();
		
		panel.attachChild(gunRoot);
		
		card.setPosition(60 * RGame.SCALE_FACTOR, 75 * RGame.SCALE_FACTOR);
		
		timeX = card.getX() + card.getWidth() * 0.5f;
		
		gunRoot.setPosition(card.getX() + card.getWidth() + 99 * RGame.SCALE_FACTOR, card.getY() + 21 * RGame.SCALE_FACTOR);
			
		SizedFont font2 = FontManager.getFont("font50.fnt");
		
		String STR_TIME = RES.upgrade_weapon_time;
		
		timeText = EntityHelper.createTextColored(STR_TIME, STR_TIME.length() + 15, FontManager.getFont("font60.fnt"), panel, 0);
		timeText.setPosition(timeX - timeText.getWidth() * 0.5f, card.getY() + card.getHeight() + 18 * RGame.SCALE_FACTOR);
		timeText.setVisible(false);
		
	 // Registered as the confirm button, so PopupScene.getFocusManager also makes it a focus
	 // target.
	 upgradeButton = EntityHelper.createImageButtonShort("b_upgrade", "b_upgrade_hold", panel, this, this);
	 setConfirmButton(upgradeButton);
	 upgradeButton.setPosition(panel.getWidth() - upgradeButton.getWidth() - 49 * RGame.SCALE_FACTOR, panel.getHeight() - 72 * RGame.SCALE_FACTOR- upgradeButton.getHeight());
	 
	 cashCounter = IconLabelHud.createFromIcon("i_coin2.png", font2, 0, 3 * RGame.SCALE_FACTOR, panel);
	 
	 // The limit note spans the full panel width at a fixed height; refreshGun shows it only when
	 // the player's rank is too low.
	 limitNote = EntityHelper.createSpriteOn("bg_note", panel);
	 limitNote.setWidth(panel.getWidth());
	 limitNote.setY(251f * RGame.SCALE_FACTOR);
	 
	 String FT = RES.upgrade_weapon_limited_rank;
	 
	 limitedRankText = EntityHelper.createTextColored(FT, FT.length() + 10, font2, limitNote, 0);
	 limitedRankText.setY(17f * RGame.SCALE_FACTOR);
	 
	 SizedFont font3 = FontManager.getFont("font70.fnt");
	 
	 noteTitle = EntityHelper.createTextAutoSizeColored(RES.note, font3, limitNote, 0);
	 noteTitle.setY(9 * RGame.SCALE_FACTOR);
	}
	
	public WeaponUpgradePopup showGun(Gun pGun) {
		return refreshGun(pGun, false);
	}
	
	public WeaponUpgradePopup setUpgradeRequested(boolean pUpgradeRequested) {
		upgradeRequested = pUpgradeRequested;
		return this;
	}
	
	/**
	 * Refused while dismiss is disabled, which is the case during the tutorial step until the
	 * upgrade is made.
	 */
	@Override
	public void back() {
		if (!dismissButton.isEnabled()) {
			return;
		}
		
		super.back();
	}

	/**
	 * Runs when a child popup such as InsufficientFundsPopup closes. Redrawing the gun updates the
	 * cost color and re-enables the upgrade button.
	 */
	@Override
	public void clearChildScene() {
		if (gun != null && !gun.isAtMaxLevel()) {
			refreshGun(gun, false);
		}

		super.clearChildScene();
	}

	/**
	 * Adds wrap-around and any input source to the single group built by the base class, so focus
	 * cycles between dismiss and upgrade.
	 */
	@Override
	public FocusManager getFocusManager() {
		FocusManager fmng = super.getFocusManager();
		
		fmng.getSection(0).getGroup(0).setWrapAround(true).setSourceType(ControllerMapping.MODE_ANY);
		
		return fmng;
	}
}
