/*
 * Popup showing a Bike's upgrade details and letting the player pay coins to start its upgrade.
 * setWeapon fills the panel through showWeapon, which uses a level check to choose between showing
 * the upgrade time, the cost and an enabled upgrade button, or a note with the required rank and a
 * disabled button. tryUpgrade compares the cost, taken from the stage count, with the coin
 * balance; when the player is short it opens InsufficientFundsPopup as a child scene and retries
 * when that popup reports back, otherwise it deducts the coins, schedules the upgrade and closes.
 * clearChildScene runs showWeapon again, so the panel and button state are rebuilt after a child
 * popup closes. initContent must run before showWeapon, because showWeapon uses the views created
 * there.
 */
package com.zensarel.game.zombieage3.scene;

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
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.gui.BikeInfoDisplay;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class WeaponUpgradeScene extends PopupScene
{
	private BikeInfoDisplay weaponPanel;
	private Text timeText;
	private StateButton upgradeButton;
	private IconLabelHud coinIcon;

	private Bike weapon;
	private TimeCounter upgradeTimer;

	private Sprite noteBackground;
	private Text noteText;
	private Text rankText;

	/**
	 * Horizontal center of the weapon card, set in initContent and used to center the time text
	 * under the card.
	 */
	private float centerX;

	public WeaponUpgradeScene()
	{
		super(87);
	}

	private WeaponUpgradeScene showWeapon(Bike pWeapon, boolean show)
	{
		this.weapon = pWeapon;

		// Rows are reset only when show is true; setWeapon and clearChildScene both pass false.
		if (show)
		{
			weaponPanel.resetRows();
		}

		weaponPanel.setUpgradeInfo(weapon);

		StageProgress stageSelected = GameData.getInstance().getItemCollection().getSelectedBike();
		// With no selected bike the id is -1, so the frame is highlighted only when the selected
		// bike's stage id equals this weapon's.
		int stageId = stageSelected != null ? stageSelected.getStageId() : -1;

		if (stageId == weapon.getStageId())
		{
			weaponPanel.getFrame().setFrame(true);
		}
		else
		{
			weaponPanel.getFrame().setFrame(false);
		}

		TextUtils.setTextFormatted(titleText, RES.upgrade_weapon_header, weapon.getName(), weapon.getStageCount());
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		int playerLevel = GameData.getInstance().getLevel();
		int requiredLevel = weapon.getRequiredPower();

		// Level gate: with player level 5 and required level 7, the locked note reading rank 7 is
		// shown and the button stays disabled.
		if (requiredLevel <= playerLevel)
		{
			// The upgrade time is stored in seconds and converted to milliseconds for the duration
			// formatter.
			long timeUp = TimeUtils.secondsToMillis(weapon.getCurrentUpgradeTime());
			TextUtils.setTextFormatted(timeText, RES.upgrade_weapon_time, TimeUtils.formatDuration(timeUp));
			timeText.setX(centerX - timeText.getWidth() * 0.5f);

			upgradeButton.setEnabled(true);

			noteBackground.setVisible(false);
			coinIcon.setVisible(true);
			coinIcon.setIcon("i_coin2");

			// Setup upgrade price
			showUpgradeCost(weapon.getStageCount());
		}
		else
		{
			upgradeButton.setEnabled(false);

			noteBackground.setVisible(true);
			coinIcon.setVisible(false);

			TextUtils.setTextFormatted(rankText, RES.upgrade_bike_limited_rank, requiredLevel);

			// The note and rank texts are centered as a pair with a 12-unit scaled gap: a 600
			// background, a 100 note, a 12 gap and a 200 rank text give xDeca = 144 and put the
			// rank text at 256.
			float xDeca = (noteBackground.getWidth() - (noteText.getWidth() + RGame.SCALE_FACTOR * 12 + rankText.getWidth())) * 0.5f;
			noteText.setX(xDeca);
			rankText.setX(xDeca + noteText.getWidth() + RGame.SCALE_FACTOR * 12);
		}

		return this;
	}

	private void showUpgradeCost(int stageCount)
	{
		// The label color comes from comparing the cost with the balance, and the label is
		// centered just above the upgrade button.
		coinIcon.setValueAndColor(stageCount, IconLabelHud.pickColor(stageCount, GameData.getInstance().getMaxCount()));
		coinIcon.setPosition(upgradeButton.getX() + (upgradeButton.getWidth() - coinIcon.getWidth()) * 0.5f, upgradeButton.getY() - coinIcon.getHeight());
	}

	/**
	 * Tries to upgrade the weapon; asks for the missing coins first when the balance is too low.
	 */
	private void tryUpgrade()
	{
		// Returns without touching the button, so its enabled state stays as showWeapon left it.
		if (weapon == null || (upgradeTimer != null && upgradeTimer.getRemainingMillis() > 0))
		{
			// Nothing to upgrade or already upgrading
			return;
		}

		// Disable the button
		upgradeButton.setEnabled(false);

		int cost = weapon.getStageCount();
		// Example: a cost of 50 with a balance of 30 leaves 20 missing.
		int missing = cost - GameData.getInstance().getMaxCount();

		if (missing > 0)
		{
			InsufficientFundsPopup cb = SceneManager.getSceneByClass(InsufficientFundsPopup.class);
			// The callback reruns the whole check against the new balance, so a player who is
			// still short sees the popup again.
			cb.showNotEnough(missing, 0, new Callback<Integer>()
			{
				@Override
				public void onCallback(Integer pReturnValue)
				{
					tryUpgrade();
				}
			}).showChildSceneWithCallback(this, false, null);
		}
		else
		{
			// A negative amount deducts the cost; the panel is refreshed before scheduling, and
			// back then closes the popup.
			GameData.getInstance().addCoins(-cost);
			upgradeButton.setSoundId(53);

			showWeapon(weapon, false);

			weapon.scheduleUpgrade();

			back();
		}
	}

	@Override
	public void onPressed(PressableSprite btn)
	{
		if (btn == dismissButton)
		{
			back();
		}
		else if (btn == upgradeButton)
		{
			tryUpgrade();
		}
	}

	@Override
	protected void initContent()
	{
		panel = createPopupBackground();

		dismissButton = EntityHelper.createImageButtonShort("b_close", "b_close_hold", panel, this, this);
		dismissButton.setPosition(panel.getWidth() / 2f - dismissButton.getWidth() / 2f, panel.getHeight() - RGame.SCALE_FACTOR * 30 - dismissButton.getHeight() * 0.5f);

		// Extra capacity for the weapon name and stage count formatted into the header.
		int titleLength = RES.upgrade_weapon_header.length() + 50;
		titleText = EntityHelper.createTextColored("", titleLength, FontManager.getFont("font80.fnt"), panel, 0);
		titleText.setY(RGame.SCALE_FACTOR * 12);

		weaponPanel = new BikeInfoDisplay();
		CharacterCard2 weaponCard = weaponPanel.getFrame();
		panel.attachChild(weaponCard);

		IEntity container = weaponPanel.getRoot();
		panel.attachChild(container);

		weaponCard.setPosition(RGame.SCALE_FACTOR * 60, 75 * RGame.SCALE_FACTOR);
		centerX = weaponCard.getX() + weaponCard.getWidth() * 0.5f;

		container.setPosition(weaponCard.getX() + weaponCard.getWidth() + RGame.SCALE_FACTOR * 99, weaponCard.getY() + 21 * RGame.SCALE_FACTOR);

		{
			SizedFont font50 = FontManager.getFont("font50.fnt");

			final int length = RES.upgrade_weapon_time.length();
			// Room for the formatted duration added to the template length.
			timeText = EntityHelper.createTextColored(RES.upgrade_weapon_time, length + 15, FontManager.getFont("font60.fnt"), panel, 0);
			timeText.setPosition(centerX - timeText.getWidth() * 0.5f, weaponCard.getY() + weaponCard.getHeight() + RGame.SCALE_FACTOR * 18);

			upgradeButton = setConfirmButton(EntityHelper.createImageButtonShort("b_upgrade", "b_upgrade_hold", panel, this, this));
			upgradeButton.setPosition(panel.getWidth() - upgradeButton.getWidth() - RGame.SCALE_FACTOR * 49, panel.getHeight() - 72 * RGame.SCALE_FACTOR
					- upgradeButton.getHeight());

			coinIcon = IconLabelHud.createFromIcon("i_coin2.png", font50, 0, RGame.SCALE_FACTOR * 3, panel);

			noteBackground = EntityHelper.createSpriteOn("bg_note", panel);
			noteBackground.setWidth(panel.getWidth());
			noteBackground.setY(RGame.SCALE_FACTOR * 251);

			rankText = EntityHelper.createTextColored(RES.upgrade_weapon_limited_rank, RES.upgrade_weapon_limited_rank.length() + 10,
					font50, noteBackground, 0);
			rankText.setY(RGame.SCALE_FACTOR * 17);

			noteText = EntityHelper.createTextAutoSizeColored(RES.note, FontManager.getFont("font70.fnt"), noteBackground, 0);
			noteText.setY(RGame.SCALE_FACTOR * 9);
		}
	}

	public WeaponUpgradeScene setWeapon(Bike weapon)
	{
		return showWeapon(weapon, false);
	}

	@Override
	public void clearChildScene()
	{
		if (weapon != null)
		{
			showWeapon(weapon, false);
		}

		super.clearChildScene();
	}

	@Override
	public FocusManager getFocusManager()
	{
		FocusManager fm = super.getFocusManager();

		// The first group of the first focus section accepts input from any controller source
		// type.
		fm.getSection(0).getGroup(0).setSourceType(ControllerMapping.MODE_ANY);

		return fm;
	}
}
