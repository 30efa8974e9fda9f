/*
 * Popup that offers a choice between continuing with the current game and restoring a saved one,
 * and shows the saved captain's rank, name and three counts. showRewards fills the reward row and
 * stores the restore callback. Either button opens a confirmation scene as a child of this one.
 * Continuing pushes data to the cloud and clears the engine's child scene, while restoring passes
 * the stored callback to the confirmation. Both buttons start hidden and disabled: onPause shows
 * and enables them, and onResume hides and disables them. Presses are ignored while the dismiss
 * button has entity modifiers running.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.utils.CloudSaveManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class ContinueOrRestoreScene extends PopupScene
{

	/**
	 * Scaled gap used both to offset the rank icon and to widen the row that holds it.
	 */
	private static final int PADDING = 4;

	private RegionSprite coinIcon;
	private Sprite rankSprite, coinSprite, cashSprite;
	private Text coinText, cashText, tokenText, captainText;

	private PressableSprite restoreButton;
	private Callback<BaseScene> restoreCallback;

	public ContinueOrRestoreScene()
	{
		super(65);
	}

	@Override
	public void onPressed(PressableSprite button)
	{
		// While dismissButton is still being animated by modifiers, taps on either button are
		// dropped.
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		if (button == dismissButton)
		{
			ConfirmScene confirmScene = SceneManager.getSceneByClass(ConfirmScene.class);
			confirmScene.showConfirm(RES.title_continue, RES.title_continue_warning, new Callback<BaseScene>()
			{

				@Override
				public void onCallback(BaseScene result)
				{
					// The argument of true and the clearing of the engine's current child scene
					// happen only after the player confirms.
					CloudSaveManager.getInstance().pushDataToCloud(true);
					org.andengine.entity.scene.Scene scene = RGame.getContext().getEngine().getScene();
					if (scene != null)
					{
						scene.clearChildScene();
					}
				}
			});
			confirmScene.showChildScene(this);
		}
		else if (button == restoreButton)
		{
			ConfirmScene confirmScene2 = SceneManager.getSceneByClass(ConfirmScene.class);
			// restoreCallback is whatever the last showRewards call supplied and may be null if
			// showRewards was never called.
			confirmScene2.showConfirm(RES.title_restore, RES.title_restore_warning, restoreCallback);
			confirmScene2.showChildScene(this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);

		restoreButton.setVisible(true);
		restoreButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		restoreButton.setVisible(false);
		restoreButton.setEnabled(false);
	}

	@Override
	protected void initContent()
	{
		panel = createPopupBackground();

		SizedFont font50 = FontManager.getFont("font50.fnt");
		SizedFont font60 = FontManager.getFont("font60.fnt");

		titleText = EntityHelper.createTextAutoSizeColored(RES.restore_saved_game_header, FontManager.getFont("font80.fnt"), panel, 0);
		titleText.setY(12 * RGame.SCALE_FACTOR);
		EntityHelper.alignCenterX(panel.getWidth() / 2, titleText);

		String capLabel = RES.restore_saved_game_captain;
		// Capacity is the raw label length plus 20 characters, leaving room for the rank and name
		// that are formatted into it later.
		captainText = EntityHelper.createTextFull(capLabel, capLabel.length() + 20, font50, panel, 0, new TextOptions(HorizontalAlign.CENTER));
		captainText.setY(80 * RGame.SCALE_FACTOR);

		rankSprite = EntityHelper.createSpriteOn("rank_00", panel);
		coinIcon = EntityHelper.createPlainSpriteOn("coin0.png", rankSprite);
		coinSprite = EntityHelper.createSpriteOn("i_coin1.png", panel);
		cashSprite = EntityHelper.createSpriteOn("i_cash1.png", panel);

		coinText = EntityHelper.createTextColored("", 20, font60, panel, 0);
		cashText = EntityHelper.createTextColored("", 20, font60, panel, 0);
		tokenText = EntityHelper.createTextColored("", 20, font60, panel, 0);

		// Places the coin icon 4 scaled units up and left of the rank sprite, so it overhangs that
		// sprite's corner.
		coinIcon.setPosition(-PADDING * RGame.SCALE_FACTOR, -PADDING * RGame.SCALE_FACTOR);

		TextOptions options = new TextOptions(HorizontalAlign.CENTER);
		Text warningText = EntityHelper.createTextAutoSizeFull(RES.restore_saved_game_warning, font50, panel, 0, options);
		warningText.setY(220 * RGame.SCALE_FACTOR);

		EntityHelper.alignCenterX(panel.getWidth() / 2, captainText, warningText);

		dismissButton = EntityHelper.createImageButtonShort("b_continue.png", "b_continue_hold.png", panel, this, this);
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		restoreButton = setConfirmButton(EntityHelper.createImageButtonShort("b_restore.png", "b_restore_hold.png", panel, this, this));
		restoreButton.setVisible(false);
		restoreButton.setEnabled(false);

		// The two buttons sit side by side with a 12-unit scaled gap centred on the panel, each
		// vertically centred 30 units above the bottom.
		restoreButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - restoreButton.getHeight() / 2);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight()
				- 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() / 2);
	}

	public ContinueOrRestoreScene showRewards(int captainRank, String captainName, int coinCount, int cashCount, Callback<BaseScene> callback)
	{
		// Clearing any open confirmation also re-enables dismissButton through the override below.
		clearChildScene();
		refreshRewardRow(captainRank, captainName, coinCount, cashCount);

		restoreCallback = callback;

		return this;
	}

	/**
	 * Lays out a centred row in this order: rank sprite, coinText, coin sprite, cashText, cash
	 * sprite, tokenText. coinText gets the captain rank, cashText gets coinCount and tokenText
	 * gets cashCount.
	 */
	private void refreshRewardRow(int captainRank, String captainName, int coinCount, int cashCount)
	{
		TextUtils.setTextFormatted(captainText, RES.restore_saved_game_captain, captainRank, captainName);
		EntityHelper.alignCenterX(panel.getWidth() / 2, captainText);

		// Pads single-digit ranks to two digits: rank 7 gives "rank_07.png" and rank 12 gives
		// "rank_12.png". The texture goes onto coinIcon.
		String rankTexture = "rank_" + (captainRank < 10 ? "0" : "") + captainRank + ".png";
		coinIcon.setTextureRegion(TextureCache.getRegion(rankTexture));

		TextUtils.setTextTruncated(coinText, TimeUtils.formatWithCommas(captainRank));
		TextUtils.setTextTruncated(cashText, TimeUtils.formatWithCommas(coinCount));
		TextUtils.setTextTruncated(tokenText, TimeUtils.formatWithCommas(cashCount));

		float coinSpacing = 20 * RGame.SCALE_FACTOR;
		float coinIconSpacing = 7 * RGame.SCALE_FACTOR;
		// Total width of the row is the three sprites, the three texts, two gaps between groups
		// and three icon-to-text gaps. Halving what is left of the panel width centres it.
		float rowWidth = rankSprite.getWidth() + PADDING * RGame.SCALE_FACTOR + coinSprite.getWidth() + cashSprite.getWidth() + 2 * coinSpacing + coinText
				.getWidth() + cashText.getWidth() + tokenText.getWidth() + 3 * coinIconSpacing;
		float startX = (panel.getWidth() - rowWidth) / 2;

		float baseX = startX + 3 * RGame.SCALE_FACTOR;
		// The rank sprite is pulled back by PADDING, which matches the PADDING included in
		// rowWidth.
		rankSprite.setX(baseX - PADDING * RGame.SCALE_FACTOR);

		baseX += rankSprite.getWidth() + coinIconSpacing;
		coinText.setX(baseX);

		baseX += coinText.getWidth() + coinSpacing;
		coinSprite.setX(baseX);

		baseX += coinSprite.getWidth() + coinIconSpacing;
		cashText.setX(baseX);

		baseX += cashText.getWidth() + coinSpacing;
		cashSprite.setX(baseX);

		baseX += cashSprite.getWidth() + coinIconSpacing;
		tokenText.setX(baseX);

		float rowY = 174 * RGame.SCALE_FACTOR;

		// Works out to rowY minus half the height plus half the padding, so the rank sprite sits
		// slightly below centre to offset its overhanging coin icon.
		rankSprite.setY(rowY - (rankSprite.getHeight() + PADDING * RGame.SCALE_FACTOR) * 0.5f + PADDING * RGame.SCALE_FACTOR);
		coinSprite.setY(rowY - coinSprite.getHeight() * 0.5f);
		cashSprite.setY(rowY - cashSprite.getHeight() * 0.5f);

		rowY = 174 * RGame.SCALE_FACTOR;

		// All three texts are centred vertically on the same scaled line at 174.
		coinText.setY(rowY - coinText.getHeight() * 0.5f);
		cashText.setY(rowY - cashText.getHeight() * 0.5f);
		tokenText.setY(rowY - tokenText.getHeight() * 0.5f);
	}

	@Override
	public void back()
	{
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		if (dismissButton.isEnabled())
		{
			// Disabling first means repeated back presses cannot open the confirmation again until
			// clearChildScene re-enables the button.
			dismissButton.setEnabled(false);
			onPressed(dismissButton);
		}
	}

	@Override
	public void clearChildScene()
	{
		super.clearChildScene();
		// Re-enables dismissButton whenever a child scene such as the confirmation closes, and
		// also when showRewards runs.
		dismissButton.setEnabled(true);
	}
}
