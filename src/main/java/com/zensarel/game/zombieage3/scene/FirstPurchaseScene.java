/*
 * Shows the first-purchase popup: two numbered lines of text, a cash icon placed against the text,
 * a reward carousel, and either a single okay button or a close button beside a bank button.
 * notifyShow picks the mode from whether the player's progress saver has a coin bonus, loads the
 * reward bundle into the carousel and moves controller focus to the matching button. setBankMode
 * is what switches textures and button positions between the two layouts and records the choice in
 * bankShown. onPressed routes the bank button to the card record scene, and back() only closes
 * while the dismiss button is enabled.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.FontUtils;
import org.andengine.util.call.Callback;

public class FirstPurchaseScene extends PopupScene
{
	private RewardCarousel infoPanel;
	/**
	 * Set only by setBankMode; onPause, onResume and the focus choice in notifyShow read it to
	 * decide whether the confirm button takes part.
	 */
	private boolean bankShown;

	public FirstPurchaseScene()
	{
		super(31, false, 576 * RGame.SCALE_FACTOR, RES.firstpurchase_header, RES.firstpurchase_header.length());
	}

	@Override
	public void onPressed(PressableSprite button)
	{
		// Presses are ignored while any entity modifier is still attached to the dismiss button.
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		if (button == dismissButton)
		{
			back();
		}
		else if (button == confirmButton)
		{
			back();
			// getCurrentScene is read after back(), and its id is handed to the card record scene
			// as the result code.
			CardRecordScene scene = SceneManager.getSceneByClass(CardRecordScene.class);
			scene.setResultCode(SceneManager.getCurrentScene().getSceneId());
			SceneManager.showSceneWithCallback(scene, false, null);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);

		// The confirm button is only restored in bank mode; outside bank mode it stays hidden.
		if (bankShown)
		{
			confirmButton.setVisible(true);
			confirmButton.setEnabled(true);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		if (bankShown)
		{
			confirmButton.setVisible(false);
			confirmButton.setEnabled(false);
		}
	}

	@Override
	protected void initContent()
	{
		SizedFont font50 = FontManager.getFont("font50.fnt");
		String textContent2 = TextUtils.format("1.%s", RES.firstpurchase_content2);

		RGame game = RGame.getContext();
		float x = 0;

		Text textContent20 = EntityHelper.createTextAutoSizeColored(textContent2, font50, contentGroup, 0);
		textContent20.setY(60 * RGame.SCALE_FACTOR);

		String textContent = TextUtils.format("2.%s", RES.firstpurchase_content);

		Text textContent3 = EntityHelper.createTextAutoSizeColored(textContent, font50, contentGroup, 0);
		textContent3.setY(90 * RGame.SCALE_FACTOR);

		// The cash icon is attached to the second text line, so its coordinates below are relative
		// to that text.
		Sprite sprite = EntityHelper.createSpriteOn("i_cash2", textContent3);

		sprite.setPosition(320 * RGame.SCALE_FACTOR, -1.5f * RGame.SCALE_FACTOR);

		// The icon is moved next to "100" only when that substring is found after the first
		// character; otherwise it stays at the fixed offset of 320 scaled units.
		int index = textContent.indexOf("100");
		if (index > 0)
		{
			x = FontUtils.measureText(textContent3.getFont(), textContent.subSequence(0, index));
			// The icon's right edge lands 4 scaled units past where "100" begins; with a 200-unit
			// prefix and a 30-unit icon at scale 1, x is 174 and the right edge is 204.
			x = x - sprite.getWidthScaled() + (4 * RGame.SCALE_FACTOR);

			// Japanese and Chinese text get extra horizontal shift and the icon is raised to -5
			// scaled units.
			if (game.getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.JP.getIndex())
			{
				x += 7.5f * RGame.SCALE_FACTOR;
				sprite.setY(-5.0f * RGame.SCALE_FACTOR);
			}
			else if (game.getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.CN.getIndex())
			{
				x += 5.0f * RGame.SCALE_FACTOR;
				sprite.setY(-5.0f * RGame.SCALE_FACTOR);
			}

			sprite.setX(x);
		}

		// Both lines are centred together on the panel's horizontal middle.
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, textContent20, textContent3);

		infoPanel = new RewardCarousel(this);
		float infoX = 0;
		float infoY = 0;

		contentGroup.attachChild(infoPanel);

		infoY = 129 * RGame.SCALE_FACTOR;
		// The carousel is centred horizontally and starts 129 scaled units from the top of the
		// content group.
		infoX = (panel.getWidth() - infoPanel.getWidth()) * 0.5f;
		infoPanel.setPosition(infoX, infoY);

		dismissButton = EntityHelper.createImageButtonShort("b_close.png", "b_close_hold.png", contentGroup, this, this);
		confirmButton = EntityHelper.createImageButtonShort("b_more.png", "b_more_hold.png", contentGroup, this, this);

		confirmButton.setPosition((panel.getWidth() / 2.0f) + (6 * RGame.SCALE_FACTOR), panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (confirmButton.getHeight() * 0.5f));
		dismissButton.setPosition((panel.getWidth() / 2.0f) - (6 * RGame.SCALE_FACTOR) - dismissButton.getWidth(),
				panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (dismissButton.getHeight() * 0.5f));

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		confirmButton.setVisible(false);
		confirmButton.setEnabled(false);

		// The scene starts in non-bank mode; notifyShow applies the real mode each time the popup
		// is shown.
		setBankMode(false);
	}

	/**
	 * Returns this so the call can be chained.
	 */
	private FirstPurchaseScene setBankMode(boolean bankMode)
	{
		confirmButton.setVisible(bankMode);
		confirmButton.setEnabled(!bankMode);
		bankShown = bankMode;

		if (bankMode)
		{
			// Bank mode uses the two-button layout: confirm right of centre and dismiss left of
			// it, both 30 scaled units above the panel bottom, with close and bank textures.
			confirmButton.setPosition((panel.getWidth() / 2.0f) + (6 * RGame.SCALE_FACTOR), panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (confirmButton.getHeight() * 0.5f));
			dismissButton.setPosition((panel.getWidth() / 2.0f) - (6 * RGame.SCALE_FACTOR) - dismissButton.getWidth(),
					panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (dismissButton.getHeight() * 0.5f));

			dismissButton.setTextures(EntityHelper.loadRegion("b_close.png"), EntityHelper.loadRegion("b_close_hold.png"));
			confirmButton.setTextures(EntityHelper.loadRegion("b_bank.png"), EntityHelper.loadRegion("b_bank_hold.png"));
		}
		else
		{
			// Without bank mode only dismiss is laid out, centred on the panel and given the okay
			// textures.
			dismissButton.setPosition((panel.getWidth() / 2.0f) - dismissButton.getWidth() / 2.0f,
					panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (dismissButton.getHeight() * 0.5f));

			dismissButton.setTextures(EntityHelper.loadRegion("b_okay.png"), EntityHelper.loadRegion("b_okay_hold.png"));
		}

		return this;
	}

	@Override
	public void notifyShow(boolean hideOthers, Callback<Void> cb)
	{
		super.notifyShow(hideOthers, cb);

		// A coin bonus selects the single-button layout; without one the bank button is offered.
		if (GameData.getInstance().getPlayerProfile().getProgressSaver().hasCoinBonus())
		{
			setBankMode(false);
		}
		else
		{
			setBankMode(true);
		}

		infoPanel.setQuest(GameData.getInstance().getRewardBundle());
		// Focus is set after the mode is chosen, so it goes to the bank button in bank mode and to
		// dismiss otherwise.
		ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(bankShown ? confirmButton : dismissButton);
	}

	@Override
	public void back()
	{
		if (!dismissButton.isEnabled())
		{
			return;
		}

		super.back();
	}
}
