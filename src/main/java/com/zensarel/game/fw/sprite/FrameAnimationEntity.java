/*
 * Plays sprite-sheet animations by driving pooled sprites that live under the pool's parent entity
 * rather than under this entity. load takes the sheet data, obtains one sprite per bitmap name and
 * resolves its texture region. playAnimation picks a named sequence, and onManagedUpdate steps the
 * frame index at frameRate and calls showFrame, which hides every sprite and then places only
 * those named by the frame's key frames, relative to this entity's position and scale. Because the
 * sprites are not children, position, visibility, color, flip and z-index changes are copied onto
 * each sprite by hand.
 */
package com.zensarel.game.fw.sprite;

import android.graphics.Color;
import android.graphics.PointF;

import com.badlogic.gdx.utils.Array;

import org.andengine.engine.handler.physics.PhysicsHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;
import org.andengine.util.algorithm.collision.ShapeCollisionChecker;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

import com.zensarel.game.fw.utils.TextureCache;

public class FrameAnimationEntity extends Entity
{
	private static final String FLIP_PREFIX = "flip_";

	/**
	 * Callbacks from playback: started fires from playAnimation, frame-changed from every
	 * showFrame call, repeat-finished at each cycle end with the loop count before it is
	 * decremented, and finished once that count has run out.
	 */
	public interface FrameListener
	{
		void onAnimationFinished(FrameAnimationEntity animation);

		void onAnimationStarted(FrameAnimationEntity animation);

		void onFrameChanged(FrameAnimationEntity animation, int frameIndex);

		void onRepeatFinished(FrameAnimationEntity animation, int remainingLoops);
	}

	/**
	 * One sprite per bitmap name in the loaded sheet, in sheet order, so a key frame's regionId
	 * indexes straight into it; the sprites are taken from spritePool and handed back by
	 * clearSprites.
	 */
	protected Array<TextureSprite> sprites;
	protected String animationName;

	private float frameRate;

	private float frameTimer;

	private int direction;

	private int frameIndex;

	private int frameCount;

	private boolean flippedHorizontal;

	private boolean flippedVertical;

	public SpriteSheetData data;

	private FrameListener listener;

	/**
	 * Null until playAnimation finds a sequence; showFrame draws nothing while it is null.
	 */
	private AnimationData currentSequence;

	private float scale;

	/**
	 * -2 means stopped, -1 means loop forever, and n >= 0 means n more cycles after the current
	 * one, so playTimes(name, 2) runs three full cycles before onAnimationFinished.
	 */
	private int playRemaining;

	private int loopMode = 0;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_PINGPONG = 1;

	/**
	 * Local-space center handed to getTransformedCenter; recomputed by load from the sheet size
	 * and by setVertices from the polygon.
	 */
	private float[] centerPoint = { 0, 0 };
	/**
	 * Output buffer that getTransformedCenter overwrites and returns on every call.
	 */
	private float[] scratchCenter = { 0, 0 };

	/**
	 * Local collision polygon as x,y pairs; built lazily by getTransformedVertices as a centered
	 * rectangle unless setVertices supplies one first.
	 */
	private float[] vertices;

	private float[] transformedVertices;

	protected PhysicsHandler physicsHandler;

	protected SpritePool spritePool;

	public static final int ORIGIN_START = 0;
	public static final int ORIGIN_END = 1;

	protected TexturePackTextureRegionLibrary textureLibrary;

	/**
	 * Only 0 or 1 via setVariant; chooses the "$n" suffix tried first when regions are looked up.
	 */
	private int textureIndex;

	private boolean shaking;

	private float shakeDuration;

	private float shakeIntensity;

	private float shakeOriginX;

	private float shakeOriginY;

	private float shakeTime;

	/**
	 * The physics handler is registered here so velocity and acceleration move the entity on every
	 * update. The center is computed before any data is loaded, when getWidth and getHeight return
	 * -1, so it stays at (-0.5, -0.5) until load runs.
	 */
	public FrameAnimationEntity(SpritePool pSpritePool)
	{
		this.spritePool = pSpritePool;
		this.scale = -1;
		this.direction = 1;
		sprites = new Array<TextureSprite>();
		frameRate = 24;
		scale = 1;
		playRemaining = -2;
		frameIndex = 0;
		frameTimer = 0;
		registerUpdateHandler(physicsHandler = new PhysicsHandler(this));
		centerPoint[0] = getWidth() * 0.5f;
		centerPoint[1] = getHeight() * 0.5f;
		animationName = "";
	}

	/**
	 * Walks backwards, handing each sprite back to the pool, then empties the list, so regionIds
	 * from the old sheet no longer resolve.
	 */
	private void clearSprites()
	{
		for (int i = sprites.size - 1; i >= 0; i--)
		{
			TextureSprite sprite = sprites.get(i);
			if (sprite != null)
				spritePool.release(sprite);
		}
		sprites.clear();
	}

	/**
	 * Drops a leading "flip_" and anything from the first "#" on, so "flip_arm#2" becomes "arm"
	 * and "arm" stays "arm".
	 */
	public static String getBaseName(String regionName)
	{
		if (regionName.startsWith(FLIP_PREFIX))
			regionName = regionName.substring(5);
		int hash = regionName.indexOf("#");
		String base = regionName.substring(0, hash >= 0 ? hash : regionName.length());
		return base;
	}

	/**
	 * Linear search returning the first sequence whose name matches, or null when no sheet is
	 * loaded.
	 */
	private AnimationData findSequence(String name)
	{
		if (data == null)
			return null;
		for (int i = 0; i < data.animations.length; i++)
		{
			if (data.animations[i].name.equals(name))
				return data.animations[i];
		}
		return null;
	}

	/**
	 * Tries, in order, the library with the "$index" suffix, the library without it, then
	 * TextureCache with and without the suffix; a negative index skips the suffixed tries. For
	 * "arm" with index 1 the first key tried is "arm$1.png".
	 */
	public static ITextureRegion findRegion(String pRegionName,
			TexturePackTextureRegionLibrary pTextureLibrary, int pTextureIndex)
	{
		ITextureRegion region = null;
		if (pTextureLibrary != null)
		{
			if (pTextureIndex >= 0)
				region = pTextureLibrary.get(pRegionName + "$" + pTextureIndex + ".png");
			if (region == null)
				region = pTextureLibrary.get(pRegionName + ".png");
		}
		if (region == null)
		{
			if (pTextureIndex >= 0)
				region = TextureCache.getRegion(pRegionName + "$" + pTextureIndex + ".png");
			if (region == null)
				region = TextureCache.getRegion(pRegionName + ".png");
		}
		return region;
	}

	/**
	 * Key-frame offsets are multiplied by the sheet scale and by this entity's scale, and the key
	 * frame's scale and alpha are multiplied by the entity's, so scaling or fading the entity
	 * carries through to every part.
	 */
	private void applyKeyFrame(KeyFrame keyframe)
	{
		TextureSprite sprite = sprites.get(keyframe.regionId);
		if (sprite == null)
			return;
		// Clears the sprite's own update handlers before the key frame is applied.
		sprite.clearUpdateHandlers();
		if (sprite.active)
		{
			sprite.setVisible(true);
			sprite.setPositionWithOffset(getX(), getY(), keyframe.x * scale * getScaleX(), keyframe.y
					* scale * getScaleY());
			sprite.setRotation(keyframe.rotation);
			sprite.setScaleX(keyframe.scaleX * getScaleX());
			sprite.setScaleY(keyframe.scaleY * getScaleY());
			sprite.setAlpha(getAlpha() * keyframe.alpha);
		}
		else
			sprite.setVisible(false);
	}

	public void play(String name)
	{
		playAnimation(name, ORIGIN_START, -1, null);
	}

	public void playTimes(String name, int times)
	{
		playAnimation(name, ORIGIN_START, times, null);
	}

	public void playFrom(String name, int origin, int times)
	{
		playAnimation(name, origin, times, null);
	}

	/**
	 * An unknown name or times below -1 returns without touching any state. Loop mode is reset to
	 * MODE_DEFAULT and direction made positive here, so setLoopMode or setDirection must be called
	 * after this to take effect; an origin outside 0..frameCount-1 falls back to frame 0.
	 */
	public void playAnimation(String name, int origin, int times, FrameListener fl)
	{
		AnimationData sequence = findSequence(name);
		sequence = findSequence(name);
		if (sequence == null)
			return;
		if (times < -1)
			return;
		animationName = name;
		listener = fl;
		if (listener != null)
			listener.onAnimationStarted(this);
		playRemaining = times;
		currentSequence = sequence;

		frameCount = sequence.frames.length;

		if (origin >= 0 && origin < frameCount)
			frameIndex = origin;
		else
			frameIndex = ORIGIN_START;

		frameTimer = 0;
		loopMode = MODE_DEFAULT;
		direction = direction < 0 ? -direction : direction;
		showFrame(frameIndex);
	}

	public void setVelocity(float x, float y)
	{
		setVelocityX(x);
		setVelocityY(y);
	}

	public void playTimesWithListener(String name, int times, FrameListener fl)
	{
		playAnimation(name, ORIGIN_START, times, fl);
	}

	public void playWithListener(String name, FrameListener fl)
	{
		playAnimation(name, ORIGIN_START, -1, fl);
	}

	/**
	 * Must run before any play call, since sequences and sprites come from the sheet; earlier
	 * sprites go back to the pool first.
	 */
	public void load(SpriteSheetData ss, TexturePackTextureRegionLibrary textureLibrary)
	{
		currentSequence = null;
		scale = -1;
		direction = 1;
		data = ss;
		this.textureLibrary = textureLibrary;

		String[] filenames = ss.bitmaps;

		clearSprites();

		for (int i = 0; i < filenames.length; i++)
		{
			String filename = filenames[i];
			TextureSprite sprite = spritePool.obtain();
			sprites.add(sprite);
			sprite.active = true;
			// Regions are looked up by base name, so "flip_" and "#" variants of one image share a
			// texture and differ only by the mirrored flag.
			sprite.setTextureRegion(loadRegion(getBaseName(filename)));
			sprite.setName(filename);
			sprite.resetState();
			if (filename.startsWith(FLIP_PREFIX))
				sprite.mirrored = true;
			sprite.setVisible(false);
		}

		frameRate = data.fps;

		// scale was set to -1 above, so this runs on every load: a first bitmap whose cached
		// region is 200 wide on a sheet with baseWidth 100 gives scale 2. It reads only
		// TextureCache and needs a region for the first bitmap.
		if (scale < 0)
		{
			scale = findGlobalRegion(getBaseName(filenames[0])).getWidth() / ss.baseWidth;
		}

		playRemaining = -2;
		frameIndex = 0;
		frameTimer = 0;

		centerPoint[0] = getWidth() * 0.5f;
		centerPoint[1] = getHeight() * 0.5f;

		// Re-applies the stored flip flags so the newly obtained sprites match the entity.
		setFlippedHorizontal(flippedHorizontal);
		setFlippedVertical(flippedVertical);
		getSpritePool().sortChildren();
	}

	/**
	 * Arrays of unequal length change nothing; each original is matched against sprite names, that
	 * is the sheet's bitmap names, and the sprite's offset is reset to zero.
	 */
	public void replaceRegions(String[] originals, String[] replacements)
	{
		if (originals.length != replacements.length)
			return;
		for (int i = 0; i < originals.length; i++)
		{
			for (int j = 0; j < sprites.size; j++)
			{
				if (originals[i].equals(sprites.get(j).getName()))
				{
					sprites.get(j).setTextureRegion(loadRegion(replacements[i]));
					sprites.get(j).setOffset(0, 0);
					// Moves on to the next original after the first sprite that it names.
					break;
				}
			}
		}
	}

	/**
	 * Like replaceRegions, but keeps the offset, and when the entity is flipped it re-flips the
	 * swapped sprite and redraws the current frame.
	 */
	public void replaceRegionsWithPoints(String[] originals, String[] replacements, PointF[] points)
	{
		if (originals.length != replacements.length)
			return;
		for (int i = 0; i < originals.length; i++)
		{
			for (int j = 0; j < sprites.size; j++)
			{
				if (originals[i].equals(sprites.get(j).getName()))
				{
					sprites.get(j).setTextureRegion(loadRegion(replacements[i]));
					if (flippedHorizontal)
					{
						sprites.get(j).setFlippedHorizontal(flippedHorizontal);
						showFrame(frameIndex);
					}
					break;
				}
			}
		}
	}

	public boolean hasAnimation(String animationName)
	{
		if (data == null)
			return false;
		for (int i = 0; i < data.animations.length; i++)
		{
			if (data.animations[i].name.equals(animationName))
				return true;
		}
		return false;
	}

	/**
	 * The rectangle is built once from the size at the first call, so later scale changes reach it
	 * only through the scene transform. The same array is returned each time and overwritten by
	 * the next call.
	 */
	public float[] getTransformedVertices()
	{
		if (vertices == null)
		{
			vertices = new float[8];
			transformedVertices = new float[8];
			float x1 = -getWidth() * 0.5f;
			float y1 = -getHeight() * 0.5f;
			float x2 = getWidth() * 0.5f;
			float y2 = getHeight() * 0.5f;
			vertices[0] = x1;
			vertices[1] = y1;
			vertices[2] = x2;
			vertices[3] = y1;
			vertices[4] = x2;
			vertices[5] = y2;
			vertices[6] = x1;
			vertices[7] = y2;
		}
		int size = vertices.length;
		for (int i = 0; i < size; i++)
			transformedVertices[i] = vertices[i];
		this.getLocalToSceneTransformation().transform(transformedVertices);
		return transformedVertices;
	}

	public float getPositionX()
	{
		return getX();
	}

	public float getPositionY()
	{
		return getY();
	}

	public float[] getTransformedCenter()
	{
		for (int i = 0; i < 2; i++)
			scratchCenter[i] = centerPoint[i];
		getLocalToSceneTransformation().transform(scratchCenter);
		return scratchCenter;
	}

	public String getAnimationName()
	{
		return animationName;
	}

	public float getDefaultFrameRate()
	{
		if (data != null)
			return data.fps;
		return 24f;
	}

	public float getFrameRate()
	{
		return frameRate;
	}

	public int getFrameCount(String sequenceName)
	{
		return findSequence(sequenceName).frames.length;
	}

	public int getDirection()
	{
		return direction;
	}

	public SpritePool getSpritePool()
	{
		return spritePool;
	}

	public TextureSprite getSprite(int index)
	{
		if (index >= 0 && index < sprites.size)
			return sprites.get(index);
		return null;
	}

	public TextureSprite getSpriteByName(String name)
	{

		for (int i = 0; i < sprites.size; i++)
		{
			TextureSprite sprite = sprites.get(i);
			if (sprite != null && sprite.getName().equals(name))
				return sprite;
		}
		return null;
	}

	public Array<TextureSprite> getSpritesByPrefix(String begin_with)
	{
		Array<TextureSprite> to_return = new Array<TextureSprite>();
		for (int i = 0; i < sprites.size; i++)
		{
			TextureSprite sprite = sprites.get(i);
			if (sprite != null && sprite.getName().startsWith(begin_with))
				to_return.add(sprite);
		}
		return to_return;
	}

	protected ITextureRegion loadRegion(String name)
	{
		return findRegion(name, textureLibrary, textureIndex);
	}

	protected ITextureRegion findGlobalRegion(String name)
	{
		return findRegion(name, null, textureIndex);
	}

	/**
	 * Both shapes must be visible. The other shape's scene polygon comes from the physics sprite
	 * types or, for a plain RectangularShape, its four corners; any other shape never collides.
	 */
	public boolean collidesWith(IShape pOtherShape)
	{
		if (!isVisible() || !pOtherShape.isVisible())
			return false;
		float[] vertices1;
		vertices1 = getTransformedVertices();
		if (vertices1.length == 0)
			return false;
		float[] vertices2 = new float[0];

		if (pOtherShape instanceof AnimatedPhysicsSprite)
			vertices2 = ((AnimatedPhysicsSprite) pOtherShape).getSceneVertices();
		else if (pOtherShape instanceof PhysicsSprite)
			vertices2 = ((PhysicsSprite) pOtherShape).getSceneVertices();
		else if (pOtherShape instanceof TiledPhysicsSprite)
			vertices2 = ((TiledPhysicsSprite) pOtherShape).getSceneVertices();
		else if (pOtherShape instanceof RectangularShape)
		{
			final RectangularShape r = (RectangularShape) pOtherShape;
			vertices2 = new float[8];
			RectangularShapeCollisionChecker.fillVertices(r, vertices2);
		}
		else
			return false;

		if (vertices2.length == 0)
			return false;

		return ShapeCollisionChecker.checkCollision(vertices1, vertices1.length / 2, vertices2,
				vertices2.length / 2);
	}

	public int getVariant()
	{
		return textureIndex;
	}

	public boolean isFlippedHorizontal()
	{
		return flippedHorizontal;
	}

	public boolean isFlippedVertical()
	{
		return flippedVertical;
	}

	/**
	 * Clears both flips, stops playback and returns all sprites to the pool; load is needed before
	 * playing again.
	 */
	public void stop()
	{
		reset();
		playRemaining = -2;
		clearSprites();
	}

	/**
	 * Returns -1 while no sheet is loaded, otherwise the sheet height times the sheet scale.
	 */
	public float getHeight()
	{
		if (data != null)
			return data.height * scale;
		else
			return -1;
	}

	public float getWidth()
	{
		if (data != null)
			return data.width * scale;
		else
			return -1;
	}

	public void setAcceleration(float x, float y)
	{
		physicsHandler.setAcceleration(x, y);
	}

	public void setAngularVelocity(float pAngularVelocity)
	{
		physicsHandler.setAngularVelocity(pAngularVelocity);
	}

	/**
	 * Replaces the collision polygon and sets the center to the vertex average: corners (0,0),
	 * (2,0), (2,2), (0,2) give totals 4 and 4 and n = 8, so the center is 4 * 2 / 8 = 1 on each
	 * axis.
	 */
	public void setVertices(float[] vertices2)
	{
		vertices = vertices2;
		int n = vertices2.length;
		int totalX = 0;
		int totalY = 0;
		for (int i = 0; i < n / 2; i++)
		{
			totalX += vertices[i * 2 + 0];
			totalY += vertices[i * 2 + 1];
		}
		centerPoint[0] = totalX * 2 / n;
		centerPoint[1] = totalY * 2 / n;
		transformedVertices = new float[vertices.length];
	}

	/**
	 * Uses only the RGB channels, scaled from 0..255 to 0..1; 0xFF8000 gives 1.0, about 0.502 and
	 * 0.0, and alpha is left unchanged.
	 */
	public void setTintColor(int pColor)
	{
		setColor(Color.red(pColor) / 255f, Color.green(pColor) / 255f, Color.blue(pColor) / 255f);
	}

	public float getVelocityX()
	{
		return physicsHandler.getVelocityX();
	}

	public void setFlippedHorizontal(boolean pFlipped)
	{
		flippedHorizontal = pFlipped;

		for (int i = 0; i < sprites.size; i++)
		{
			TextureSprite sprite = sprites.get(i);
			if (sprite != null)
				sprite.setFlippedHorizontal(pFlipped);
		}
	}

	public void setFrameRate(float frameRate)
	{
		this.frameRate = frameRate;
	}

	/**
	 * Notifies the listener even for an out-of-range index; every sprite is hidden first, so an
	 * index outside the sequence leaves nothing drawn.
	 */
	public void showFrame(int index)
	{
		if (currentSequence == null)
			return;
		if (listener != null)
			listener.onFrameChanged(this, index);
		for (int j = 0; j < sprites.size; j++)
		{
			Sprite s = sprites.get(j);
			if (s != null)
				s.setVisible(false);
		}
		if (index >= 0 && index < currentSequence.frames.length)
		{
			KeyFrame[] frame = currentSequence.frames[index];
			for (int i = 0; i < frame.length; i++)
			{
				KeyFrame keyframe = frame[i];
				applyKeyFrame(keyframe);
			}
		}
	}

	@Override
	protected void onManagedUpdate(final float sec)
	{

		// Runs only while playback is active, that is playRemaining is not -2.
		if (playRemaining > -2)
		{
			frameTimer += sec;
			final float interval = 1f / frameRate;
			// At most one frame advances per update, and the surplus time stays in frameTimer for
			// the next update.
			if (frameTimer >= interval)
			{
				frameTimer -= interval;
				frameIndex += direction;
				// The cycle ends on the last frame when moving forward and on frame 0 when moving
				// backward.
				final int origin = direction < 0 ? 0 : frameCount - 1;
				if (frameIndex < 0 || frameIndex >= frameCount)
					// back to first frame
					frameIndex = frameCount - origin - 1;
				if (frameIndex < frameCount)
					showFrame(frameIndex);
				if (frameIndex == origin) // last frame
				{
					if (loopMode == MODE_PINGPONG) // change direction
						direction = -direction;

					if (frameIndex < 0)
						frameIndex = 0;

					if (listener != null)
						listener.onRepeatFinished(this, playRemaining);
					if (playRemaining > 0)
						playRemaining--; // loop X
					else if (playRemaining == 0) // end of loops: next
					{
						// Back to the stopped state; onAnimationFinished is called here when the
						// loops end.
						playRemaining = -2;
						if (listener != null)
							listener.onAnimationFinished(this);
					}
				}
			}
		}

		if (shaking)
		{
			shakeTime += sec;
			if (shakeIntensity > 0)
			{
				// The intensity shrinks by its own fraction sec / shakeDuration on each update, so
				// the jitter fades over the shake.
				shakeIntensity -= shakeIntensity * sec / shakeDuration;
			}
			// When the shake ends the entity returns to where it stood before the shake and its
			// rotation is cleared.
			if (shakeTime > shakeDuration)
			{
				shaking = false;
				shakeTime = 0;
				setPosition(shakeOriginX, shakeOriginY);
				setRotationCenter(0.0f, 0.0f);
				setRotation(0.0f);
			}
			else
			{
				final float rand_x;
				final float rand_y;
				// Each axis gets a random sign and a random size of up to the current intensity
				// around the saved origin.
				if (Math.random() < 0.5)
					rand_x = -1; 
				else
					rand_x = 1;

				if (Math.random() < 0.5)
					rand_y = -1;
				else
					rand_y = 1;
				setPosition((float) (shakeOriginX + Math.random() * shakeIntensity * rand_x),
						(float) (shakeOriginY + Math.random() * shakeIntensity * rand_y));
			}
		}

		super.onManagedUpdate(sec);
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public void setAnimationName(String animationName)
	{
		this.animationName = animationName;
	}

	public void setLoopMode(int mode)
	{
		loopMode = mode;
	}

	/**
	 * Clears only the flips; playback, position and sprites are left as they are.
	 */
	@Override
	public void reset()
	{
		setFlippedHorizontal(false);
		setFlippedVertical(false);
	}

	/**
	 * Any value but 0 or 1 is ignored; each sprite's region is looked up again from its base name
	 * under the new suffix.
	 */
	public void setVariant(int variant)
	{
		if ((variant != 0 && variant != 1))
			return;

		this.textureIndex = variant;
		for (int j = 0; j < sprites.size; j++)
		{
			TextureSprite sprite = sprites.get(j);
			if (sprite != null)
				sprite.setTextureRegion(loadRegion(getBaseName(sprite.getName())));
		}
	}

	@Override
	public void setColor(float red, float green, float blue)
	{
		super.setColor(red, green, blue);
		for (int j = 0; j < sprites.size; j++)
		{
			TextureSprite sprite = sprites.get(j);
			// Sprites whose names contain "chem" or "choc" keep their own color.
			if (sprite != null && !sprite.getName().contains("chem")
					&& !sprite.getName().contains("choc"))
				sprite.setColor(red, green, blue);
		}
	}

	public void setFlippedVertical(boolean pFlipped)
	{
		flippedVertical = pFlipped;
		for (int i = 0; i < sprites.size; i++)
		{
			TextureSprite sprite = sprites.get(i);
			if (sprite != null)
				sprite.setFlippedVertical(pFlipped);
		}
	}

	/**
	 * Redraws the current frame while playing, since the sprites are not children and would not
	 * follow on their own.
	 */
	@Override
	public void setPosition(float pX, float pY)
	{
		super.setPosition(pX, pY);
		if (currentSequence != null && playRemaining > -2)
			showFrame(frameIndex);
	}

	/**
	 * Hiding also stops updates, moves every sprite to (-500, -500), zeroes velocity and stops
	 * playback; showing again does not resume it.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		setIgnoreUpdate(!visible);
		if (!visible)
		{
			int len = sprites.size;
			for (int i = 0; i < len; i++)
			{
				TextureSprite sprite = sprites.get(i);
				if (sprite != null)
				{
					sprite.setPosition(-500, -500);
					sprite.setVisible(false);
				}
			}
			setVelocity(0, 0);
			playRemaining = -2;
		}
	}

	@Override
	public void setZIndex(int pZIndex)
	{
		// The value is copied onto each sprite because those sprites are what the pool parent
		// sorts.
		mZIndex = pZIndex;
		int numSprites = sprites.size;
		for (int i = 0; i < numSprites; i++)
		{
			Sprite sprite = sprites.get(i);
			if (sprite != null)
				sprite.setZIndex(pZIndex);
		}
	}

	public void setVelocityX(float x)
	{
		physicsHandler.setVelocityX(x);
	}

	public void setVelocityY(float y)
	{
		physicsHandler.setVelocityY(y);
	}

	/**
	 * With sort set, the pool parent is sorted before and after the new z-index is applied.
	 */
	public void setZIndexAndSort(int zIndex, boolean sort)
	{
		if (sort)
		{
			getSpritePool().sortChildren();
			setZIndex(zIndex);
			getSpritePool().sortChildren();
		}
		else
		{
			setZIndex(zIndex);
		}
	}

	/**
	 * A second call while shaking snaps back to the original origin and keeps it, restarting the
	 * timer with the new duration and intensity.
	 */
	public void shake(float duration, float intensity)
	{
		if (shaking)
		{
			setPosition(shakeOriginX, shakeOriginY);
		}
		else
		{
			shakeOriginX = getX();
			shakeOriginY = getY();
			shaking = true;
		}
		shakeDuration = duration;
		shakeIntensity = intensity;
		shakeTime = 0;
	}

	public float getVelocityY()
	{
		return physicsHandler.getVelocityY();
	}
}
