/*
 * Shows a floating label made of an avatar sprite and a truncated name that follows a zombie.
 * setData fills the name and avatar from a leaderboard entry, and setTarget binds the zombie. Each
 * frame, onManagedUpdate moves the tag above the target whenever the target has moved, and hands
 * the tag back to the label pool once the target is dead or hidden.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.pool.LabelPool;
import com.zensarel.game.zombieage3.utils.LeaderboardEntry;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;

public class ActorNameTag extends Entity {
	private Zombie target;
	private RegionSprite avatar;
	private Text nameText;

	private float lastX;
	private float lastY;

	private ActorNameTag() {
		avatar = EntityHelper.createPlainSpriteOn("i_avatar_default.png", this);
		// The avatar's bottom centre sits on the tag's origin, so the tag's position marks the
		// point below the picture.
		avatar.setPosition(-avatar.getWidth() * 0.5f, -avatar.getHeight());

		nameText = EntityHelper.createTextOn("", 20, FontManager.getFont("sfont50.fnt"), this);
	}

	public static ActorNameTag create() {
		return new ActorNameTag();
	}

	private void release() {
		LabelPool.getInstance().recycle(this);
	}

	public ActorNameTag setData(LeaderboardEntry pData) {
		if (pData != null) {
			TextUtils.setTextTruncated(nameText, pData.getName());
			nameText.setX(-nameText.getWidth() * 0.5f);
			// The name is centred horizontally and placed 5 scaled units above the avatar's top.
			nameText.setY(avatar.getY() - nameText.getHeight() - (5 * RGame.SCALE_FACTOR));

			ITextureRegion region = EntityHelper.loadRegion(pData.getAvatarRegion());
			// An avatar region that fails to load keeps the previous picture, which matters for a
			// recycled tag.
			if (region != null) {
				avatar.setTextureRegion(region);
			}
		}

		return this;
	}

	public ActorNameTag setTarget(Zombie pActor) {
		target = pActor;

		return this;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		if (target != null) {
			if (target.isDead() || !target.isVisible()) {
				// The tag is recycled here, but the target reference is left as it is.
				release();
			} else {
				float targetX = target.getX();
				float targetY = target.getY();

				// lastX and lastY start at 0, so a target that first appears exactly at (0,0) is
				// not positioned until it moves. The z index is copied so that the tag layers with
				// its zombie.
				if (lastX != targetX || lastY != targetY) {
					lastX = targetX;
					lastY = targetY;
					setPosition(targetX, targetY - target.getHeight());
					setZIndex(target.getZIndex());
				}
			}
		}
	}
}
