/*
 * Builds a character figure from the gfx/game/mc.json sheet and dresses it for a character and,
 * optionally, a bike. setCharacterData (directly or through setupCharacter or setData) must come
 * first: it sets skinIndex and level, which loadRegion and findGlobalRegion pass to
 * CharacterActor.loadTextureRegion together with weaponLevel from setWeaponData. load styles the
 * fire parts and re-equips currentGun. refreshPartVisibility toggles parts from the character's
 * index lists and the bike's accessories, and equipGun hides or shows gun parts, reskins the gun
 * and plays an animation that then falls back to a looping idle.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.sprite.SpriteSheetData;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.gun.Gun;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

public class GunnerSprite extends FrameAnimationEntity {

	/**
	 * Character record; while it is null, refreshPartVisibility and equipGun do nothing.
	 */
	protected com.zensarel.game.zombieage3.data.Gun characterData;
	/**
	 * Bike id from setWeaponData, passed as the bike number in texture names; it stays 0 without a
	 * bike.
	 */
	private int weaponLevel;
	private int level;
	/**
	 * A non-null bike makes equipGun return early and lets refreshPartVisibility toggle the bike
	 * effect parts.
	 */
	private Bike weaponData;

	public GunnerSprite(SpritePool pool, IEntity pParent) {
		super(pool);
	}

	private void applyGunTextures(WeaponBag bag) {
		Gun gun;
		Array<Gun> allGuns = bag.getAllGuns();
		String[] levels;

		// For every inventory gun, stores the sprite index of each level name together with its
		// position j.
		for (int i = 0; i < allGuns.size; i++) {
			gun = allGuns.get(i);
			levels = gun.getLevelNames();
			for (int j = 0; j < levels.length; j++) {
				gun.setStat(
						MiscUtils.indexOfSpriteName(levels[j], this.sprites),
						j);
			}
		}
	}

	// prefers the "<name>_s<rank>" variant when a rank is given
	private ITextureRegion loadGunRegion(final String name, final int rank) {
		ITextureRegion region;
		// w12 with rank 2 tries w12_s2 and falls back to plain w12 when that is missing; a rank of
		// 0 or less goes straight to the plain name.
		if (rank > 0) {
			region = EntityHelper.loadRegion(TextUtils.format("%s_s%s",
					name, rank));
		} else {
			region = null;
		}

		return rank <= 0 || region == null ? EntityHelper
				.loadRegion(name) : region;
	}

	private ITextureRegion loadSkinRegion(final String texture) {
		int c = this.skinIndex;

		// weaponLevel is boxed to a non-null Integer, so bike part names always get the
		// bike<weaponLevel>_ prefix; level is the suffix.
		return CharacterActor.loadTextureRegion(texture, c, -1, weaponLevel,
				level, this.textureLibrary);
	}

	private AnimatedSprite addAnimatedPart(
			final TextureSprite spr,
			final ITiledTextureRegion region) {
		// The overlay runs at 100 ms per frame and replaces the base texture, since skipBase is
		// set.
		final AnimatedSprite f = new AnimatedSprite(0, 0, region,
				RGame.vbo);
		f.animate(100);

		spr.attachEntity(f);
		spr.setSkipBase(true);

		return f;
	}

	private void applyGunRegions(final FrameAnimationEntity target,
			final Gun item, final int rank) {
		String name = item.getIconPath();
		// Drops the last four characters, so w12.png becomes w12, to form the region name.
		name = name.substring(0, name.length() - 4);

		final ITextureRegion texFG = loadGunRegion(name, rank);

		if (texFG != null) {
			// Dual-wield guns reskin both sprites named by the icon and the large icon; other guns
			// reskin only the sprite named by the gun's sound.
			if (item.isDualWield()) {
				TextureSprite sprite = target.getSpriteByName(item.getIcon());
				sprite.setTextureRegion(texFG);

				sprite = target.getSpriteByName(item.getIconLarge());
				sprite.setTextureRegion(texFG);
			} else {
				TextureSprite sprite = target.getSpriteByName(item.getSound());
				sprite.setTextureRegion(texFG);
			}

		}

		// Ids 22 and 37 reskin the w20_1 part, with 37 using w31_1 art; ids 25 and 32 do the same
		// for w22_1, with 32 using w29_1 art; the two checks run independently.
		TextureSprite sprite;

		// special part
		if (item.getId() == 22) {
			sprite = target.getSpriteByName("w20_1");
			sprite.setTextureRegion(loadGunRegion("w20_1", rank));
		} else if (item.getId() == 37) {
			sprite = target.getSpriteByName("w20_1");
			sprite.setTextureRegion(loadGunRegion("w31_1", rank));
		}

		if (item.getId() == 25) {
			sprite = target.getSpriteByName("w22_1");
			sprite.setTextureRegion(loadGunRegion("w22_1", rank));
		} else if (item.getId() == 32) {
			sprite = target.getSpriteByName("w22_1");
			sprite.setTextureRegion(loadGunRegion("w29_1", rank));
		}
	}

	public void refreshPartVisibility() {
		if (this.characterData == null) {
			return;
		}

		// Same order as DeadActor.initFromCharacter: record each sound's sprite index, hide ammo
		// parts, then show talent parts, so a talent part wins on overlap.
		String[] sounds = this.characterData.getSounds();
		for (int i = 0; i < sounds.length; i++) {
			this.characterData.setAmmoCount(sounds[i],
					MiscUtils.indexOfSpriteName(sounds[i], this.sprites), i);
		}

		int[] counts = this.characterData.getAmmoCounts();
		int ammoIndex;
		for (int j = 0; j < counts.length; j++) {
			ammoIndex = counts[j];
			if (ammoIndex != -1) {
				sprites.get(ammoIndex).active = false;
			}
		}

		counts = this.characterData.getTalentValues();
		for (int j = 0; j < counts.length; j++) {
			ammoIndex = counts[j];
			if (ammoIndex != -1) {
				sprites.get(ammoIndex).active = true;
			}
		}

		if (this.weaponData != null) {
			String[] accessoryNames = this.weaponData.getAccessories();
			String accessoryName;
			TextureSprite accessorySprite;

			// Each bike effect part that exists in the sheet is shown only when the bike lists it
			// among its accessories.
			for (int i = 0; i < CharacterActor.EFFECT_PARTS.length; i++) {

				accessoryName = CharacterActor.EFFECT_PARTS[i];
				accessorySprite = this.getSpriteByName(accessoryName);

				if (accessorySprite == null) {
					continue;
				}

				int accessoryIndex = MiscUtils.indexOfString(accessoryName,
						accessoryNames);
				accessorySprite.active = (accessoryIndex != -1);
			}
		}
	}

	public GunnerSprite setWeaponData(final Bike weapon) {
		this.weaponData = weapon;
		this.weaponLevel = weapon.getId();

		return this;
	}

	/**
	 * setCharacterData runs first and the argument then overrides level before loading, so
	 * fire-part and suffix lookups use this level.
	 */
	public void setupCharacter(GunStats data, int level) {
		setCharacterData((com.zensarel.game.zombieage3.data.Gun) data);
		this.level = level;

		load(SpriteCache.getCached("gfx/game/mc.json"), textureLibrary);

		refreshPartVisibility();

		// Records talent sprite indices by position, like the sound loop in refreshPartVisibility.
		String[] talents = characterData.getTalentNameList();
		for (int i = 0; i < talents.length; i++) {
			characterData.setTalentLevel(
					MiscUtils.indexOfSpriteName(talents[i], sprites), i);
		}

		ITextureRegion gunRegion = TextureCache.getRegion(this.characterData
				.getGunTitle());

		String modelName = this.characterData.getModel();
		TextureSprite sprite = getSpriteByName(modelName);
		// The model sprite, its #1 and #2 copies for heavy types, and the flip_ copy all share the
		// gun-title region; only the flip copy is mirrored.
		sprite.setTextureRegion(gunRegion);

		if (this.characterData.isHeavyType()) {
			sprite = getSpriteByName(modelName + "#1");
			sprite.setTextureRegion(gunRegion);

			sprite = getSpriteByName(modelName + "#2");
			sprite.setTextureRegion(gunRegion);
		}

		sprite = getSpriteByName("flip_" + this.characterData.getModel());
		sprite.setTextureRegion(gunRegion);
		sprite.mirrored = true;

		WeaponBag bag = GameData.getInstance().getInventory();
		applyGunTextures(bag);
	}

	public GunnerSprite setCharacterData(final com.zensarel.game.zombieage3.data.Gun data) {
		this.characterData = data;
		// skinIndex must be set before load, since every region lookup reads it.
		this.skinIndex = this.characterData.getId();
		this.level = this.characterData.getLevel();

		return this;
	}

	@Override
	public void load(SpriteSheetData packer,
			TexturePackTextureRegionLibrary pTexturePackTextureRegionLibrary) {
		super.load(packer, pTexturePackTextureRegionLibrary);

		TextureSprite sprite;

		for (int i = 0; i < sprites.size; i++) {
			sprite = sprites.get(i);
			if (sprite == null) {
				continue;
			}

			String spritename = sprite.getName();

			// Fire parts get an animated overlay, trying <name>_<level>, then <name>_0, then the
			// bare name; at level 2, mc23_fire1_2 is tried first.
			if (MiscUtils.indexOfString(spritename, CharacterActor.FIRE_PARTS) != -1) {
				TiledTextureRegion region = TextureCache
						.getTiledRegion(spritename + "_" + this.level);

				if (region == null) {
					region = TextureCache.getTiledRegion(spritename + "_0");
				}
				if (region == null) {
					region = TextureCache.getTiledRegion(spritename);
				}

				addAnimatedPart(sprite, region);
			} else {
				// Other parts lose any overlay, so a reload leaves none behind.
				sprite.detachAll();
				sprite.setSkipBase(false);
			}
		}

		// Re-applies the current gun at rank 0 after every load; on a fresh object currentGun is
		// null, which takes the unarmed branch.
		this.equipGun(currentGun, 0);
	}

	public void equipGun(Gun mainGun, int kind) {
		// Nothing happens without character data or while a bike is set.
		if (characterData == null) {
			return;
		} else if (this.weaponData != null) {
			return;
		}

		currentGun = mainGun;

		Gun container;
		final Array<Gun> allGuns = GameData.getInstance().getInventory()
				.getAllGuns();
		// Every inventory gun's stat parts are hidden first, so afterwards only the chosen gun's
		// parts show.
		for (int i = 0; i < allGuns.size; i++) {
			container = allGuns.get(i);
			int[] counts = container.getStatValues();
			for (int j = 0; j < counts.length; j++) {
				int ammoIndex = counts[j];
				if (ammoIndex != -1 && this.sprites.get(ammoIndex) != null) {
					this.sprites.get(counts[j]).active = false;
				}
			}
		}

		if (currentGun != null) {
			// Armed: hide the character's config parts, show the gun's bonus parts, reskin at the
			// given rank, then play the animation named by the reload sound.
			int[] counts = characterData.getConfigValues();
			for (int j = 0; j < counts.length; j++) {
				int ammoIndex = counts[j];
				if (ammoIndex != -1 && this.sprites.get(ammoIndex) != null) {
					this.sprites.get(counts[j]).active = false;
				}
			}

			counts = mainGun.getStatBonuses();
			for (int j = 0; j < counts.length; j++) {
				int ammoIndex = counts[j];
				if (ammoIndex != -1 && this.sprites.get(ammoIndex) != null) {
					this.sprites.get(counts[j]).active = true;
				}
			}

			this.applyGunRegions(this, this.currentGun, kind);

			this.playTimesWithListener(currentGun.getReloadSound(), 0,
					new FrameListener() {

						@Override
						public void onRepeatFinished(
								FrameAnimationEntity animation, int count) {
						}

						@Override
						public void onFrameChanged(
								FrameAnimationEntity animation, int frameIndex) {
						}

						@Override
						public void onAnimationFinished(
								FrameAnimationEntity animation) {
							// Once the equip animation ends, "idle" is queued to loop
							// indefinitely.
							playTimes("idle", -1);
						}

						@Override
						public void onAnimationStarted(
								FrameAnimationEntity animation) {
						}
					});
		} else {
			// Unarmed: the config parts are shown instead, and the animation named by the
			// description plays before idle.
			int[] counts = characterData.getConfigValues();
			for (int j = 0; j < counts.length; j++) {
				int ammoIndex = counts[j];
				if (ammoIndex != -1 && this.sprites.get(ammoIndex) != null) {
					this.sprites.get(counts[j]).active = true;
				}
			}

			this.playTimesWithListener(
					characterData.getDescription(), 0, new FrameListener() {

						@Override
						public void onRepeatFinished(
								FrameAnimationEntity animation, int count) {
						}

						@Override
						public void onFrameChanged(
								FrameAnimationEntity animation, int frameIndex) {
						}

						@Override
						public void onAnimationFinished(
								FrameAnimationEntity animation) {
							playTimes("idle", -1);
						}

						@Override
						public void onAnimationStarted(
								FrameAnimationEntity animation) {
						}
					});
		}
	}

	/**
	 * Last gun passed to equipGun; load reuses it.
	 */
	private Gun currentGun;

	@Override
	protected ITextureRegion loadRegion(final String texture) {
		return loadSkinRegion(texture);
	}

	@Override
	protected ITextureRegion findGlobalRegion(
			final String pTextureRegionName) {
		return loadSkinRegion(pTextureRegionName);
	}

	@Override
	public void setPosition(float pX, float pY) {
		super.setPosition(pX, pY);
	}

	public void setData(GunStats data) {
		// data must be a data.Gun, since setupCharacter casts it.
		setupCharacter(data, data.getLevel());
	}

	/**
	 * Character index used for the mc prefixes, copied from the character's id.
	 */
	private int skinIndex = 0;

	public int getSkinIndex() {
		return skinIndex;
	}
}
