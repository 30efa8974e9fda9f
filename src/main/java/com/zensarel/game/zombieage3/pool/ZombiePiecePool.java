/*
 * Caps and recycles the debris sprites for blood, splats, bone, ash and ice pieces, all attached
 * to one parent entity. A single DebrisSprite pool serves every obtain variant. Each variant
 * returns null once inUseCount reaches maxSize. Otherwise it resets visibility, updating, type,
 * modifiers and texture regions, then lists the sprite as active. recycle hides a sprite, parks it
 * off-screen and frees it only if it was active, which keeps inUseCount equal to the active list's
 * size. recycleOutside frees resting pieces left of a border, and prewarm creates sprites ahead of
 * play.
 */
package com.zensarel.game.zombieage3.pool;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.DebrisSprite;

import org.andengine.entity.IEntity;
import org.andengine.opengl.texture.region.ITextureRegion;

public class ZombiePiecePool {
	private static ZombiePiecePool instance;

	private Pool<DebrisSprite> pool;

	/**
	 * Indexed region table read by obtainPieceByTexture. Indices 1 and 2 hold the same region.
	 */
	private Array<ITextureRegion> textures;

	private Array<DebrisSprite> activePieces;

	private IEntity parent;

	/**
	 * Counts every sprite ever made by newObject; it only ever grows.
	 */
	private int totalCreated;

	/**
	 * Incremented on each successful obtain. It is decremented only when recycle really removes an
	 * active sprite.
	 */
	private int inUseCount;

	private int maxSize;

	private ZombiePiecePool(final IEntity parent) {
		this.parent = parent;

		// An unordered libGDX Array with initial capacity 40. removeValue fills the gap with the
		// last element, which the backward loops have already visited.
		activePieces = new Array<DebrisSprite>(false, 40);
		textures = new Array<ITextureRegion>();

		// 0
		textures.add(TextureCache.getRegion("p_brain1.png"));
		// 1
		textures.add(TextureCache.getRegion("p_blood_1.png"));
		// 2
		textures.add(TextureCache.getRegion("p_blood_1.png"));
		// 3
		textures.add(TextureCache.getRegion("little_ash1.png"));
		// 4
		textures.add(TextureCache.getRegion("little_ash2.png"));
		// 5
		textures.add(TextureCache.getRegion("little_ash3.png"));
		// 6
		textures.add(TextureCache.getRegion("little_ash4.png"));
		// 7
		textures.add(TextureCache.getRegion("little_ash5.png"));

		// 8
		textures.add(TextureCache.getRegion("p_bone_1.png"));
		// 9
		textures.add(TextureCache.getRegion("p_bone_2.png"));
		// 10
		textures.add(TextureCache.getRegion("p_bone_3.png"));
		// 11
		textures.add(TextureCache.getRegion("p_bone_4.png"));

		// 12
		textures.add(TextureCache.getRegion("p_ice_1.png"));
		// 13
		textures.add(TextureCache.getRegion("p_ice_2.png"));
		// 14
		textures.add(TextureCache.getRegion("p_ice_3.png"));
		// 15
		textures.add(TextureCache.getRegion("p_ice_4.png"));
		// 16
		textures.add(TextureCache.getRegion("p_ice_5.png"));
		// 17
		textures.add(TextureCache.getRegion("p_brain.png"));

		totalCreated = 0;
		this.pool = new Pool<DebrisSprite>() {

			@Override
			protected DebrisSprite newObject() {
				// New sprites start with the p_blood_1 region. obtainPiece sets no texture, so a
				// reused sprite keeps whatever region it last had.
				DebrisSprite s = new DebrisSprite(TextureCache.getRegion("p_blood_1.png"), RGame.vbo);
				s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				ZombiePiecePool.this.parent.attachChild(s);
				totalCreated++;

				return s;
			}

		};

		inUseCount = 0;

		// Cap on simultaneously active pieces, larger on capable devices
		boolean devicePower = RGame.getContext().getGameRef().isHints();
		maxSize = devicePower ? 30 : 20;
	}

	public static ZombiePiecePool getInstance() {
		return instance;
	}

	public static ZombiePiecePool init(final IEntity parent) {
		instance = new ZombiePiecePool(parent);
		return instance;
	}

	/**
	 * Frees only pieces that have stopped moving and whose right edge lies left of borderX. For
	 * example, x 90 and width 20 give 110, which is below a border of 120, so that piece is
	 * recycled.
	 */
	public void recycleOutside(float borderX) {
		DebrisSprite s;

		for (int i = activePieces.size - 1; i >= 0; i--) {
			s = activePieces.get(i);
			if (!s.isMoving() && s.getX() + s.getWidth() < borderX) {
				recycle(s);

				Logger.info("ZombiePiecePool::checkZombiePieceOutside() - POISON FREE!!!!!!!!");
			}
		}
	}

	public void recycle(DebrisSprite debrisSprite) {
		debrisSprite.setScale(1f);
		debrisSprite.setPosition(-500, -500);
		debrisSprite.setVisible(false);
		debrisSprite.setIgnoreUpdate(true);

		// Identity removal means a second recycle of the same sprite neither frees it again nor
		// lowers inUseCount twice.
		if (activePieces.removeValue(debrisSprite, false)) {
			pool.free(debrisSprite);
			inUseCount--;
		}
	}

	public void freeAll() {
		int count = activePieces.size;
		for (int i = activePieces.size - 1; i >= 0; i--) {
			recycle(activePieces.get(i));
		}

		Logger.info("ZombiePiecePool::freeAll() size = ", count);
	}

	public int getTotalCreated() {
		return totalCreated;
	}

	/**
	 * Obtains until the cap is reached, then freeAll recycles every active piece, including any
	 * that were active before. Call it only while no pieces are in use.
	 */
	public void prewarm() {
		for (int i = 0; i < maxSize; i++) {
			obtainPiece(0);
		}
		freeAll();

	}

	public DebrisSprite obtainPiece(int type) {
		// At the cap the method returns null, so callers must handle a missing piece.
		if (inUseCount < maxSize) {
			DebrisSprite s = pool.obtain();
			s.setIgnoreUpdate(false);
			s.setVisible(true);
			s.setType(type);
			s.clearEntityModifiers();
			activePieces.add(s);
			inUseCount++;
			return s;
		} else {
			return null;
		}

	}

	/**
	 * textureRegionIndex must be between 0 and 17. A larger index makes the libGDX Array.get throw
	 * IndexOutOfBoundsException.
	 */
	public DebrisSprite obtainPieceByTexture(int textureRegionIndex, int type) {
		if (inUseCount < maxSize) {
			DebrisSprite s = pool.obtain();
			s.setVisible(true);
			s.setType(type);
			s.setScale(1.0f);

			s.setIgnoreUpdate(false);
			s.clearEntityModifiers();
			s.setTextureRegion(textures.get(textureRegionIndex));
			activePieces.add(s);
			inUseCount++;
			return s;
		} else {
			return null;
		}
	}

	public DebrisSprite obtainPieceWithRegion(ITextureRegion textureRegion, int type) {
		if (inUseCount < maxSize) {
			DebrisSprite s = pool.obtain();
			s.setVisible(true);
			s.setType(type);
			s.setScale(1.0f);

			s.setIgnoreUpdate(false);
			s.clearEntityModifiers();
			s.setTextureRegion(textureRegion);
			activePieces.add(s);
			inUseCount++;
			return s;
		} else {
			return null;
		}
	}

	/**
	 * Splat pieces always use type 2, the given bunch region as primary, and the red blood6 region
	 * as secondary.
	 */
	public DebrisSprite obtainRedSplatPiece(ITextureRegion textureRegion, ITextureRegion bunchRegion) {
		if (inUseCount < maxSize) {
			DebrisSprite s = pool.obtain();
			s.setVisible(true);
			s.setType(2);
			s.setScale(1.0f);

			s.setIgnoreUpdate(false);
			s.clearEntityModifiers();

			s.setTextureRegion(textureRegion);
			s.setPrimaryRegion(bunchRegion);
			s.setSecondaryRegion(TextureCache.getRegion("blood6.png"));

			activePieces.add(s);
			inUseCount++;
			return s;
		} else {
			return null;
		}
	}

	/**
	 * Blood pieces use type 1, and their blood region is set with a size of twelve scale units.
	 */
	public DebrisSprite obtainGreenBloodPiece() {
		if (inUseCount < maxSize) {
			DebrisSprite s = pool.obtain();
			s.setVisible(true);
			s.setType(1);
			s.setScale(1.0f);

			s.setIgnoreUpdate(false);
			s.clearEntityModifiers();

			s.setTextureRegion(TextureCache.getRegion("p_blood_green_1.png"));
			s.setSecondaryRegion(TextureCache.getRegion("blood_green6.png"));
			s.setBloodRegion(TextureCache.getRegion("p_blood_green_2.png"), RGame.SCALE_FACTOR * 12);

			activePieces.add(s);
			inUseCount++;
			return s;
		} else {
			return null;
		}
	}

	/**
	 * Same as obtainRedSplatPiece except that the secondary region is the green blood_green6.
	 */
	public DebrisSprite obtainGreenSplatPiece(ITextureRegion textureRegion, ITextureRegion bunchRegion) {
		if (inUseCount < maxSize) {
			DebrisSprite s = pool.obtain();
			s.setVisible(true);
			s.setType(2);
			s.setScale(1.0f);

			s.setIgnoreUpdate(false);
			s.clearEntityModifiers();

			s.setTextureRegion(textureRegion);
			s.setPrimaryRegion(bunchRegion);
			s.setSecondaryRegion(TextureCache.getRegion("blood_green6.png"));

			activePieces.add(s);
			inUseCount++;
			return s;
		} else {
			return null;
		}
	}

	/**
	 * Same as obtainGreenBloodPiece but with the red p_blood_1, blood6 and p_blood_2 regions.
	 */
	public DebrisSprite obtainRedBloodPiece() {
		if (inUseCount < maxSize) {
			DebrisSprite s = pool.obtain();
			s.setVisible(true);
			s.setType(1);
			s.setScale(1.0f);

			s.setIgnoreUpdate(false);
			s.clearEntityModifiers();

			s.setTextureRegion(TextureCache.getRegion("p_blood_1.png"));
			s.setSecondaryRegion(TextureCache.getRegion("blood6.png"));
			s.setBloodRegion(TextureCache.getRegion("p_blood_2.png"), RGame.SCALE_FACTOR * 12);

			activePieces.add(s);
			inUseCount++;
			return s;
		} else {
			return null;
		}
	}
}
