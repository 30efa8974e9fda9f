/*
 * Draws one character as a set of pooled texture sprites that a sprite sheet poses frame by frame,
 * and gives the whole group one position, velocity, flip, colour and collision quad. initFromData
 * must run first: it takes sprites from the pool, sorts them into four layer entities in the pool
 * by name, and builds one SpriteAnimation per named animation. Each update moves the sprites by
 * the entity's own motion and steps every animation, and each step writes key-frame poses onto the
 * sprites it owns. The inner SpriteAnimation holds the frame counter, repeat count and listener,
 * and can chain or merge two frame sets.
 */
package com.zensarel.game.zombieage3.sprite;

import android.graphics.Color;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.AnimatedPhysicsSprite;
import com.zensarel.game.fw.sprite.AnimationData;
import com.zensarel.game.fw.sprite.KeyFrame;
import com.zensarel.game.fw.sprite.PhysicsSprite;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.sprite.SpriteSheetData;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.sprite.TiledPhysicsSprite;
import com.zensarel.game.fw.utils.AttachableEntity;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.engine.handler.physics.PhysicsHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;
import org.andengine.util.algorithm.collision.ShapeCollisionChecker;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

public class LayeredAnimatedSprite extends Entity {
	protected float baseScale;
	/**
	 * Ratio of texture pixels to sheet units, set by initFromData from the first bitmap; -1 means
	 * not yet computed.
	 */
	private float frameScale;

	private static final String FLIP_PREFIX = "flip_";

	protected float width;
	protected float height;

	protected float period;
	protected float velocityX, velocityY;
	protected boolean flippedHorizontal, flippedVertical;

	protected boolean suspended;

	/**
	 * Index i holds the sprite for bitmap i of the sheet, so a key frame's regionId and a
	 * SpriteAnimation's mask index both address this array.
	 */
	protected Array<TextureSprite> sprites;
	private Array<SpriteAnimation> animations;
	private Array<String> animationNames;

	protected SpritePool spritePool;

	protected PhysicsHandler physicsHandler;
	protected TexturePackTextureRegionLibrary textureLibrary;

	/**
	 * Position last pushed to the sprites; moveSpritesWithSelf shifts them by the difference from
	 * here, starting from (0, 0).
	 */
	private float lastX;
	private float lastY;
	/**
	 * Local centre turned into scene space by getSceneCenter; half the size unless
	 * setLocalVertices replaces it.
	 */
	private float[] center = { 0f, 0f };
	private float[] sceneCenter = { 0f, 0f };

	/**
	 * The sprites are children of these layers, which live in the pool and not under this entity,
	 * so they do not inherit its transform and are moved by hand.
	 */
	private AttachableEntity bodyLayer;
	private AttachableEntity shadowLayer;
	private AttachableEntity handLayer;
	private AttachableEntity armLayer;

	/**
	 * Collision polygon in local space, with sceneVertices as a reused output buffer of the same
	 * length; null means the quad is rebuilt from the size.
	 */
	private float[] localVertices;
	private float[] sceneVertices;

	/**
	 * Width and height are still 0 here, so the centre starts at (0, 0) until initFromData sets
	 * the size; the four layers join the pool once and are reused by every later initFromData.
	 */
	public LayeredAnimatedSprite(SortingSprite spritePool) {
		this.baseScale = app.math.TextureScale.getScale();
		this.spritePool = spritePool;
		this.frameScale = -1;
		this.sprites = new Array<TextureSprite>();
		this.animations = new Array<LayeredAnimatedSprite.SpriteAnimation>();
		this.animationNames = new Array<String>();
		this.physicsHandler = new PhysicsHandler(this);
		this.registerUpdateHandler(physicsHandler);

		this.center[0] = getWidth() * 0.5f;
		this.center[1] = getHeight() * 0.5f;

		bodyLayer = new AttachableEntity();
		shadowLayer = new AttachableEntity();
		handLayer = new AttachableEntity();
		armLayer = new AttachableEntity();

		spritePool.addEntity(handLayer);
		spritePool.addEntity(bodyLayer);
		spritePool.addEntity(armLayer);
		spritePool.addEntity(shadowLayer);
	}

	/**
	 * Returns every sprite to the pool, last first, and empties the list; the layers keep their
	 * children until the next initFromData clears them.
	 */
	private void clearSprites() {
		TextureSprite sprite;
		for (int i = sprites.size - 1; i >= 0; i--) {
			sprite = sprites.get(i);
			if (sprite != null) {
				spritePool.release(sprite);
			}
		}
		sprites.clear();
	}

	/**
	 * Strips a leading flip prefix and anything from the first '#'; for example "flip_arm#2" gives
	 * "arm", and "leg" stays "leg".
	 */
	public static String baseName(String spriteName) {
		if (spriteName.startsWith(FLIP_PREFIX)) {
			spriteName = spriteName.substring(FLIP_PREFIX.length());
		}

		int sharpPos = spriteName.indexOf("#");
		return spriteName.substring(0, sharpPos < 0 ? spriteName.length() : sharpPos);
	}

	protected static int findNameIndex(String name, String[] names) {
		return MiscUtils.indexOfString(name, names);
	}

	/**
	 * Poses one sprite from a key frame relative to this entity's position; does nothing while
	 * suspended, and an inactive sprite is hidden rather than posed.
	 */
	private void applyKeyFrame(KeyFrame keyFrame) {
		if (suspended) {
			return;
		}

		TextureSprite sprite = sprites.get(keyFrame.regionId);
		if (sprite != null) {
			sprite.clearUpdateHandlers();
			if (sprite.active) {
				sprite.setVisible(true);
				// Offsets are sheet units turned into pixels and then scaled with the entity; for
				// example x = 10 with frameScale 2 and scaleX 1.5 places the sprite 30 pixels
				// right of mX.
				sprite.setPositionWithOffset(mX, mY, keyFrame.x * frameScale * getScaleX(), keyFrame.y * frameScale * getScaleY());
				sprite.setRotation(keyFrame.rotation);
				sprite.setScaleX(keyFrame.scaleX * getScaleX());
				sprite.setScaleY(keyFrame.scaleY * getScaleY());
				sprite.setAlpha(getAlpha() * keyFrame.alpha);
			} else {
				sprite.setVisible(false);
			}
		}
	}

	/**
	 * Shifts every sprite by the move since the last call; moving from (10, 20) to (13, 18)
	 * translates each by (3, -2), and no move means no work.
	 */
	private void moveSpritesWithSelf() {
		float xx = mX;
		float yy = mY;
		float dx = xx - lastX;
		float dy = yy - lastY;

		if (dx != 0 || dy != 0) {
			for (int i = 0; i < sprites.size; i++) {
				TextureSprite sprite = sprites.get(i);
				if (sprite != null) {
					sprite.translate(dx, dy);
				}
			}

			lastX = xx;
			lastY = yy;
		}
	}

	/**
	 * The animation name must be one loaded by initFromData, since getAnimation returns null
	 * otherwise; delayFrame is not passed on.
	 */
	public void playAnimation(String animName, String name, boolean forced, int delayFrame, int repeatCount) {
		SpriteAnimation anim = getAnimation(animName);
		anim.playLoopingRepeat(name, forced, repeatCount);
	}

	public void transitionAnimation(String animName, String nextName, String firstName, int firstFrame, int repeatCount) {
		SpriteAnimation anim = getAnimation(animName);
		anim.transitionFrom(nextName, firstName, firstFrame, repeatCount);
	}

	/**
	 * Rebuilds the sprite set from a sheet: one pooled sprite per bitmap name, then one
	 * SpriteAnimation per animation name, each given its own entry of frameMap as the mask of
	 * sprites it owns.
	 */
	public void initFromData(SimpleSprite animation, TexturePackTextureRegionLibrary textureLibrary) {
		frameScale = -1;
		this.textureLibrary = textureLibrary;

		String[] names = animation.bitmaps;

		clearSprites();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			// Bitmap names starting with the flip prefix are mirrored and load the texture of
			// their base name; names containing "shadow" have colour turned off so tinting passes
			// them by.
			TextureSprite sprite = spritePool.obtain();
			this.sprites.add(sprite);
			sprite.active = true;
			sprite.setTextureRegion(getTextureRegion(baseName(name)));
			sprite.setName(name);
			sprite.resetState();
			if (name.startsWith(FLIP_PREFIX)) {
				sprite.mirrored = true;
			}
			sprite.setVisible(false);

			if (name.contains("shadow")) {
				sprite.colorEnabled = false;
			}
		}
		animationNames.clear();
		animations.clear();

		for (int i = 0; i < animation.names.size; i++) {
			String nameAccess = (String) animation.names.get(i);
			SpriteAnimation anim = new SpriteAnimation();
			anim.setName(nameAccess);
			anim.init(animation, animation.frameMap[i]);
			animations.add(anim);
			animationNames.add(nameAccess);
		}
		// One frame lasts 1 / fps seconds; a sheet at 24 fps gives about 0.0417.
		this.period = 1f / animation.fps;

		// Always true here because frameScale was set to -1 above; a first texture 256 pixels wide
		// on a sheet 128 units wide gives frameScale 2, so a sheet 50 units tall makes the entity
		// 100 pixels tall. At least one bitmap name is needed.
		if (frameScale < 0) {
			frameScale = loadTextureRegion(baseName(names[0])).getWidth() / animation.baseWidth;
		}
		width = animation.width * frameScale;
		height = animation.height * frameScale;
		// The collision quad is built again from this size on its next use.
		localVertices = null;

		this.center[0] = getWidth() * 0.5f;
		this.center[1] = getHeight() * 0.5f;

		// New sprites get the current flip flags, which the previous sprites had.
		setFlippedHorizontal(flippedHorizontal);
		setFlippedVertical(flippedVertical);

		getSpritePool().sortChildren();

		handLayer.clearChildren();
		bodyLayer.clearChildren();
		armLayer.clearChildren();
		shadowLayer.clearChildren();

		// A name containing "shadow" goes to the shadow layer before the hand and arm tests are
		// tried; names that match none of the lists go to the body layer.
		for (int i2 = 0; i2 < names.length; i2++) {
			if (names[i2].contains("shadow")) {
				shadowLayer.addChild(sprites.get(i2));
			} else if (names[i2].contains("b4_hand11") || names[i2].contains("b4_hand12") || names[i2].contains("b4_hand13") || names[i2].contains("b4_arm11")
					|| names[i2].contains("b4_arm12") || names[i2].contains("z12_frozen3")) {
				// put to front layer
				handLayer.addChild(sprites.get(i2));
			} else if (names[i2].contains("b4_arm21") || names[i2].contains("b4_hand21") || names[i2].contains("b4_hand22") || names[i2].contains("b4_hand23")
					|| names[i2].contains("z12_frozen4")) {
				// put to back layer
				armLayer.addChild(sprites.get(i2));
			} else {
				bodyLayer.addChild(sprites.get(i2));
			}
		}
	}

	/**
	 * Only components that differ from the last values passed here reach the physics handler.
	 */
	public void setVelocity(float velocityX, float velocityY) {
		if (this.velocityX != velocityX) {
			this.velocityX = velocityX;
			physicsHandler.setVelocityX(velocityX);
		}

		if (this.velocityY != velocityY) {
			this.velocityY = velocityY;
			physicsHandler.setVelocityY(velocityY);
		}
	}

	public void configure(SpriteSheetData animation, TexturePackTextureRegionLibrary textureLibrary, int... spritesIndex) {
	}

	/**
	 * Does nothing when the two arrays differ in length; each old name changes only the first
	 * sprite with that name.
	 */
	public void replaceSprites(String[] oldSpriteNames, String[] newSpriteNames) {
		if (oldSpriteNames.length != newSpriteNames.length) {
			return;
		}

		for (int i = 0; i < oldSpriteNames.length; i++) {
			for (int j = 0; j < sprites.size; j++) {
				if (oldSpriteNames[i].equals(sprites.get(j).getName())) {
					// The sprite keeps its old name, so a later call still finds it by that name;
					// the new name is looked up as given, without baseName.
					sprites.get(j).setTextureRegion(getTextureRegion(newSpriteNames[i]));
					sprites.get(j).setOffset(0, 0);
					break;
				}
			}
		}
	}

	/**
	 * Linear search by name with equals; null when no animation has that name.
	 */
	public SpriteAnimation getAnimation(String name) {
		int index = animationNames.indexOf(name, false);
		if (index == -1) {
			return null;
		}
		return animations.get(index);
	}

	public float[] getTransformedVertices() {
		// The quad is built from the size at the first call after initFromData and cached until
		// initFromData or setLocalVertices replaces it.
		if (localVertices == null) {
			localVertices = new float[8];
			sceneVertices = new float[8];

			float width = getWidth();
			float height = getHeight();

			float centerX = 0;
			float centerY = 0;

			float left = centerX - width * 0.5f;
			float right = centerX + width * 0.5f;
			float bottom = centerY - height * 0.5f;
			float top = centerY + height * 0.5f;

			localVertices[0] = left;
			localVertices[1] = bottom;
			localVertices[2] = right;
			localVertices[3] = bottom;
			localVertices[4] = right;
			localVertices[5] = top;
			localVertices[6] = left;
			localVertices[7] = top;
		}

		// The returned array is reused and overwritten by every call, so a caller that keeps the
		// points must copy them.
		final int len = localVertices.length;
		for (int i = 0; i < len; i++) {
			sceneVertices[i] = localVertices[i];
		}

		getLocalToSceneTransformation().transform(sceneVertices);

		return sceneVertices;
	}

	public float getPositionX() {
		return getX();
	}

	public float getPositionY() {
		return getY();
	}

	/**
	 * Like getTransformedVertices, the result is one shared array rewritten on each call.
	 */
	public float[] getSceneCenter() {
		final int len = center.length;
		for (int i = 0; i < len; i++) {
			sceneCenter[i] = center[i];
		}

		getLocalToSceneTransformation().transform(sceneCenter);

		return sceneCenter;
	}

	public float getPeriod() {
		return period;
	}

	public SpritePool getSpritePool() {
		return spritePool;
	}

	/**
	 * Position of the first key frame for a sprite index within one frame, or -1 if that frame
	 * does not pose it.
	 */
	protected int indexOfPart(int key, KeyFrame[] keyFrames) {
		for (int i = 0; i < keyFrames.length; i++) {
			if (keyFrames[i].regionId == key) {
				return i;
			}
		}
		return -1;
	}

	protected int indexOfSprite(String spriteName) {
		return MiscUtils.indexOfSpriteName(spriteName, sprites);
	}

	public TextureSprite getSprite(int index) {
		return index < 0 || index >= sprites.size ? null : sprites.get(index);
	}

	public TextureSprite findSprite(String spriteName) {
		for (int i = 0; i < sprites.size; i++) {

			TextureSprite sprite = sprites.get(i);

			if (sprite == null) {
				continue;
			}

			if (sprite.getName().equals(spriteName)) {
				return sprite;
			}
		}
		return null;
	}

	public Array<TextureSprite> findSpritesByPrefix(String prefix) {
		Array<TextureSprite> arr = new Array<TextureSprite>();

		for (int i = 0; i < sprites.size; i++) {

			TextureSprite sprite = sprites.get(i);

			if (sprite == null) {
				continue;
			}

			if (sprite.getName().startsWith(prefix)) {
				arr.add(sprite);
			}
		}

		return arr;
	}

	/**
	 * Looks in the texture pack library first and falls back to the global cache; ".png" is
	 * appended either way.
	 */
	protected ITextureRegion getTextureRegion(String spriteName) {
		ITextureRegion texture = null;
		if (textureLibrary != null) {
			texture = textureLibrary.get(spriteName + ".png");
		}
		if (texture == null) {
			texture = TextureCache.getRegion(spriteName + ".png");
		}
		return texture;
	}

	protected ITextureRegion loadTextureRegion(String name) {
		return TextureCache.getRegion(name + ".png");
	}

	public boolean isSuspended() {
		return suspended;
	}

	protected void onPlayAnimation(String animName, String name, boolean forced, int delayFrame, int repeatCount) {
	}

	protected void onTransitionAnimation(String animName, String fromName, String toName, int delayFrame, int repeatCount) {
	}

	/**
	 * Clears flips and suspension, resets alpha, halts every animation, returns all sprites to the
	 * pool and stops updates; initFromData is needed before this entity draws again.
	 */
	public void stopAnimations() {
		reset();
		setAlpha(1.0f);
		for (SpriteAnimation anim : animations) {
			anim.stop();
		}

		clearSprites();
		setIgnoreUpdate(true);
	}

	public void setAcceleration(float accelerationX, float accelerationY) {
		physicsHandler.setAcceleration(accelerationX, accelerationY);
	}

	public void setAngularVelocity(float rotationSpeed) {
		physicsHandler.setAngularVelocity(rotationSpeed);
	}

	/**
	 * Invisible shapes never collide; the first type below that matches supplies the other
	 * polygon, a plain rectangle gets its four corners written into a new array, and any other
	 * shape reports no collision.
	 */
	public boolean collidesWith(IShape pOtherShape) {
		if (!isVisible() || !pOtherShape.isVisible()) {
			return false;
		}
		float[] first = getTransformedVertices();
		if (first.length == 0) {
			return false;
		}

		float[] second;
		if (pOtherShape instanceof AnimatedPhysicsSprite) {
			second = ((AnimatedPhysicsSprite) pOtherShape).getSceneVertices();
		} else if (pOtherShape instanceof PhysicsSprite) {
			second = ((PhysicsSprite) pOtherShape).getSceneVertices();
		} else if (pOtherShape instanceof TiledPhysicsSprite) {
			second = ((TiledPhysicsSprite) pOtherShape).getSceneVertices();
		} else if (pOtherShape instanceof RectangularShape) {
			second = new float[8];
			RectangularShape target = (RectangularShape) pOtherShape;
			RectangularShapeCollisionChecker.fillVertices(target, second);
		} else {
			return false;
		}

		if (second.length == 0) {
			return false;
		}
		// Vertex counts are array lengths halved, since points are stored as x, y pairs.
		return ShapeCollisionChecker.checkCollision(first, first.length / 2, second, second.length / 2);
	}

	/**
	 * Replaces the quad with any polygon given as x, y pairs and moves the centre to its integer
	 * average.
	 */
	public void setLocalVertices(float[] vertices) {
		localVertices = vertices;

		// integer centroid of the polygon, truncated at every step
		int cx = 0;
		int cy = 0;
		int len = localVertices.length;
		for (int i = 0; i < len / 2; i++) {
			cx = (int) (cx + localVertices[i * 2 + 0]);
			cy = (int) (cy + localVertices[i * 2 + 1]);
		}

		// For (0,0), (10,0), (10,5), (0,5), len is 8, cx is 20 and cy is 10, so the centre is 20 *
		// 2 / 8 = 5 and 10 * 2 / 8 = 2 by integer division.
		center[0] = cx * 2 / len;
		center[1] = cy * 2 / len;

		// The scene buffer is sized to match, because getTransformedVertices copies localVertices
		// into it point for point.
		sceneVertices = new float[localVertices.length];
	}

	/**
	 * The alpha byte is ignored; each channel 0 to 255 becomes 0 to 1, so red 0x80 gives 128 /
	 * 255, about 0.502.
	 */
	public void setColorArgb(int color) {
		float r = Color.red(color) / 255f;
		float g = Color.green(color) / 255f;
		float b = Color.blue(color) / 255f;
		setColor(r, g, b);
	}

	/**
	 * Hides or shows the sprites through their layers without changing their own visibility.
	 */
	public void setLayersEnabled(boolean enabled) {
		handLayer.setDrawChildren(enabled);
		bodyLayer.setDrawChildren(enabled);
		armLayer.setDrawChildren(enabled);
		shadowLayer.setDrawChildren(enabled);
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	/**
	 * Shows the same frame index in every animation; an index outside an animation's current set
	 * leaves that animation unchanged.
	 */
	public void setFrameIndex(int index) {
		for (SpriteAnimation anim : animations) {
			anim.showFrame(index);
		}
	}

	public void setVelocityX(float velocityX) {
		setVelocity(velocityX, this.velocityY);
	}

	public boolean isFlippedHorizontal() {
		return flippedHorizontal;
	}

	public boolean isFlippedVertical() {
		return flippedVertical;
	}

	public void setVelocityY(float velocityY) {
		setVelocity(velocityX, velocityY);
	}

	/**
	 * Reads the handler, not the value cached by setVelocity.
	 */
	public float getVelocityX() {
		return physicsHandler.getVelocityX();
	}

	/**
	 * The sprites are moved before super runs the physics handler, so motion applied in one update
	 * reaches the sprites at the start of the next.
	 */
	@Override
	protected void onManagedUpdate(float secondsElapsed) {
		moveSpritesWithSelf();
		for (SpriteAnimation anim : animations) {
			anim.update(secondsElapsed);
		}
		super.onManagedUpdate(secondsElapsed);
	}

	/**
	 * Resets only the flips and suspension.
	 */
	@Override
	public void reset() {
		setFlippedHorizontal(false);
		setFlippedVertical(false);
		suspended = false;
	}

	@Override
	public void setColor(float red, float green, float blue) {
		super.setColor(red, green, blue);

		TextureSprite sprite;
		for (int i = 0; i < sprites.size; i++) {
			sprite = sprites.get(i);
			if (sprite != null) {
				sprite.setColor(red, green, blue);
			}
		}
	}

	/**
	 * Applies to the sprites held now; initFromData applies the stored flag again to fresh
	 * sprites.
	 */
	public void setFlippedHorizontal(boolean flippedHorizontal) {
		this.flippedHorizontal = flippedHorizontal;

		TextureSprite sprite;
		for (int i = 0; i < sprites.size; i++) {
			sprite = sprites.get(i);
			if (sprite != null) {
				sprite.setFlippedHorizontal(flippedHorizontal);
			}
		}
	}

	public void setFlippedVertical(boolean flippedVertical) {
		this.flippedVertical = flippedVertical;

		TextureSprite sprite;
		for (int i = 0; i < sprites.size; i++) {
			sprite = sprites.get(i);
			if (sprite != null) {
				sprite.setFlippedVertical(flippedVertical);
			}
		}
	}

	/**
	 * Moving the entity moves its sprites by the same amount straight away, without waiting for
	 * the next update.
	 */
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		moveSpritesWithSelf();
	}

	/**
	 * Hiding also stops updates, parks each sprite at (-500, -500), zeroes velocity and stops
	 * every animation; showing only restores updates and layers, and sprites appear again as key
	 * frames pose them.
	 */
	@Override
	public void setVisible(boolean pVisible) {
		super.setVisible(pVisible);

		setIgnoreUpdate(pVisible == false);

		handLayer.setVisible(pVisible);
		bodyLayer.setVisible(pVisible);
		armLayer.setVisible(pVisible);
		shadowLayer.setVisible(pVisible);

		if (pVisible == false) {
			TextureSprite sprite;
			for (int i = 0, size = sprites.size; i < size; i++) {
				sprite = sprites.get(i);
				if (sprite != null) {
					sprite.setPosition(-500, -500);
					sprite.setVisible(false);
				}
			}

			setVelocity(0, 0);
			for (SpriteAnimation anim : animations) {
				anim.stop();
			}
		}
	}

	@Override
	public void setZIndex(int pZIndex) {
		mZIndex = pZIndex;

		// Hand and arm layers sit a fixed step above and below the body; with SCALE_FACTOR 1.5 the
		// step is 15, so z 100 gives 115, 100 and 85.
		handLayer.setZIndex(pZIndex + (int) (RGame.SCALE_FACTOR * 10));
		bodyLayer.setZIndex(pZIndex);
		armLayer.setZIndex(pZIndex - (int) (RGame.SCALE_FACTOR * 10));

		// The shadow z does not depend on pZIndex; with SCALE_FACTOR 1.5 it is always 75.
		shadowLayer.setZIndex((int) (RGame.SCALE_FACTOR * 50));
	}

	public float getVelocityY2() {
		return physicsHandler.getVelocityY();
	}

	/**
	 * Tests the point against the same quad that collidesWith uses.
	 */
	public boolean containsPoint(float pX, float pY) {
		if (!isVisible()) {
			return false;
		}
		float[] first = getTransformedVertices();
		if (first.length == 0) {
			return false;
		}

		return ShapeCollisionChecker.checkContains(first, first.length / 2, pX, pY);
	}

	// ////
	// INNER CLASS
	// ///

	public static final int MODE_NORMAL = 0;
	/**
	 * In MODE_ALT the direction reverses at each end of the set, giving a back-and-forth loop;
	 * MODE_NORMAL wraps to the other end instead.
	 */
	public static final int MODE_ALT = 1;

	/**
	 * Plays frame sets of one sheet on the sprites its mask marks as its own; several animations
	 * share the outer sprite list, and each hides and poses only its own sprites.
	 */
	public class SpriteAnimation {
		private AnimationData frameSet;
		private SpriteSheetData animationData;
		private String animationName;
		/**
		 * Nonzero at index i means this animation owns sprite i.
		 */
		private int[] spriteEnabled;

		private AnimationListener listener;
		private int playMode = MODE_NORMAL;

		protected String currentName = "";
		/**
		 * -2 means stopped, -1 loops forever, 0 plays one last pass, and n above 0 allows n more
		 * passes before finishing.
		 */
		private int repeatCount = -2;
		private int direction = 1;

		private float fps = 24f;

		private int frameIndex;
		private int frameCount;

		private float elapsed = 0f;

		private boolean queued;

		public void transitionWithRepeat(String currentAnim, String toAnim, int repeatCount, AnimationListener listener) {
			chainInternal(currentAnim, toAnim, 0, repeatCount, listener);
		}

		public void transitionForever(String min1End30, String trace2Anim, AnimationListener listener) {
			chainInternal(min1End30, trace2Anim, 0, -1, listener);
		}

		public boolean containsSprite(String spriteName) {
			if (animationData == null) {
				return false;
			}

			for (int i = 0; i < animationData.animations.length; i++) {
				if (animationData.animations[i].name.equals(spriteName)) {
					return true;
				}
			}

			return false;
		}

		public String getCurrentName() {
			return currentName;
		}

		public int getFrameIndex() {
			return frameIndex;
		}

		/**
		 * The sheet's rate once init has run; fps itself may differ after setFps.
		 */
		public float getFrameRate() {
			if (animationData != null) {
				return animationData.fps;
			}
			return fps;
		}

		public float getFps() {
			return fps;
		}

		/**
		 * The set must exist; getFrameCountOf returns 0 for an unknown name instead.
		 */
		public int getSetFrameCount(String setName) {
			return findFrameSet(setName).frames.length;
		}

		public int getDirection() {
			return direction;
		}

		protected AnimationData findFrameSet(String setName) {
			if (animationData == null) {
				return null;
			}

			for (int i = 0; i < animationData.animations.length; i++) {
				if (animationData.animations[i].name.equals(setName)) {
					return animationData.animations[i];
				}
			}
			return null;
		}

		public int getRepeatCount() {
			return repeatCount;
		}

		public int getPlayMode() {
			return playMode;
		}

		public int getCurrentFrameCount() {
			return frameSet == null ? 0 : frameSet.frames.length;
		}

		public int getFrameCountOf(String setName) {
			AnimationData setOf = findFrameSet(setName);
			return setOf == null ? 0 : setOf.frames.length;

		}

		public boolean isPlaying(String name) {
			return getCurrentName().equals(name);
		}

		public boolean isQueued() {
			return queued;
		}

		/**
		 * Steps forward and wraps to 0 at the end; a set must have been played first.
		 */
		public void nextFrame() {
			frameIndex++;
			if (frameIndex >= frameSet.frames.length) {
				frameIndex = 0;
			}
			showFrame(frameIndex);
		}

		public void stop() {
			repeatCount = -2;
		}

		/**
		 * Advances at most one frame per call, however large dt is; elapsed keeps the remainder
		 * for the next call, and at fps 0 it never reaches the threshold.
		 */
		public void update(float dt) {
			if (repeatCount > -2) {
				elapsed += dt;

				if (elapsed >= 1f / fps) {

					elapsed -= 1f / fps;
					frameIndex += direction;
					// Forward runs are clamped to the last frame and backward runs to the first,
					// so the index stays in range.
					frameIndex = Math.max(0, frameIndex);

					int stopFrame = 0;
					if (direction > 0) {
						stopFrame = frameCount - 1;
						frameIndex = Math.min(frameIndex, frameCount - 1);
					}

					if (frameIndex < frameCount) {
						showFrame(frameIndex);
						if (listener != null) {
							listener.onFrame(this, frameIndex);
						}
					}

					// Example for a forward set of 4 frames with repeatCount 1: frames 1, 2 and 3
					// are shown, at 3 the count drops to 0 and the index wraps to 0, and the next
					// pass ending at 3 finishes.
					if (frameIndex == stopFrame) {
						if (repeatCount > 0) {
							repeatCount--;
						} else if (repeatCount == 0) {
							// Set to stopped before onFinished, so a listener that starts another
							// set from the callback keeps the values that call sets.
							repeatCount = -2;
							if (listener != null) {
								listener.onFinished(this);
							}
							return;
						}

						if (listener != null) {
							listener.onRepeat(this, repeatCount);
						}

						// MODE_ALT keeps the index on the end frame and turns around; in normal
						// mode the index jumps to the other end, 0 for forward runs and the last
						// frame for backward runs.
						if (playMode == MODE_ALT) {
							direction *= -1;
						} else {
							frameIndex = frameCount - stopFrame - 1;
						}

						if (frameIndex < 0) {
							frameIndex = 0;
						}
					}

				}

			}
		}

		/**
		 * Redraws the current frame, only while a set is playing.
		 */
		public void refresh() {
			if (frameSet == null || repeatCount <= -2) {
				return;
			}
			showFrame(frameIndex);
		}

		/**
		 * Loads the sheet and mask and leaves the animation stopped on frame 0; the mask array is
		 * allocated on the first call and reused after that.
		 */
		public void init(SpriteSheetData animation, int[] frames) {
			animationData = animation;
			if (spriteEnabled == null) {
				spriteEnabled = new int[frames.length];
			}
			for (int i = 0; i < frames.length; i++) {
				spriteEnabled[i] = frames[i];
			}

			fps = animationData.fps;
			repeatCount = -2;
			frameIndex = 0;
			elapsed = 0f;
		}

		public void setFps(float fps2) {
			fps = fps2;
		}

		/**
		 * Hides every owned sprite first, so parts the frame does not pose stay hidden, then poses
		 * the owned parts the frame lists; a frame id out of range does nothing.
		 */
		public void showFrame(int frameId) {
			if (frameSet != null && spriteEnabled != null && frameId >= 0 && frameId < frameSet.frames.length) {
				if (spriteEnabled != null) {
					for (int i = 0; i < spriteEnabled.length; i++) {
						if (spriteEnabled[i] != 0) {
							TextureSprite sprite = sprites.get(i);
							if (sprite != null) {
								sprite.setVisible(false);
							}
						}
					}
				}

				for (KeyFrame keyFrame : frameSet.frames[frameId]) {
					if (spriteEnabled[keyFrame.regionId] != 0) {
						applyKeyFrame(keyFrame);
					}
				}
			}
		}

		public void setDirection(int backward) {
			this.direction = backward;
		}

		public void setRepeatCount(int repeatCount) {
			this.repeatCount = repeatCount;
		}

		public void setName(String animationName2) {
			animationName = animationName2;
		}

		public void setCurrentName(String string) {
			currentName = string;
		}

		public void setPlayMode(int playMode) {
			this.playMode = playMode;
		}

		/**
		 * Adds to the count of remaining passes; this can also turn a stopped animation (-2) back
		 * on.
		 */
		public void addRepeat(int i) {
			repeatCount += i;
		}

		/**
		 * Loops forever from frame 0 and, without forcing, does nothing when the same name is
		 * already current.
		 */
		public void play(String setName) {
			playInternal(setName, false, 0, -1, null);
		}

		public void playRepeat(String setName, int repeatCount) {
			playInternal(setName, false, 0, repeatCount, null);
		}

		public void playFrom(String setName, int frame, int repeatCount) {
			playInternal(setName, false, frame, repeatCount, null);
		}

		public void playWith(String setName, int frame, int repeatCount, AnimationListener listener) {
			playInternal(setName, false, frame, repeatCount, listener);
		}

		public void playRepeatWith(String setName, int repeatCount, AnimationListener listener) {
			playInternal(setName, false, 0, repeatCount, listener);
		}

		public void playWithListener(String setName, AnimationListener listener) {
			playInternal(setName, false, 0, -1, listener);
		}

		public void transitionSequence(String nextName, String firstName) {
			queueTransition(nextName, firstName, 0, 0, -1, null);
		}

		public void transitionDelayed(String nextName, String firstName, int firstFrame) {
			queueTransition(nextName, firstName, firstFrame, 0, -1, null);
		}

		public void transitionFrom(String nextName, String firstName, int firstFrame, int repeatCount) {
			queueTransition(nextName, firstName, firstFrame, 0, repeatCount, null);
		}

		public void transitionRange(String nextName, String firstName, int firstFrame, int nextFrame, int repeatCount) {
			queueTransition(nextName, firstName, firstFrame, nextFrame, repeatCount, null);
		}

		// plays firstName once, then continues with nextName
		public void queueTransition(final String nextName, final String firstName, final int firstFrame, final int nextFrame, final int repeatCount, final AnimationListener listener) {
			// Saved so that the intro set can report the old name while it plays.
			final String previousName = currentName;
			// The intro plays once, forced; when direction is negative the start counts from the
			// end, so an 8-frame set with firstFrame 2 starts at index 5.
			playInternal(firstName, true, direction > 0 ? firstFrame : getFrameCountOf(firstName) - 1 - firstFrame, 0, new AnimationListener() {

				@Override
				public void onStart(SpriteAnimation animation) {
					// Runs after playInternal has set the name and cleared queued, so isPlaying
					// still reports the old name and isQueued is true while the intro plays.
					currentName = previousName;
					queued = true;
				}

				@Override
				public void onFrame(SpriteAnimation animation, int frameIn) {
				}

				@Override
				public void onRepeat(SpriteAnimation animation, int repeatCountIn) {
				}

				@Override
				public void onFinished(SpriteAnimation animation) {
					// Starts the follow-up set forced, with the caller's start frame, repeat count
					// and listener, which replace this internal listener.
					playInternal(nextName, true, direction > 0 ? nextFrame : getFrameCountOf(nextName) - 1 - nextFrame, repeatCount, listener);

				}
			});
		}

		public void transitionWithListener(String nextName, String firstName, int firstFrame, int repeatCount, AnimationListener listener) {
			queueTransition(nextName, firstName, firstFrame, 0, repeatCount, listener);
		}

		public void transitionAfter(String nextName, String firstName, int firstFrame, AnimationListener listener) {
			queueTransition(nextName, firstName, firstFrame, 0, -1, listener);
		}

		public void playLooping(String setName, boolean forced) {
			playInternal(setName, forced, 0, -1, null);
		}

		public void playLoopingRepeat(String setName, boolean forced, int repeatCount) {
			playInternal(setName, forced, 0, repeatCount, null);
		}

		public void playLoopingRange(String setName, boolean forced, int fromFrame, int repeatCount) {
			playInternal(setName, forced, fromFrame, repeatCount, null);
		}

		/**
		 * Central start routine; every play and queue variant ends here.
		 */
		public void playInternal(String setName, boolean forced, int fromFrame, int repeatCount, AnimationListener listener) {
			queued = false;
			// Compares references, so without forcing, passing the same String object that is
			// current keeps the running animation untouched.
			if (currentName == setName && !forced) {
				return;
			}

			AnimationData set = findFrameSet(setName);
			// An unknown set still calls onStart and onFinished at once, so a chain waiting on the
			// listener moves on.
			if (set == null) {
				if (listener != null) {
					listener.onStart(this);
					listener.onFinished(this);
				}
				return;
			}

			// Counts below -1 are rejected after the lookup, so onPlayAnimation is not called for
			// them.
			if (repeatCount < -1) {
				return;
			}

			onPlayAnimation(animationName, setName, forced, fromFrame, repeatCount);

			if (spriteEnabled != null) {
				for (int i = 0; i < spriteEnabled.length; i++) {
					if (spriteEnabled[i] != 0) {
						TextureSprite sprite = sprites.get(i);
						if (sprite != null) {
							sprite.setVisible(false);
						}

					}
				}
			}

			currentName = setName;
			this.listener = listener;
			this.repeatCount = repeatCount;
			frameSet = set;
			frameCount = frameSet.frames.length;

			if (fromFrame >= 0 && fromFrame < frameCount) {
				frameIndex = fromFrame;
			} else {
				frameIndex = 0;
			}

			elapsed = 0;
			// Mode and direction are reset on each start, so setPlayMode and setDirection must
			// follow the play call to take effect.
			playMode = MODE_NORMAL;
			direction = 1;
			showFrame(frameIndex);

			if (listener != null) {
				listener.onStart(this);
			}
		}

		public void playLoopingWith(String setName, boolean forced, int repeatCount, AnimationListener listener) {
			playInternal(setName, forced, 0, repeatCount, listener);
		}

		public void playLoopingListener(String setName, boolean forced, AnimationListener listener) {
			playInternal(setName, forced, 0, -1, listener);
		}

		public void transitionNow(String fromName, String toName) {
			chainInternal(fromName, toName, 0, -1, null);
		}

		public void transitionRepeat(String fromName, String toName, int frames) {
			chainInternal(fromName, toName, 0, frames, null);
		}

		public void transitionRepeatRange(String fromName, String toName, int startFrame, int repeatCount) {
			chainInternal(fromName, toName, startFrame, repeatCount, null);
		}

		/**
		 * Plays a blend of two sets: over the frames both have, parts that both pose take the
		 * shorter set's pose, and later frames come from the longer set alone.
		 */
		public void chainInternal(String fromName, String toName, int theonFrame, int repeatCount, AnimationListener listener) {
			AnimationData currentSet = findFrameSet(fromName);
			AnimationData toSet = findFrameSet(toName);
			currentSet = findFrameSet(fromName);

			if (currentSet == null || toSet == null) {
				return;
			}

			if (repeatCount < -1) {
				return;
			}

			onTransitionAnimation(animationName, fromName, toName, theonFrame, repeatCount);

			if (spriteEnabled != null) {
				for (int i = 0; i < spriteEnabled.length; i++) {
					if (spriteEnabled[i] != 0) {
						TextureSprite sprite = sprites.get(i);
						if (sprite != null) {
							sprite.setVisible(false);
						}

					}
				}
			}

			// The current name becomes the from set, not the to set, and onStart runs before the
			// repeat count and frame are set.
			this.currentName = fromName;
			this.listener = listener;

			if (listener != null) {
				listener.onStart(this);
			}

			this.repeatCount = repeatCount;
			// a copy of the longer set is used, with the key frames of the shorter one copied into
			// it, so the loaded sets that every user of the data shares stay as they are
			if (currentSet.frames.length >= toSet.frames.length) {
				this.frameSet = copyOf(currentSet);
				for (int i = 0; i < toSet.frames.length; i++) {
					for (int j = 0; j < toSet.frames[i].length; j++) {
						KeyFrame toKeyFrame = toSet.frames[i][j];
						// Parts the shorter set poses but the longer one does not are dropped; for
						// example a 10-frame from set with a 4-frame to set takes the to poses in
						// frames 0 to 3 and keeps frames 4 to 9 unchanged.
						int first = indexOfPart(toKeyFrame.regionId, frameSet.frames[i]);
						if (first != -1) {
							KeyFrame fromKeyFrame = frameSet.frames[i][first];
							fromKeyFrame.copyFrom(toKeyFrame);
						}
					}
				}
			} else {
				frameSet = copyOf(toSet);
				for (int i = 0; i < currentSet.frames.length; i++) {
					for (int j = 0; j < currentSet.frames[i].length; j++) {
						KeyFrame fromKeyFrame = currentSet.frames[i][j];
						int first = indexOfPart(fromKeyFrame.regionId, frameSet.frames[i]);
						if (first != -1) {
							KeyFrame toKeyFrame = frameSet.frames[i][first];
							toKeyFrame.copyFrom(fromKeyFrame);
						}
					}
				}
			}

			frameCount = frameSet.frames.length;

			// A start frame outside the merged set falls back to 0.
			if (theonFrame >= 0 && theonFrame < frameCount) {
				frameIndex = theonFrame;
			} else {
				frameIndex = 0;
			}

			elapsed = 0;
			playMode = MODE_NORMAL;
			direction = 1;
			showFrame(frameIndex);

		}

		/**
		 * Builds new KeyFrame objects with the same frame and part layout, so copyFrom on the copy
		 * never touches the source set.
		 */
		private AnimationData copyOf(AnimationData set) {
			AnimationData copy = new AnimationData(set.name, set.frames.length);
			for (int i = 0; i < set.frames.length; i++) {
				copy.frames[i] = new KeyFrame[set.frames[i].length];
				for (int j = 0; j < set.frames[i].length; j++) {
					KeyFrame k = set.frames[i][j];
					copy.frames[i][j] = new KeyFrame(k.regionId, k.x, k.y, k.rotation, k.scaleX, k.scaleY, k.alpha);
				}
			}
			return copy;
		}

	}

	/**
	 * Callbacks from SpriteAnimation: onRepeat receives the passes left, -1 for an endless loop,
	 * and onFinished runs after the animation is already marked stopped.
	 */
	public static interface AnimationListener {
		public void onStart(SpriteAnimation animation);

		public void onFrame(SpriteAnimation animation, int frameIndex);

		public void onRepeat(SpriteAnimation animation, int repeatCount);

		public void onFinished(SpriteAnimation animation);
	}

}
