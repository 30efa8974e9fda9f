/*
 * Builds a quest-popup tab. createScene sets viewHeight from the inherited listTop plus 4.5 scaled
 * px and takes backButton as anchorEntity, then calls the subclass's createContent, so both fields
 * are ready when that content is laid out. createTimeText gives subclasses an empty font40 text
 * attached to this scene, for them to position and fill with a countdown.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;

import org.andengine.entity.text.Text;

/**
 * Quest-popup tab with a countdown text on the tab strip's row and one content view below it;
 * subclasses build that content in createContent.
 */
public abstract class HeaderScene extends TabbedPopupScene {

	/** Height of the content view, the same as the list height of the other quest tabs. */
	protected float viewHeight;

	/** The back button; content on the bottom row lines up with it. */
	protected PressableSprite anchorEntity;

	public HeaderScene(int pID) {
		super(pID);
	}

	@Override
	protected void createScene() {
		viewHeight = listTop + 4.5f * RGame.SCALE_FACTOR;
		anchorEntity = backButton;

		createContent();
	}

	protected abstract void createContent();

	protected Text createTimeText() {
		return EntityHelper.createTextColored("", 50, FontManager.getFont("font40.fnt"), this, 0xFFFFFF);
	}
}
