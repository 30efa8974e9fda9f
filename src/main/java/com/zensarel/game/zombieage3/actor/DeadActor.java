/*
 * Inert character that holds a death pose: its movement, scaling, alpha and release callbacks do
 * nothing, it never moves or blocks, it reports itself alive, and it returns null bounds and data.
 * initFromCharacter sets it up: it applies the character's data, builds the parts, sets part
 * visibility from the character's index lists, and initFromData then loops the dead1 body
 * animation. Damage only spawns a burst effect.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;

import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

public class DeadActor extends CharacterActor {

	public DeadActor(SortingSprite pSprite) {
		super(pSprite);
	}

	@Override
	public void setAlpha2(float t) {

	}

	@Override
	public void updateAction(float t) {

	}

	@Override
	public void deactivate() {

	}

	@Override
	public boolean requestMove(float rx, float ry) {
		return false;
	}

	@Override
	public void release() {

	}

	@Override
	public void setScale2(float t) {

	}

	@Override
	public boolean isAlive() {
		return true;
	}

	@Override
	public int applyDamage(int attackerId, int dmg, int critical, float angle,
			int attackKind) {
		// Burst height is 1.4 to 1.8 thirds of the sprite height, e.g. 140 to 180 for a height of
		// 300, and it is passed both as the upward offset and as a spawn argument.
		float y = this.getHeight() * MathUtils.random(1.4f, 1.8f) / 3f;

		// The burst is offset 20 to 60 scaled units to the left and placed five z-levels above the
		// actor; the method always returns 0.
		EffectManager.spawnBurst(this.mX + MathUtils.random(-60, -20)
				* RGame.SCALE_FACTOR, this.mY - y, y, this.mZIndex + 5,
				attackKind);
		return 0;
	}

	@Override
	public boolean isMoving() {
		return false;
	}

	@Override
	public boolean isBlocked() {
		return false;
	}

	@Override
	public float[] getBounds() {
		return null;
	}

	@Override
	public int getAnimationFrame(int action, int randomFactor) {
		return 0;
	}

	@Override
	public GunStats getData() {
		return null;
	}

	public void initFromCharacter(Gun character, SimpleSprite data) {
		setData(character);
		// With a null library, both lookups in CharacterActor.loadTextureRegion run without one.
		initFromData(data, null);

		String[] sounds = character.getSounds();
		for (int i = 0; i < sounds.length; i++) {
			String gunSound = sounds[i];
			// Records each sound name's sprite index in the character before the index lists below
			// are read.
			character.setAmmoCount(gunSound, indexOfSprite(gunSound), i);
		}

		int[] counts = character.getAmmoCounts();
		int ammoIndex;
		for (int j = 0; j < counts.length; j++) {
			ammoIndex = counts[j];
			if (ammoIndex != -1) {
				sprites.get(ammoIndex).active = false;
			}
		}

		// Ammo indices are hidden first and talent indices are shown after, so a part in both
		// lists ends up visible; -1 entries are skipped.
		counts = character.getTalentValues();
		for (int j = 0; j < counts.length; j++) {
			ammoIndex = counts[j];
			if (ammoIndex != -1) {
				sprites.get(ammoIndex).active = true;
			}
		}
	}

	@Override
	public void initFromData(SimpleSprite data,
			TexturePackTextureRegionLibrary pTexturePackTextureRegionLibrary) {
		super.initFromData(data, pTexturePackTextureRegionLibrary);

		TextureSprite sprite;
		for (int i = 0; i < sprites.size; i++) {
			sprite = (TextureSprite) sprites.get(i);
			if (sprite == null) {
				continue;
			}

			if (sprite.getName().contains("shadow")) {
				sprite.setZIndex(10);
			}
		}

		// The dead pose is set last, after the parts exist.
		getAnimation(BODY_KEY).playRepeat("dead1", 0);
	}
}
