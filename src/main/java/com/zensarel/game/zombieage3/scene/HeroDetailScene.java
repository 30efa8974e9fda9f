/*
 * Shows a popup with a hero's card and stats, plus train and close buttons. setHero stores the
 * hero and fills the view through showHero. clearChildScene runs showHero again with the stored
 * hero, so the view is refreshed whenever a child scene is cleared. showHero always leaves the
 * train button disabled, and back does nothing while the dismiss button is disabled.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.CharacterInfoDisplay;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.IEntity;

public class HeroDetailScene extends PopupScene {

	private CharacterInfoDisplay cardPanel;
	private Gun hero;
	private StateButton trainButton;

	public HeroDetailScene() {
		super(SceneIds.SCENE_ID_79);
	}

	/**
	 * isHeroChanged clears the info rows first. Both callers here pass false.
	 */
	private HeroDetailScene showHero(Gun hero, boolean isHeroChanged) {
		this.hero = hero;
		if (isHeroChanged) {
			cardPanel.resetRows();
		}
		// The frame always shows the currently selected hero, while setInfo below fills the rows
		// from the hero that was passed in.
		cardPanel.getFrame().setCharacter(Gun.findGunById(GameData.getInstance().getSelectedHeroId()));
		cardPanel.setInfo(hero, false);
		// The selected marker is turned on only when the shown hero is the selected one.
		if (hero.getId() == GameData.getInstance().getSelectedHeroId()) {
			cardPanel.getFrame().setSelected(true, null);
		} else {
			cardPanel.getFrame().setSelected(false, null);
		}

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);
		trainButton.setEnabled(false);
		return this;
	}

	@Override
	public void onPressed(PressableSprite button) {
		if (button == dismissButton) {
			back();
		}
	}

	@Override
	protected void initContent() {
		// panel is assigned inline here, and every later line in initContent relies on it.
		dismissButton = EntityHelper.createImageButtonShort("b_close", "b_close_hold", panel = createPopupBackground(), this, this);
		dismissButton.setPosition(panel.getWidth() / 2 - dismissButton.getWidth() / 2, panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		titleText = EntityHelper.createTextAutoSizeColored(RES.reset_level_title, FontManager.getFont("font80.fnt"), panel, 0);
		titleText.setY(12 * RGame.SCALE_FACTOR);

		cardPanel = new CharacterInfoDisplay();
		IEntity cardInforPnl = cardPanel.getRoot();
		panel.attachChild(cardInforPnl);

		CharacterCard2 card = cardPanel.getFrame();
		panel.attachChild(card);
		card.setPosition(60 * RGame.SCALE_FACTOR, 75 * RGame.SCALE_FACTOR);

		// The info panel starts 99 scaled units right of the card's edge and 12 units below its
		// top.
		cardInforPnl.setPosition(card.getX() + card.getWidth() + 99 * RGame.SCALE_FACTOR, card.getY() + 12f * RGame.SCALE_FACTOR);

		// train button
		trainButton = setConfirmButton(EntityHelper.createImageButtonShort("b_train", "b_train_hold", panel, this, this));
		trainButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - trainButton.getHeight() * 0.5f);

		// Once the train button exists, dismiss is moved left of centre to pair with it.
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
	}

	public HeroDetailScene setHero(Gun hero) {
		return showHero(hero, false);
	}

	@Override
	public void back() {

		// A disabled dismiss button also blocks back.
		if (!dismissButton.isEnabled()) {
			return;
		}

		super.back();
	}

	@Override
	public void clearChildScene() {
		// hero stays null until setHero is first called, so the refresh is skipped before then.
		if (hero != null) {
			showHero(hero, false);
		}
		super.clearChildScene();
	}

}
