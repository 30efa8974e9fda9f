/*
 * Shows a popup for training one hero (a Gun): its card and upgrade info, the training time, the
 * coin cost above the train button, a rank note when the player's level is too low, and the next
 * skill the upgrade unlocks. showHero fills the popup through setHero. The train button runs
 * tryUpgrade, which charges coins, applies the upgrade and then refreshes or closes the popup.
 * When hasUnlockedB is false at show time, the popup runs as a guided step: an arrow points at the
 * train button, the close button is disabled and the popup closes itself after one upgrade.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.SkillInfo;
import com.zensarel.game.zombieage3.gui.CharacterInfoDisplay;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.SkillHubPanel;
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

public class HeroTrainScene extends PopupScene
{
	private SkillHubPanel requirementPanel;
	private CharacterInfoDisplay heroPanel;
	private StateButton trainButton;
	private IconLabelHud coinCost;
	/**
	 * Hero on display; it is null until showHero runs, and tryUpgrade does nothing while it is
	 * null.
	 */
	private Gun hero;
	private Text unlockText;
	private Text trainTimeText;
	/**
	 * Horizontal center of the hero card, used to center the training time text under it.
	 */
	private float centerX;
	private Sprite noteBackground;
	private Text rankNoteText;
	private Text noteLabel;
	/**
	 * tryUpgrade refuses to run while this timer is non-null and has time left.
	 */
	private TimeCounter trainTimer;
	/**
	 * Set in notifyShow when hasUnlockedB is false; it makes tryUpgrade close the popup after one
	 * upgrade, and tryUpgrade then clears it.
	 */
	private boolean closeAfterUpgrade;

	public HeroTrainScene()
	{
		super(51);
	}

	/**
	 * Fills every part of the popup from gun. The frame shows the character found by the id from
	 * getBonusCount and is highlighted only when gun has that same id. clearHeroBox resets the
	 * info rows first; showHero and the refresh paths pass false.
	 */
	private HeroTrainScene setHero(Gun gun, boolean clearHeroBox)
	{
		this.hero = gun;
		if (clearHeroBox)
		{
			heroPanel.resetRows();
		}

		heroPanel.getFrame().setCharacter(Gun.findGunById(GameData.getInstance().getBonusCount()));
		heroPanel.setUpgradeInfo(gun);
		if (gun.getId() == GameData.getInstance().getBonusCount())
		{
			heroPanel.getFrame().setFrame(true);
		}
		else
		{
			heroPanel.getFrame().setFrame(false);
		}
		TextUtils.setTextFormatted(titleText, RES.train_character_header, gun.getName(),
				gun.getNextLevel());
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		int level = GameData.getInstance().getLevel();
		int requiredRank = gun.getRequiredPower();
		// At or above the required rank, the popup shows the training time (getZero read as
		// seconds), enables the train button and shows the cost. Otherwise the button is disabled,
		// the cost is hidden and the note strip shows the required rank.
		if (requiredRank <= level)
		{
			long time = TimeUtils.secondsToMillis(gun.getZero());
			TextUtils.setTextFormatted(trainTimeText, RES.training_hero_time,
					TimeUtils.formatDuration(time));
			trainTimeText.setX(centerX - trainTimeText.getWidth() * 0.5f);

			trainButton.setEnabled(true);
			noteBackground.setVisible(false);

			coinCost.setVisible(true);
			showUpgradeCost(gun.getStageCount());
		}
		else
		{
			trainButton.setEnabled(false);
			noteBackground.setVisible(true);
			coinCost.setVisible(false);
			TextUtils.setTextFormatted(rankNoteText, RES.training_hero_limited_rank, requiredRank);

			// Centers the note label and the rank text as one group with a 12-unit gap. On a
			// 600-wide strip with a 100-wide label, a 12 gap and a 200-wide text, x = (600 - 312)
			// / 2 = 144, and the text starts at 256.
			float x = (noteBackground.getWidth() - (noteLabel.getWidth() + 12 * RGame.SCALE_FACTOR
					+ rankNoteText.getWidth())) * 0.5f;
			noteLabel.setX(x);
			rankNoteText.setX(x + noteLabel.getWidth() + 12 * RGame.SCALE_FACTOR);
		}

		// The unlock hint stays hidden unless the loop below finds a skill.
		unlockText.setVisible(false);
		requirementPanel.setVisible(false);

		// show a skill that the next training level unlocks
		Array<SkillInfo> skills = gun.getTalents();
		int len;
		if ((len = skills.size) > 0)
		{
			SkillInfo skill;
			// Scans from the last talent backwards and shows the first one whose required level is
			// above the hero's current star count but no higher than the threshold of the next
			// level; the break keeps the display to one skill.
			for (int i = len - 1; i >= 0; i--)
			{
				skill = skills.get(i);

				int currentLevel = hero.getStarCount();
				int requiredLevel = skill.getRequiredLevel();
				int nextUpgradeLevel = hero.getThreshold(hero.getNextLevel());
				if (currentLevel < requiredLevel && requiredLevel <= nextUpgradeLevel)
				{
					unlockText.setVisible(true);
					requirementPanel.setVisible(true);
					requirementPanel.showSkill(0, skill, true);
					break;
				}
			}
		}

		return this;
	}

	private void showUpgradeCost(int amount)
	{
		// Colors the amount by comparing it with getMaxCount, then centers the label horizontally
		// on the train button, just above its top edge.
		coinCost.setValueAndColor(amount, IconLabelHud.pickColor(amount, GameData.getInstance()
				.getMaxCount()));
		float x = trainButton.getX() + (trainButton.getWidth() - coinCost.getWidth()) * 0.5f;
		float y = trainButton.getY() - coinCost.getHeight();
		coinCost.setPosition(x, y);
	}

	private void tryUpgrade()
	{
		if (hero == null)
			return;
		if (trainTimer != null && trainTimer.getRemainingMillis() > 0)
			return;

		// The button is disabled at once so a second press can't start another upgrade; setHero
		// enables it again when the refresh runs and the rank allows.
		trainButton.setEnabled(false);
		int cost = hero.getStageCount();
		// Shortfall against getMaxCount: a cost of 500 with 320 available gives diff 180, which is
		// passed to the insufficient funds popup. Its callback calls tryUpgrade again, which
		// repeats this check, so the upgrade only goes ahead once the coins are enough.
		int diff = cost - GameData.getInstance().getMaxCount();
		if (diff > 0)
		{
			SceneManager.getSceneByClass(InsufficientFundsPopup.class)
					.showNotEnough(diff, 0, new Callback<Integer>()
					{
						@Override
						public void onCallback(Integer cash)
						{
									EventTracking.onBuyCoinByCash(cash, "upgradeHero");
									tryUpgrade();
								}
							})
							.showChildSceneWithCallback(HeroTrainScene.this, false, null);
					return;
		}

		// During the guided step, slot 10 of the player stats is disabled and the team scene
		// switches to its idle tabs before the upgrade.
		if (!GameData.getInstance().hasUnlockedB())
		{
			GameData.getInstance().getPlayerStats().setSlotEnabled(10, false);
			((TeamScene) SceneManager.getSceneByClass(TeamScene.class))
					.showIdleTabs();
		}

		SoundManager.playSound(53);

		// Coins are taken before applyFusion; setHero then shows the next level, unless the hero
		// has reached max level, in which case the popup closes below.
		GameData.getInstance().addCoins(-cost);
		hero.applyFusion();
		if (!hero.isAtMaxLevel())
		{
			setHero(hero, false);
		}

		// When the hero has a record after the upgrade, a training notification is scheduled with
		// its remaining time.
		if (hero.getRecord() != null)
		{
			NotificationCenter.addTrainingNotification(hero.getRecord().getRemainingMillis(), hero);
		}

		if (closeAfterUpgrade || hero.isAtMaxLevel())
		{
			closeAfterUpgrade = false;
			// Calls super.back() directly because during the guided step the close button is
			// disabled, and this class's back() would do nothing.
			super.back();
		}
	}

	@Override
	public void notifyShow(boolean isPop, Callback<Void> onShow)
	{
		// Decided again on every show; in the guided case the close button is disabled, so back()
		// is ignored until an upgrade closes the popup.
		closeAfterUpgrade = !GameData.getInstance().hasUnlockedB();
		if (closeAfterUpgrade)
		{
			// The tutorial arrow sits 10 units to the left of the train button, vertically
			// centered on it.
			TutorialPointer.getInstance().showArrowAt(false, 0, true,
					-TutorialPointer.getInstance().getArrowWidth() - 10 * RGame.SCALE_FACTOR,
					trainButton.getHeight() / 2
							- TutorialPointer.getInstance().getArrowHeight() / 2, trainButton);

			ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(trainButton);
			dismissButton.setEnabled(false);
		}
		else
		{
			dismissButton.setEnabled(true);
		}

		super.notifyShow(isPop, onShow);

		// After the base class shows the scene, focus goes to the train button if it is enabled,
		// or to the close button otherwise.
		ControllerMapManager.getInstance()
				.getMap(getSceneId())
				.focusObject(trainButton.isEnabled() ? trainButton : dismissButton);
	}

	@Override
	public void onPressed(PressableSprite button)
	{
		if (button == dismissButton)
		{
			back();
		}
		else if (button == trainButton)
		{
			tryUpgrade();
		}
	}

	@Override
	protected void initContent()
	{
		panel = createPopupBackground();
		dismissButton = EntityHelper.createImageButtonShort("b_close", "b_close_hold", panel,
				this, this);
		dismissButton.setPosition(panel.getWidth() / 2 - dismissButton.getWidth() / 2, panel
				.getHeight()
				- 30
				* RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
		titleText = EntityHelper.createTextColored("",
				RES.upgrade_weapon_header.length() + 50, FontManager.getFont("font80.fnt"), panel,
				0);
		titleText.setY(12 * RGame.SCALE_FACTOR);

		unlockText = EntityHelper.createTextAutoSizeColored(RES.unlock,
				FontManager.getFont("font50.fnt"), panel, 0);

		heroPanel = new CharacterInfoDisplay();
		IEntity entity = heroPanel.getRoot();
		panel.attachChild(entity);

		CharacterCard2 card = heroPanel.getFrame();
		panel.attachChild(card);
		card.setPosition(60 * RGame.SCALE_FACTOR, 75 * RGame.SCALE_FACTOR);

		centerX = card.getX() + card.getWidth() * 0.5f;

		entity.setPosition(card.getX() + card.getWidth() + 99 * RGame.SCALE_FACTOR, card.getY()
				+ 12 * RGame.SCALE_FACTOR);

		SizedFont font50 = FontManager.getFont("font50.fnt");

		trainTimeText = EntityHelper.createTextColored(RES.train_character_header, RES.train_character_header
				.length()
				+ 15, FontManager.getFont("font60.fnt"), panel, 0);
		trainTimeText.setPosition(centerX - trainTimeText.getWidth() * 0.5f,
				card.getY() + card.getHeight() + 18 * RGame.SCALE_FACTOR);

		trainTimeText.setVisible(false);

		trainButton = EntityHelper.createImageButtonShort("b_train", "b_train_hold", panel, this, this);
		setConfirmButton(trainButton);

		// The train button sits 49 units from the panel's right edge and 72 units above its
		// bottom; showUpgradeCost places the coin label relative to it.
		trainButton.setPosition(panel.getWidth()
				- trainButton.getWidth()
				- 49
				* RGame.SCALE_FACTOR, panel.getHeight()
				- 72
				* RGame.SCALE_FACTOR - trainButton.getHeight());

		coinCost = IconLabelHud.createFromIcon("i_coin2.png", font50, 0, 3 * RGame.SCALE_FACTOR, panel);

		requirementPanel = new SkillHubPanel(1, this);
		panel.attachChild(requirementPanel);
		unlockText.setX(entity.getX() - unlockText.getWidth() - 9 * RGame.SCALE_FACTOR);
		unlockText.setY(219 * RGame.SCALE_FACTOR);

		requirementPanel.setX(entity.getX() - 15 * RGame.SCALE_FACTOR);
		// Vertically centers the 72-unit skill row on the unlock text: row y = text y - (72 - text
		// height) / 2.
		requirementPanel
				.setY(unlockText.getY()
						- (72
								* RGame.SCALE_FACTOR - unlockText.getHeight()) * 0.5f);

		noteBackground = EntityHelper.createSpriteOn("bg_note", panel);
		noteBackground.setWidth(panel.getWidth());
		noteBackground.setY(251 * RGame.SCALE_FACTOR);

		rankNoteText = EntityHelper.createTextColored(RES.training_hero_limited_rank, RES.training_hero_limited_rank
				.length() + 10, font50, noteBackground, 0);
		rankNoteText.setY(17 * RGame.SCALE_FACTOR);

		noteLabel = EntityHelper.createTextAutoSizeColored(RES.note, FontManager.getFont("font70.fnt"),
				noteBackground, 0);
		noteLabel.setY(9 * RGame.SCALE_FACTOR);
	}

	/**
	 * Public entry that shows a hero without clearing the info rows; returns this for chaining.
	 */
	public HeroTrainScene showHero(Gun character)
	{
		return setHero(character, false);
	}

	@Override
	public void clearChildScene()
	{
		// Refreshes the hero before the child scene is cleared, which also re-enables the train
		// button that tryUpgrade disabled when the rank allows.
		if (hero != null && !hero.isAtMaxLevel())
		{
			setHero(hero, false);
		}

		super.clearChildScene();
	}

	@Override
	public void back()
	{
		// Ignored while the close button is disabled, as it is during the guided step.
		if (!dismissButton.isEnabled())
			return;

		super.back();
	}

	@Override
	public FocusManager getFocusManager()
	{
		// Sets section 0 of the base class's focus map to accept ControllerMapping.MODE_ANY as its
		// source type.
		FocusManager map = super.getFocusManager();
		map.getSection(0)
				.setSourceType(ControllerMapping.MODE_ANY);

		return map;
	}

}
