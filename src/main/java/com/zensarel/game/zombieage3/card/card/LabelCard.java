/*
 * Shows a selectable card whose background image and bottom-right caption both come from
 * setLabels.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.ItemSelector;

import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;

public class LabelCard extends ItemSelector {

	private Text label;

	public LabelCard(ITextureRegion pBackgroundRegion, float width) {
		super(pBackgroundRegion);
		label = EntityHelper.createTextOn("", 23, FontManager.getFont("sfont60.fnt"), this);

		setWidth(width);
	}
	
	/**
	 * Expects at least two entries: a region name for the background, then the caption. The
	 * caption is set before it is positioned because its size changes with the text. It then sits
	 * 15 scaled units from the right and 7.5 above the background's bottom.
	 */
	public void setLabels(String[] labels){
		background.setTextureRegion(EntityHelper.loadRegion(labels[0]));
		TextUtils.setTextTruncated(label, labels[1]);
		label.setY(background.getHeight() - label.getHeight() - 7.5f * RGame.SCALE_FACTOR);
		label.setX(getWidth() - label.getWidth() - 15f * RGame.SCALE_FACTOR);
	}

	@Override
	public void bindQuest(Object data) {

	}
}
