/*
 * Draws an ammo readout made of three parts: a background sprite whose texture switches between
 * loaded, ready and empty art, a weapon icon kept in its top corner, and a right-aligned count
 * near the opposite edge. updateGunAmmo drives it from a Gun and rebinds the icon when the gun id
 * changes. updateAmmo takes a raw count instead, and falls back to the bound gun when the count is
 * negative. Each icon swap is followed by a reposition, because the new region may have a
 * different width.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class AmmoCounter extends RegionSprite {

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ODOMETER = 1;

	private ITextureRegion loadedRegion;
	private ITextureRegion emptyRegion;
	private ITextureRegion readyRegion;

	private RegionSprite icon;
	private Text ammoText;

	/**
	 * Id of the gun last passed to setGun; updateGunAmmo compares against it so the icon is
	 * rebound only when the gun changes.
	 */
	private int lastGunId;

	private Gun gun;

	public AmmoCounter(ITextureRegion iconRegion, ITextureRegion loadedRegion,
			ITextureRegion readyRegion, ITextureRegion emptyRegion,
			VertexBufferObjectManager vbo) {

		super(0, 0, loadedRegion, vbo);

		this.loadedRegion = loadedRegion;
		this.readyRegion = readyRegion;
		this.emptyRegion = emptyRegion;

		icon = new RegionSprite(iconRegion, vbo);
		attachChild(icon);

		// Right-aligns the icon with a 4.5 × SCALE_FACTOR inset, e.g. a 200-wide counter with a
		// 40-wide icon at scale 1 puts it at x 155.5, y 4.5.
		icon.setPosition(getWidth() - icon.getWidth() - 4.5f * RGame.SCALE_FACTOR,
				4.5f * RGame.SCALE_FACTOR);

		ammoText = EntityHelper.createTextAutoSizeFull("01234",
				FontManager.getFont("sfont60.fnt"),
				this, null, new TextOptions(HorizontalAlign.RIGHT));
	}
	
	public Text getAmmoText() {
		return ammoText;
	}

	/**
	 * Ammo above zero shows the ready art; zero, negative ammo or no bound gun shows the empty
	 * art.
	 */
	public void updateRegion() {
		if (gun != null) {
			if (gun.getAmmo() > 0) {
				setTextureRegion(readyRegion);
			} else {
				setTextureRegion(emptyRegion);
			}
		} else {
			setTextureRegion(emptyRegion);
		}
	}

	/**
	 * Tests a point in local coordinates against the scaled size; a point exactly on an edge
	 * counts as inside.
	 */
	protected boolean isOutOfBounds(float x, float y) {
		return x < 0 || x > getWidthScaled() || y < 0 || y > getHeightScaled();
	}

	public void showEmptyRegion() {
		setTextureRegion(emptyRegion);
	}

	/**
	 * Same test as updateRegion, but a gun with ammo gets the loaded art instead of the ready art.
	 */
	public void showLoadedRegion() {
		if (this.gun != null) {
			if (this.gun.getAmmo() > 0) {
				setTextureRegion(loadedRegion);
			} else {
				setTextureRegion(emptyRegion);
			}
		} else {
			setTextureRegion(emptyRegion);
		}
	}

	/**
	 * Requires a non-null gun, since its id and short name are read at once; the icon region is
	 * looked up by that short name.
	 */
	public void setGun(Gun gun) {
		this.gun = gun;
		this.lastGunId = gun.getId();
		this.icon.setTextureRegion(TextureCache.getRegion(this.gun
				.getShortName()));

		this.icon.setPosition(getWidth() - icon.getWidth() - 4.5f * RGame.SCALE_FACTOR,
				4.5f * RGame.SCALE_FACTOR);
	}

	/**
	 * The text is set first so that its new width, which depends on the digit count, feeds the
	 * position. The x inset is always 12 × SCALE_FACTOR from the right; only the y inset varies by
	 * language, e.g. height 100, text height 30, Russian at scale 1 gives y 56.
	 */
	public void setAmmoText(int ammo) {
		TextUtils.setTextTruncated(ammoText, String.valueOf(ammo));

		int languageId = RGame.getContext().getGameRef().getLanguage().getIndex();
		if (languageId == Language.TH.getIndex()) {
			// Set ammo text position for Thai language
			ammoText.setPosition(
					getWidth() - ammoText.getWidth() - 12f * RGame.SCALE_FACTOR,
					getHeight() - ammoText.getHeight() - 9f * RGame.SCALE_FACTOR);
		} else if (languageId == Language.VI.getIndex()) {
			// Set ammo text position for vietnam language
			ammoText.setPosition(
					getWidth() - ammoText.getWidth() - 12f * RGame.SCALE_FACTOR,
					getHeight() - ammoText.getHeight() - 10.5f * RGame.SCALE_FACTOR);
		} else if (languageId == Language.RU.getIndex()) {
			// Set ammo text position for russian language
			ammoText.setPosition(
					getWidth() - ammoText.getWidth() - 12f * RGame.SCALE_FACTOR,
					getHeight() - ammoText.getHeight() - 14f * RGame.SCALE_FACTOR);
		} else {
			// Set ammo text position for other language
			ammoText.setPosition(
					getWidth() - ammoText.getWidth() - 12f * RGame.SCALE_FACTOR,
					getHeight() - ammoText.getHeight() - 10.5f * RGame.SCALE_FACTOR);
		}
	}

	public void updateGunAmmo(Gun gun) {
		setAmmoText(gun.getAmmo());

		// Rebinding here only changes the icon, because the count was already written above.
		if (lastGunId != gun.getId()) {
			setGun(gun);
		}

		if (gun.getAmmo() <= 0) {
			showEmptyRegion();
		} else {
			// Only the empty art is replaced, so a counter already showing the ready art keeps it
			// while ammo stays above zero.
			if (getTextureRegion() == emptyRegion) {
				setTextureRegion(loadedRegion);
			}

			gun.getAmmo();
			gun.getRawFireRate();
		}
	}

	/**
	 * Any mode other than MODE_ODOMETER restores the gun icon through setGun; if no gun was ever
	 * bound, the icon is left unchanged.
	 */
	public void setIconMode(int mode) {
		if (mode == MODE_ODOMETER) {
			this.icon.setTextureRegion(TextureCache
					.getRegion("icon_odometre3.png"));

			this.icon.setPosition(
					getWidth() - icon.getWidth() - 4.5f * RGame.SCALE_FACTOR,
					4.5f * RGame.SCALE_FACTOR);
		} else {
			if (this.gun != null) {
				setGun(this.gun);
			}
		}
	}
	
	public void setWeaponIcon() {
		this.icon.setTextureRegion(TextureCache.getRegion("icon_w0.png"));

		this.icon.setPosition(getWidth() - icon.getWidth() - 4.5f * RGame.SCALE_FACTOR,
				4.5f * RGame.SCALE_FACTOR);
	}

	/**
	 * A count of zero or more is shown with the generic weapon icon. A negative count switches
	 * back to the bound gun's icon and the gun's own ammo, so a gun must have been set first.
	 */
	public void updateAmmo(int ammo) {
		if (ammo >= 0) {
			setAmmoText(ammo);
			setWeaponIcon();
			
			if (ammo <= 0) {
				showEmptyRegion();
			} else {
				if (getTextureRegion() == emptyRegion) {
					setTextureRegion(loadedRegion);
				}
			}
		} else {
			this.icon.setTextureRegion(TextureCache.getRegion(this.gun.getShortName()));

			this.icon.setPosition(getWidth() - icon.getWidth() - 4.5f * RGame.SCALE_FACTOR,
					4.5f * RGame.SCALE_FACTOR);
			
			updateGunAmmo(this.gun);
		}
	}
}
