/*
 * Drives the mission-detail popup for whichever mission MissionWorld reports as current, offering
 * three buttons: dismiss, equip and confirm (play). initContent builds the layout once, and
 * notifyShow fills it from the current mission and sets isShown. A one-second repeating timer then
 * calls updateMissionStatus while isShown stays true, recomputing canPlay from the player level
 * and the mission's remaining reward time. It toggles the buttons and the note banner and
 * recenters the visible buttons. canPlay is shared with onPause and onResume, and updateButtons
 * applies the tutorial-stage enable rules on top.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.datasaver.BackupGroup;
import com.zensarel.game.zombieage3.gui.CountBadge;
import com.zensarel.game.zombieage3.gui.StarIndicator;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TaskRegistry;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;
import config.DebugFlags;

public class MissionDetailScene extends PopupScene
{
	/**
	 * Child of frameSprite whose texture notifyShow swaps to the current mission's map icon; the
	 * star row is centred on its width.
	 */
	private RegionSprite iconFrame;
	private PressableSprite equipButton;
	private Text nameText, descriptionText;
	private Sprite frameSprite, noteSprite;
	private Text levelLimitText;
	private StarIndicator ratingStars;
	/**
	 * Last result of updateMissionStatus; onPause and onResume read it to decide which buttons to
	 * show or hide.
	 */
	private boolean canPlay;
	/**
	 * Gates the one-second timer refresh. notifyShow sets it, and updateMissionStatus clears it
	 * only when the mission becomes playable, so refreshing stops then.
	 */
	private boolean isShown;

	public MissionDetailScene()
	{
		super(63);
	}

	/**
	 * Calls super.back() directly, so the popup closes without the dismiss-animation and
	 * dismiss-enabled checks of this class's back(). The loading task is set after the scene is
	 * shown.
	 */
	private void openRewardPopup()
	{
		super.back();
		LoadingScene2 scene = SceneManager.getSceneByClass(LoadingScene2.class);
		SceneManager.showScene(scene);
		scene.setLoadingTask(TaskRegistry.getInstance().get(9));
	}

	@Override
	protected void initContent()
	{
		//init popup ui
		this.panel = createPopupBackground();
		// Called before any sprites or fonts are created from the game reference.
		RGame.getContext().getGameRef().ensureLoaded();

		SizedFont font4 = FontManager.getFont("font70.fnt");
		SizedFont font3 = FontManager.getFont("font50.fnt");
		SizedFont font7 = FontManager.getFont("font40.fnt");
		SizedFont font8 = FontManager.getFont("font80.fnt");

		this.titleText = EntityHelper.createTextColored("", 80, font8, panel, 0);
		this.titleText.setY(RGame.SCALE_FACTOR * 12f);
		this.nameText = EntityHelper.createTextFull("", 150, font3, panel, 0, new TextOptions(
				HorizontalAlign.LEFT));
		this.nameText.setY(RGame.SCALE_FACTOR * 90f);
		this.descriptionText = EntityHelper.createTextFull("", 150, font3, panel, 0,
				new TextOptions(HorizontalAlign.LEFT));
		this.descriptionText.setY(RGame.SCALE_FACTOR * 190f);

		this.frameSprite = EntityHelper.createSpriteOn("char_frame2", panel);
		// Left inset of 50 scaled units; vertically centred in the panel height minus a 39-unit
		// strip at the bottom.
		this.frameSprite.setPosition(RGame.SCALE_FACTOR * 50, (panel.getHeight() - RGame.SCALE_FACTOR
				* 39 - frameSprite.getHeight()) * 0.5f);
		this.iconFrame = EntityHelper.createPlainSpriteOn("char_frame2", frameSprite);
		iconFrame.setPosition(3.2f * RGame.SCALE_FACTOR, 3.0f * RGame.SCALE_FACTOR);
		this.ratingStars = StarIndicator.createFull(null, "small_star_3.png", "small_star_2.png", 1,
				frameSprite, RGame.SCALE_FACTOR * 21);
		this.ratingStars.setPosition(0, frameSprite.getHeight() - RGame.SCALE_FACTOR * 30);
		this.ratingStars.setLayout(5.1f * RGame.SCALE_FACTOR, 9.0f * RGame.SCALE_FACTOR,
				9.0f * RGame.SCALE_FACTOR, 0, 5);
		this.ratingStars.setFilledCount(3);
		// Centres the star row under the icon frame; notifyShow repeats this after changing the
		// layout and filled count.
		this.ratingStars.setX((iconFrame.getWidth() - ratingStars.getWidth()) * 0.5f);

		//note
		this.noteSprite = EntityHelper.createSpriteOn("bg_note1", panel);
		noteSprite.setWidth(panel.getWidth());
		noteSprite.setY(RGame.SCALE_FACTOR * 251);
		// Capacity is the template length plus 10 characters, leaving room for the number
		// formatted into it later.
		this.levelLimitText = EntityHelper.createTextColored(	RES.mission_limit_by_rank,
																RES.mission_limit_by_rank.length()
																		+ 10, font4,
																noteSprite, 0);

		int lang = RGame.getContext().getGameRef().getLanguage().getIndex();
		// Vertical centring in the note banner; every language except VI adds a 1.5-unit downward
		// nudge. updateMissionStatus repeats the same rule after changing the text.
		if(lang == Language.TH.getIndex())
		{
			//text TH y center +1.5
			levelLimitText.setY((noteSprite.getHeight() - levelLimitText.getHeight()) * 0.5f
					+ (RGame.SCALE_FACTOR * 1.5f));
		} else if(lang == Language.VI.getIndex())
		{
			levelLimitText.setY((noteSprite.getHeight() - levelLimitText.getHeight()) * 0.5f);
		} else if(lang == Language.RU.getIndex())
		{
			levelLimitText.setY((noteSprite.getHeight() - levelLimitText.getHeight()) * 0.5f
					+ (RGame.SCALE_FACTOR * 1.5f));
		} else
		{
			levelLimitText.setY((noteSprite.getHeight() - levelLimitText.getHeight()) * 0.5f
					+ (RGame.SCALE_FACTOR * 1.5f));
		}

		this.dismissButton = EntityHelper.createImageButtonShort(	"b_cancel.png", "b_cancel_hold.png",
																	panel, this, this);
		this.confirmButton = EntityHelper.createImageButtonShort(	"b_play.png", "b_play_hold.png", panel,
																	this, this);
		this.equipButton = EntityHelper.createImageButtonShort(	"b_equip.png", "b_equip_hold.png", panel,
																this,
																this);
		CountBadge badge = CountBadge.create("notification.png", font7, 0, panel);
		equipButton.attachBadge(badge);

		// 24 units covers the two 12-unit gaps between the three buttons.
		float buttonWidth = dismissButton.getWidth() + equipButton.getWidth()
				+ confirmButton.getWidth() + 24 * RGame.SCALE_FACTOR;

		// All three buttons share one row centred 30 scaled units above the panel bottom, laid out
		// left to right as dismiss, equip, confirm.
		dismissButton.setPosition(panel.getWidth() * 0.5f - buttonWidth * 0.5f,
				panel.getHeight() - RGame.SCALE_FACTOR * 30 - dismissButton.getHeight() * 0.5f);
		equipButton.setPosition(dismissButton.getX() + dismissButton.getWidth() + RGame.SCALE_FACTOR
				* 12, panel.getHeight() - RGame.SCALE_FACTOR * 30 - equipButton.getHeight() * 0.5f);
		confirmButton.setPosition(equipButton.getX() + equipButton.getWidth() + RGame.SCALE_FACTOR
				* 12, panel.getHeight() - RGame.SCALE_FACTOR * 30 - confirmButton.getHeight() * 0.5f);

		// Dismiss and confirm start hidden; updateMissionStatus shows dismiss on every show and
		// confirm only when playable or on cooldown.
		dismissButton.setVisible(false);
		confirmButton.setVisible(false);

		dismissButton.setEnabled(false);
		confirmButton.setEnabled(false);

		//register timer
		registerUpdateHandler(new TimerHandler(1f, new ITimerCallback()
		{
			@Override
			public void onTimePassed(TimerHandler pTimerHandler)
			{
				// Resetting the handler makes it fire again every second rather than once.
				pTimerHandler.reset();
				updateMissionStatus();
			}

		}));

		// Adds a fully transparent (alpha 0) button at the panel's top-right corner, only when
		// debug flags are on. On the first mission it finishes that mission's unlock timer if it
		// is still running.
		if (DebugFlags.isEnabled()) 
		{
			// invisible debug button in the top right corner
			StateButton tempButton = EntityHelper.createImageButtonShort(	"b_share", "b_share_hold",
																				panel, MissionDetailScene.this,
																				new PressableSprite.PressListener()
			{
				@Override
				public void onPressed(PressableSprite pButton0)
				{
					Mission mission = MissionWorld.getInstance().getCurrentMission();
					if (mission != null
							&& mission == MissionWorld.getInstance().getFirstMission()) {
						TimeCounter unlockCounter = GameData.getInstance().getPlayerProfile()
								.getOptions().getFirstMissionTimer();
						if (unlockCounter != null && unlockCounter.isRunning()) {
							unlockCounter.finish();
						}
					} else if (mission != null) {
						MissionWorld.getInstance().getBonusMission();
					}

				}
			});
			tempButton.setPosition(panel.getWidth() - tempButton.getWidth(), 0);
			tempButton.setAlpha(0f);
		}
	}

	@Override
	public void onPressed(PressableSprite pButton)
	{
		// Presses are ignored while the dismiss button still has entity modifiers running,
		// presumably its show/hide animation.
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		if (pButton == dismissButton)
		{
			// While the tutorial is unfinished, closing this popup asks MapScene to show the
			// first-mission tutorial again.
			if (!GameData.getInstance().isTutorialDone())
			{
				SceneManager.getSceneByClass(MapScene.class).showFirstMissionTutorial();
			}

			back();
		}
		else if (pButton == confirmButton)
		{
			MissionWorld mission = MissionWorld.getInstance();
			Mission currentMisson = mission.getCurrentMission();
			// A positive reward time means the mission is still cooling down. Confirm then opens
			// ResetCooldownScene as a child scene instead of starting the mission. The second
			// argument is 3 * 60 * 60 = 10800.
			boolean canReset = mission.getMissionReward(currentMisson) > 0l;

			if (canReset)
			{
				ResetCooldownScene scene = SceneManager.getSceneByClass(ResetCooldownScene.class);
				scene.setData(mission.getTimeReward(currentMisson), 3 * 60 * 60L);
				scene.showChildScene(this);
			}
			else
			{
				// Playable path: bumps the progress saver, bumps and saves a stats counter for
				// bike-racing missions only, then closes this popup and starts loading task 9.
				GameData.getInstance().getPlayerProfile().getProgressSaver().increase();
				if (Mission.isBikeRacing(currentMisson.getType()))
				{
					GameData.getInstance().getPlayerStats().getCounter().add(1).save();
				}
				openRewardPopup();
			}
		}
		else if (pButton == equipButton)
		{
			// Bike-racing missions open HelpScene on the selected bike; all other missions open
			// TeamScene on the hero looked up by the selected hero id. Both use result code 17.
			if (Mission.isBikeRacing(MissionWorld.getInstance().getCurrentMission().getType()))
			{
				HelpScene scene = SceneManager.getSceneByClass(HelpScene.class);
				scene.setResultCode(17);
				scene.selectItem(GameData.getInstance().getItemCollection().getSelectedBike(), false);
				SceneManager.showScene(scene);
			}
			else
			{
				TeamScene scene = SceneManager.getSceneByClass(TeamScene.class);
				scene.setResultCode(17);
				scene.setCurrentItem(GameData.getInstance().getZombieCollection().findById(GameData.getInstance()
						.getSelectedHeroId()), false);
				SceneManager.showScene(scene);
			}
		}
	}

	@Override
	public void notifyShow(boolean pPrevHidden, Callback<Void> pDoneCallback)
	{
		Mission currentMisson = MissionWorld.getInstance().getCurrentMission();

		// Tutorial-stage enable states are applied first. updateMissionStatus, called later in
		// this method, sets the enabled flags of all three buttons again.
		updateButtons(true);

		// First mission, bonus mission and ids of zero or below show the bare name; other missions
		// get the header template with id and name.
		if (currentMisson == MissionWorld.getInstance().getFirstMission()
				|| currentMisson == MissionWorld.getInstance().getBonusMission()
				|| currentMisson.getId() <= 0)
		{
			TextUtils.setTextTruncated(titleText, currentMisson.getName());
		}
		else
		{
			TextUtils.setTextFormatted(titleText, RES.mission_header_form, currentMisson.getId(),
					currentMisson.getName());
		}

		// The icon name is "icon_" plus the map name. If no region loads, the frame keeps its
		// previous texture.
		ITextureRegion region = EntityHelper.loadRegion("icon_" + currentMisson.getMapInfo().getName());
		Logger.info("MissionDetailScene2::onShow()", "icon_" + currentMisson.getMapInfo().getName());
		if (region != null)
		{
			iconFrame.setTextureRegion(region);
		}

		nameText.setText(currentMisson.getLongDesc());
		descriptionText.setText(currentMisson.getDescription());

		EntityHelper.alignCenterX(0.5f * panel.getWidth(), titleText);
		float offsetX = 240f * RGame.SCALE_FACTOR;
		nameText.setX(offsetX);
		descriptionText.setX(offsetX);

		this.ratingStars.setLayout(5.1f * RGame.SCALE_FACTOR, 9.0f * RGame.SCALE_FACTOR,
				9.0f * RGame.SCALE_FACTOR, 0, 7);
		// Stars filled equal the mission goal; the layout is redone here with a last argument of 7
		// instead of initContent's 5.
		this.ratingStars.setFilledCount(currentMisson.getGoal());
		this.ratingStars.setX((iconFrame.getWidth() - ratingStars.getWidth()) * 0.5f);

		// Must be set before updateMissionStatus, which returns immediately while isShown is
		// false.
		this.isShown = true;
		updateMissionStatus();

		super.notifyShow(pPrevHidden, pDoneCallback);
	}

	public void updateMissionStatus()
	{
		if (!isShown)
		{
			return;
		}

		// update confirm button
		final MissionWorld mission = MissionWorld.getInstance();
		final Mission current = mission.getCurrentMission();

		int limitedTime = mission.getMissionTime(current);
		// The value from getMissionTime acts as a level requirement. For example, at player level
		// 4 with a value of 6, limitedLevel is true and the note later reads the rank template
		// with 6.
		boolean limitedLevel = GameData.getInstance().getLevel() < limitedTime;
		long timeReward = mission.getMissionReward(current);
		boolean hasRemainTime = timeReward > 0l;
		// Playable only when not level-locked and no reward time remains. The bonus mission
		// ignores both checks and needs only a selected bike.
		canPlay = !limitedLevel && !hasRemainTime;

		if (current == mission.getBonusMission())
		{
			canPlay = GameData.getInstance().getItemCollection().getSelectedBike() != null;
		}

		Logger.info("MissionDetailScene2::updateMissionStatus() mCanPlay", canPlay, "remainTime",
				timeReward);

		// Equip and confirm appear when playable or cooling down, so confirm can open the cooldown
		// reset. When locked by level only, both stay hidden.
		equipButton.setVisible(canPlay || hasRemainTime);
		equipButton.setEnabled(canPlay || hasRemainTime);
		confirmButton.setVisible(canPlay || hasRemainTime);
		confirmButton.setEnabled(canPlay || hasRemainTime);
		noteSprite.setVisible(!canPlay);

		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);

		if (canPlay)
		{
			dismissButton.setTextures(	EntityHelper.loadRegion("b_back.png"),
										EntityHelper.loadRegion("b_back_hold.png"));

			// Stops the timer refresh once playable; a level lock or cooldown keeps isShown true,
			// so those states are re-checked every second.
			isShown = false;

			updateBadgeCount();
		}
		else
		{
			dismissButton.setTextures(	EntityHelper.loadRegion("b_close.png"),
										EntityHelper.loadRegion("b_close_hold.png"));

			equipButton.setMode(0);

			if (current == MissionWorld.getInstance().getBonusMission())
			{
				TextUtils.setTextTruncated(levelLimitText, RES.bike_racing_locked);

				// For the bonus mission the equip button stays usable even when locked, so a bike
				// can be selected.
				equipButton.setVisible(true);
				equipButton.setEnabled(true);
			}
			else if (limitedLevel)
			{
				TextUtils.setTextFormatted(levelLimitText, RES.mission_limit_by_rank, limitedTime);

			}
			else
			{
				// keep refreshing the remaining time every tick
				isShown = true;

				TextUtils.setTextFormatted(	levelLimitText, RES.mission_limit_by_time,
											TimeUtils.formatDuration(timeReward));
			}

			// Horizontal centring comes from centerOn; the Y position is then overridden with the
			// per-language rule.
			EntityHelper.centerOn(levelLimitText, noteSprite);
			int lang = RGame.getContext().getGameRef().getLanguage().getIndex();
			if(lang == Language.TH.getIndex())
			{
				//text TH y center +1.5
				levelLimitText.setY((noteSprite.getHeight() - levelLimitText.getHeight()) * 0.5f
						+ (RGame.SCALE_FACTOR * 1.5f));
			} else if(lang == Language.VI.getIndex())
			{
				levelLimitText.setY((noteSprite.getHeight() - levelLimitText.getHeight()) * 0.5f);
			} else if(lang == Language.RU.getIndex())
			{
				levelLimitText.setY((noteSprite.getHeight() - levelLimitText.getHeight()) * 0.5f
						+ (RGame.SCALE_FACTOR * 1.5f));
			} else
			{
				levelLimitText.setY((noteSprite.getHeight() - levelLimitText.getHeight()) * 0.5f
						+ (RGame.SCALE_FACTOR * 1.5f));
			}
		}

		float padding = RGame.SCALE_FACTOR * 12;
		// Re-centres only the visible buttons with 12-unit gaps. For example, with confirm hidden
		// but equip shown, the pair of dismiss, 12 units and equip is centred.
		if (confirmButton.isVisible())
		{
			float buttonWidth = dismissButton.getWidth() + equipButton.getWidth()
					+ confirmButton.getWidth() + padding * 2;

			dismissButton.setX(panel.getWidth() * 0.5f - buttonWidth * 0.5f);
			equipButton.setX(dismissButton.getX() + dismissButton.getWidth() + padding);
			confirmButton.setX(equipButton.getX() + equipButton.getWidth() + padding);

		}
		else if (equipButton.isVisible())
		{
			float buttonWidth = dismissButton.getWidth() + equipButton.getWidth() + padding;
			dismissButton.setX(panel.getWidth() * 0.5f - buttonWidth * 0.5f);
			equipButton.setX(dismissButton.getX() + dismissButton.getWidth() + padding);
		}
		else
		{
			dismissButton.setX(panel.getWidth() * 0.5f - dismissButton.getWidth() * 0.5f);
		}

		updateBadgeCount();
	}

	/**
	 * Badge mode is the count of three independent hints, from 0 to 3. For example, an inventory
	 * with an empty slot and an unequipped paid gun, plus no selected backup and some empty
	 * backups, gives 1 + 0 + 1 = 2. A hidden equip button or the bonus mission forces 0.
	 */
	public void updateBadgeCount()
	{
		Mission currentMission = MissionWorld.getInstance().getCurrentMission();

		if (!equipButton.isVisible() || currentMission == MissionWorld.getInstance().getBonusMission())
		{
			equipButton.setMode(0);
		}
		else
		{

			GameData gameData = GameData.getInstance();

			WeaponBag collection = gameData.getInventory();
			boolean hasWeapaonNotify = collection.hasEmptySlot() && collection.hasPaidGunNotEquipped();

			QuickSlots quickSlots = gameData.getItemBag();
			boolean hasWeaponInQuickSlot = quickSlots.hasEmptySlot() && quickSlots.countEquippable() > 0;

			BackupGroup backupGroup = gameData.getPlayerProfile().getSettingsSaver();

			boolean hasWeaponInBackup = backupGroup.getSelectedBackup() == null && backupGroup.countEmptyBackups() > 0;

			equipButton.setMode((hasWeapaonNotify ? 1 : 0) + (hasWeaponInQuickSlot ? 1 : 0)
					+ (hasWeaponInBackup ? 1 : 0));
		}
	}

	@Override
	public void back()
	{
		// Back is refused during the dismiss animation and while dismiss is disabled, for example
		// at tutorial stages where updateButtons turns it off.
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		if (dismissButton.isEnabled())
		{
			super.back();
		}
	}

	@Override
	public void clearChildScene()
	{
		// Dismiss is re-enabled whenever a child scene, such as the cooldown reset, is cleared.
		super.clearChildScene();
		dismissButton.setEnabled(true);
	}

	@Override
	public FocusManager getFocusManager()
	{
		// Adds the equip button to the first group of the first section on every call and sets
		// confirm as the pending object.
		FocusManager focusManager = super.getFocusManager();

		// link the first focus node to the equip button
		focusManager.getSection(0).getGroup(0).addItem(FocusTarget.createFocus(equipButton));
		focusManager.setPendingObject(confirmButton);

		return focusManager;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Playable: dismiss and confirm are made visible and the tutorial enable rules are
		// reapplied without the arrow. Otherwise only dismiss is shown and enabled.
		if (canPlay)
		{
			dismissButton.setVisible(true);
			confirmButton.setVisible(true);
			updateButtons(false);
		}
		else
		{
			dismissButton.setVisible(true);
			dismissButton.setEnabled(true);
		}

		// Controller focus goes to the first enabled button in the order confirm, equip, dismiss.
		FocusManager fm = ControllerMapManager.getInstance().getMap(getSceneId());
		if (confirmButton.isEnabled())
			fm.focusObject(confirmButton);
		else if (equipButton.isEnabled())
			fm.focusObject(equipButton);
		else if (dismissButton.isEnabled()) fm.focusObject(dismissButton);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Mirrors onPause in reverse: hides and disables dismiss, and also confirm when playable.
		if (canPlay)
		{
			dismissButton.setVisible(false);
			dismissButton.setEnabled(false);
			confirmButton.setVisible(false);
			confirmButton.setEnabled(false);
		}
		else
		{
			dismissButton.setVisible(false);
			dismissButton.setEnabled(false);
		}
	}

	public void updateButtons(boolean animated)
	{
		// Three tutorial stages. Before hasUnlockedB, only equip is enabled. Until the tutorial is
		// done, only confirm is enabled. After that, all three are enabled. With animated, the
		// arrow points at the single enabled button and controller focus moves to it.
		if (!GameData.getInstance().hasUnlockedB()) // update weapon
		{
			equipButton.setEnabled(true);
			dismissButton.setEnabled(false);
			confirmButton.setEnabled(false);

			if (animated)
			{
				// Arrow x centres it on the button (half the button width minus half the arrow
				// width). Arrow y puts it above the button by the arrow height plus 10 scaled
				// units.
				TutorialPointer.getInstance().showArrowAt(	false, 90, false,
															equipButton.getWidth() * 0.5f
																	- TutorialPointer.getInstance()
																			.getArrowWidth()
																	* 0.5f, -TutorialPointer.getInstance()
																	.getArrowHeight()
																	- 10 * RGame.SCALE_FACTOR,
															equipButton);
				ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(equipButton);
			}
		}
		else if (!GameData.getInstance().isTutorialDone()) // enable play
		{
			equipButton.setEnabled(false);
			dismissButton.setEnabled(false);
			confirmButton.setEnabled(true);

			if (animated)
			{
				TutorialPointer.getInstance().showArrowAt(	false, 90, false,
															confirmButton.getWidth()
																	* 0.5f
																	- TutorialPointer.getInstance()
																			.getArrowWidth()
																	* 0.5f, -TutorialPointer.getInstance()
																	.getArrowHeight()
																	- 10 * RGame.SCALE_FACTOR,
															confirmButton);
				ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(confirmButton);
			}
		}
		else
		{
			if (animated)
			{
				TutorialPointer.getInstance().hide();
			}

			equipButton.setEnabled(true);
			dismissButton.setEnabled(true);
			confirmButton.setEnabled(true);
		}
	}

}
