/*
 * Draws pooled weather particles (snow, rain, falling leaves or drifting paper) through one sprite
 * batch bound to a single texture. setWeather picks the type, swaps the batch texture if needed,
 * chooses how many pooled Flake objects are live and re-seeds all of them. Each onManagedUpdate
 * then moves the live flakes, queues them into the batch and submits it, and onManagedDraw renders
 * it with a matrix setup that depends on the type. Flakes read the owner's weatherType, regions,
 * camera and margins, so those must be set before reset runs. A negative type stops both updating
 * and drawing.
 */
package com.zensarel.game.zombieage3.map;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.BatchSpriteGroup;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;

import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;

public class WeatherBatch extends BatchSpriteGroup implements TileKind {
	/**
	 * Regions for the leaf and paper types; setLeafRegions replaces them, and reset and update
	 * pick one at random per flake.
	 */
	private ITextureRegion[] leafRegions = new ITextureRegion[3];
    /**
     * Region for snow and rain; its texture is the one the batch currently draws from.
     */
    private ITextureRegion dropRegion = TextureCache.getRegion("snow.png");
	private boolean rainMode;

	/**
	 * Weather type 0 to 5, or negative for none; the default of 0, together with a particleCount
	 * of 0, draws nothing until setWeather runs.
	 */
	private int weatherType;

	/**
	 * Number of pooled flakes, counted from index 0, that are updated and drawn.
	 */
	private int particleCount;
    private float windDrift;

    private float spawnHeight;
    /**
     * Width given to the constructor, subtracted from the pivot in updateParallax.
     */
    private float spawnWidth;

	// pooled particle state
	private Array<Flake> particles;

	// cached camera and tuning
	private Camera camera;
    /**
     * Distance past the view edges, scaled by SCALE_FACTOR, used to start flakes off-screen and to
     * detect exits.
     */
    private float margin;
    /**
     * Wider scaled bound used for snow and paper exits and for the spread of respawned snow.
     */
    private float windRange;
	private boolean hasDropRegion;
	private boolean hasLeafRegions;

	/**
	 * Binds the batch to the snow texture; the pool holds 80 flakes, which is the upper bound for
	 * particleCount.
	 */
	public WeatherBatch(float pWidth, float pHeight) {
        super(TextureCache.getRegion("snow.png").getTexture(), 85, RGame.vbo);

        spawnWidth = pWidth;
        spawnHeight = pHeight;

		particles = new Array<Flake>();
		for (int i = 0; i < 80; i++) {
			particles.add(new Flake());
		}

		// The camera is cached once; reset and update read its current bounds on each call.
		camera = RGame.getContext().getCamera();
        margin = 20 * RGame.SCALE_FACTOR;
        windRange = 200 * RGame.SCALE_FACTOR;
	}

    /**
     * A batch draws from one texture, so it is switched only when the new region lives on another
     * texture; a same-texture region just replaces dropRegion.
     */
    private void setDropRegion(ITextureRegion pRegion) {
        if (!dropRegion.getTexture().equals(
                pRegion.getTexture())) {
            setTexture(pRegion.getTexture());
        }
        dropRegion = pRegion;
    }

    private void setLeafRegions(ITextureRegion[] pRegions) {
        // The texture is compared only through the first region, so all regions in a set should
        // share one texture.
        setDropRegion(pRegions[0]);
		leafRegions = pRegions;
	}

	/**
	 * Any value of 0 or more re-seeds the whole pool; a negative value only stores the type, which
	 * disables update and draw.
	 */
	public void setWeather(int pTileIndex) {
		Logger.error("Weather::load()", pTileIndex);

        weatherType = pTileIndex;
        if (weatherType > -1) {
            switch (weatherType) {
                case 0: {
                    setDropRegion(TextureCache.getRegion("snow.png"));
                    // MathUtils.random on ints includes both ends, so with the 80-flake pool snow
                    // gets 20 to 40 live flakes.
                    particleCount = MathUtils.random(particles.size / 4, particles.size / 2);
                    break;
                }
                case 1: {
                    setDropRegion(TextureCache.getRegion("rain.png"));

                    // 13 to 20 flakes, since 80 / 6 rounds down to 13.
                    particleCount = MathUtils.random(particles.size / 6,
                            particles.size / 4);
                    rainMode = true;
                    break;
                }
                case 2: {
                    setDropRegion(TextureCache.getRegion("snow.png"));

                    // 40 to 53 flakes.
                    particleCount = MathUtils.random(particles.size / 2,
                            particles.size * 2 / 3);
                    break;
                }
                case 3: {
                    setDropRegion(TextureCache.getRegion("rain.png"));

                    // 20 to 32 flakes.
                    particleCount = MathUtils.random(particles.size / 4,
                            particles.size * 2 / 5);
                    rainMode = true;
                    break;
                }
                case 4: {
                    ITextureRegion[] regions = {
                            TextureCache.getRegion("leaf_3.png"),
                            TextureCache.getRegion("leaf_4.png"),
                            TextureCache.getRegion("leaf_5.png"),
                            TextureCache.getRegion("leaf_6.png")};
                    // Regions are set before the reset loop below, so each flake can pick one.
                    particleCount = MathUtils.random(2, 4);
                    setLeafRegions(regions);
                    break;
                }
                case 5: {
                    ITextureRegion[] regions = {
                            TextureCache.getRegion("paper_0.png"),
                            TextureCache.getRegion("paper_1.png"),
                            TextureCache.getRegion("paper_2.png"),
                            TextureCache.getRegion("paper_3.png")};
                    particleCount = MathUtils.random(2, 3);
                    setLeafRegions(regions);
                    break;
                }
            }
            // Every pooled flake is reset, not just the live ones, and only after weatherType and
            // the regions are set, since reset reads both.
            for (int i = 0; i < particles.size; i++) {
                particles.get(i).reset();
            }
        }
    }

    /**
     * Shifts the whole batch by windDrift times the reference, e.g. a windDrift of 0.5 and a pRef
     * of 200 move it to x 100.
     */
    public void setParallaxX(float pRef) {
        setX(windDrift * pRef);
    }

	/**
	 * With pivot 1000, width 800 and bound 400, windDrift is 0.5; a viewBound of 0 gives an
	 * infinite or NaN drift rather than an exception.
	 */
	public void updateParallax(float refPivot, float viewBound) {
        windDrift = (refPivot - spawnWidth) / viewBound;
    }

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		if (weatherType < 0) {
			return;
		}
		// Rain draws with the camera's scene matrix as projection and an identity model-view,
		// fitting its positions kept within the CAMERA_WIDTH by CAMERA_HEIGHT range; the other
		// types draw inside the inherited model-view, which is saved and restored around the call.
		switch (weatherType) {
		case 1:
		case 3: {
			pGLState.pushProjectionGLMatrix();
			pCamera.onApplyCameraSceneMatrix(pGLState);
			pGLState.loadModelViewGLMatrixIdentity();
			super.onManagedDraw(pGLState, pCamera);
			pGLState.popProjectionGLMatrix();
			break;
		}
		default: {
			pGLState.pushModelViewGLMatrix();
			super.onManagedDraw(pGLState, pCamera);
			pGLState.popModelViewGLMatrix();
			break;
		}
		}
	}

	@Override
    public void onManagedUpdate(final float pSecondsElapsed) {
		// Returning before the superclass update also stops this entity's children and modifiers
		// while the weather is off.
		if (weatherType < 0) {
			return;
		}
		super.onManagedUpdate(pSecondsElapsed);

        // Flakes are moved and queued into the batch during update, and submit hands them over for
        // the next draw. Leaves and paper use their own region, snow and rain the shared
        // dropRegion, with alpha as the last argument.
        if (particleCount > 0) {
            for (int i = 0; i < particleCount; i++) {
                Flake p = particles.get(i);
                p.update(pSecondsElapsed);
            switch (weatherType) {
                case 4:
                case 5: {
                    draw(p.region, p.x, p.y,
                            p.region.getWidth() * p.scaleX, p.region.getHeight()
                                    * p.scaleY, p.angle, 1, 1, 1, p.alpha);
                    break;
                }
                default: {
                    draw(dropRegion, p.x, p.y, dropRegion.getWidth()
                            * p.scaleX, dropRegion.getHeight() * p.scaleY,
                            p.angle, 1, 1, 1, p.alpha);
                    break;
                }
            }
			}

			submit();
		}
	}

	/**
	 * One pooled particle: x and y are the drawn position, while baseX and baseY carry the path
	 * that sway is added to.
	 */
	class Flake {
		public float x;
		public float y;
		private float speedX;
		private float speedY;

		private float swayAmplitude;
		private float baseX;
		private float baseY;
		public float scaleX;
		public float scaleY;
		public float alpha;
		private float angle;
		private float spin;
		private ITextureRegion region;

		/**
		 * Seeds the flake for the current weatherType, then scales speeds and sway by
		 * SCALE_FACTOR, so the tuning numbers are at base scale; any other type leaves the fields
		 * as they were.
		 */
		public void reset() {
			Random rnd = new Random();

			switch (weatherType) {
			case 4: {
				region = leafRegions[MathUtils.random(0,
						leafRegions.length - 1)];
				scaleX = scaleY = MathUtils.random(0.8f, 1.1f);
				angle = MathUtils.random(0, 360);
				spin = MathUtils.random(1f, 3f);

				speedX = MathUtils.random(1f, 2f);
				speedY = MathUtils.random(2f, 4f);
				swayAmplitude = MathUtils.random(1f, 2f);

				baseX = MathUtils.random(camera.getXMin(), camera.getXMax());
				baseY = camera.getYMin() - margin;

				// random(0, 2) yields 0, 1 or 2, so a new leaf starts visible one time in three;
				// respawns in update use even odds.
				if (1 > MathUtils.random(0, 2)) {
					alpha = 1;
				} else {
					alpha = 0;
				}
				break;
			}
			case 5: {
				region = leafRegions[MathUtils.random(0,
						leafRegions.length - 1)];
				scaleX = scaleY = MathUtils.random(0.75f, 1.0f);
				angle = MathUtils.random(0, 360);
				speedY = MathUtils.random(0.5f, 1.5f);

				// Paper enters past the right edge within a vertical band and is blown leftwards
				// quickly.
				speedX = MathUtils.random(6f, 10f);
				swayAmplitude = MathUtils.random(1f, 2f);

				baseY = MathUtils.random(camera.getYMin() + margin * 6,
						camera.getYMax() - (margin * 4));
				baseX = camera.getXMax()
						+ MathUtils.random(margin, margin * 4);

				if (1 > MathUtils.random(0, 2)) {
					alpha = 1;
				} else {
					alpha = 0;
				}

				spin = MathUtils.random(2f, 5f);
				break;
			}
			case 0:
			case 2: {
				// start somewhere inside the camera view with a small drift, fall and sway
				speedX = 0.075f + rnd.nextFloat() * 0.75f;
				speedY = 0.375f + rnd.nextFloat() * 1.875f;
				swayAmplitude = 0.1f + rnd.nextFloat() * 2f;
				scaleX = scaleY = MathUtils.random(0.3f, 0.8f);
				// Smaller flakes are more opaque: scale 0.3 gives alpha 0.775, scale 0.8 gives
				// 0.4.
				alpha = 1 - 0.75f * scaleY;
				baseX = MathUtils.random(camera.getXMin(), camera.getXMax());
				baseY = MathUtils.random(camera.getYMin(), camera.getYMax());
				break;
			}
			case 1:
			case 3: {
				// Rain falls at a fixed 12 degree slant. A dist of 30 gives speedX about 6.2 and
				// speedY about 29.3 before scaling, and the flake scale of dist / 30 ranges from
				// 0.5 to 1, stretched up to 1.2 times vertically.
				float dist = MathUtils.random(15f, 30f);
				angle = 12;

				speedX = MathUtils.sinDeg(angle) * dist;
				speedY = MathUtils.cosDeg(angle) * dist;

				// Rain starts in screen coordinates, not camera bounds.
				baseX = MathUtils.random(0f, RGame.CAMERA_WIDTH);
				baseY = MathUtils.random(0f, RGame.CAMERA_HEIGHT);
				scaleX = scaleY = dist / 30f;
				alpha = 1;
				scaleY *= MathUtils.random(1f, 1.2f);
				break;
			}
			}

			x = baseX;
			y = baseY;

			speedX *= RGame.SCALE_FACTOR;
			speedY *= RGame.SCALE_FACTOR;
			swayAmplitude *= RGame.SCALE_FACTOR;
		}

		/**
		 * Moves by fixed steps per call; pSecondsElapsed is not read, so speeds are distances per
		 * update.
		 */
		public void update(float pSecondsElapsed) {
			switch (weatherType) {
			case 4: {
				baseX = baseX - speedX;
				baseY = baseY + speedY;
				x = baseX;
				y = baseY;

				// The sideways sway is a cosine of baseX, so it is tied to horizontal travel.
				x = (float) (baseX - swayAmplitude * Math.cos(baseX * 0.017453292F));

				// A leaf respawns just above the top once it falls below the view or leaves either
				// side. One leaving left re-enters near the right edge, one leaving right
				// re-enters near the left edge, and one leaving the bottom re-enters anywhere
				// across the view shifted right by two margins.
				if (y > (margin + camera.getYMax())
						|| x < (-margin + camera.getXMin())
						|| x > (margin * 2 + camera.getXMax())) {
					region = leafRegions[MathUtils.random(0,
							leafRegions.length - 1)];

					if (y > camera.getYMax() + margin) { // below the view
						x = MathUtils.random(camera.getXMin() + margin * 2,
								camera.getXMax() + margin * 2);
					} else if (x < -margin + camera.getXMin()) { // left
						x = MathUtils.random(-margin, margin * 2)
								+ camera.getXMax();
					} else {// right
						x = MathUtils.random(-margin, margin * 2)
								+ camera.getXMin();
					}

					y = camera.getYMin() - margin;

					angle = MathUtils.random(0, 360);
					spin = MathUtils.random(1f, 3f);

					speedX = MathUtils.random(1f, 3f);
					speedY = MathUtils.random(2f, 4f);
					swayAmplitude = MathUtils.random(1f, 2f);
					baseY = y;
					baseX = x;

					scaleX = scaleY = MathUtils.random(0.8f, 1.1f);

					if (MathUtils.randomBoolean()) {
						alpha = 1;
					} else {
						alpha = 0;
					}

					// Respawned values are rescaled here because reset is not called.
					speedX *= RGame.SCALE_FACTOR;
					speedY *= RGame.SCALE_FACTOR;
					swayAmplitude *= RGame.SCALE_FACTOR;
				}

				angle += spin;
				break;
			}
			case 5: {
				baseX = baseX - speedX;
				baseY = baseY + speedY;
				x = baseX;
				y = baseY;

				// Paper bobs vertically with a cosine of baseY while it moves left.
				y = (float) (baseY + swayAmplitude * Math.cos(baseY * 0.017453292F));

				// These exit bounds use windRange, so paper travels well past the view before
				// respawning at the right.
				if (y > (margin + camera.getYMax())
						|| x < (-windRange + camera.getXMin())
						|| x > (windRange * 2 + camera.getXMax())) {
					region = leafRegions[MathUtils.random(0,
							leafRegions.length - 1)];

					y = MathUtils.random(camera.getYMin() + margin * 6,
							camera.getYMax() - margin * 4);

					x = camera.getXMax()
							+ MathUtils.random(margin, margin * 4);

					angle = MathUtils.random(0, 360);
					speedY = MathUtils.random(0.5f, 1.5f) * RGame.SCALE_FACTOR;

					speedX = MathUtils.random(6f, 10f) * RGame.SCALE_FACTOR;
					swayAmplitude = MathUtils.random(1f, 2f) * RGame.SCALE_FACTOR;

					scaleX = scaleY = MathUtils.random(0.75f, 1.0f);

					if (MathUtils.randomBoolean()) {
						alpha = 1;
					} else {
						alpha = 0;
					}

					spin = MathUtils.random(2f, 5f);

					baseY = y;
					baseX = x;
				}

				angle += spin;
				break;
			}
			case 0:
			case 2: {
				// snow falls by speedY and sways sideways; speedX advances the sway phase
				baseX = baseX + speedX;
				baseY = baseY + speedY;
				// x accumulates sway each step rather than being recomputed from baseX, so snow
				// wanders until it leaves the windRange bounds.
				x = (float) (x + swayAmplitude * Math.cos(baseX * 0.017453292F));
				y = baseY;

				if (y > (margin + camera.getYMax())
						|| x < (-windRange + camera.getXMin())
						|| x > (windRange + camera.getXMax())) {
					// Snow re-enters at the top edge: anywhere across the view after falling out
					// of the bottom, or within windRange of the opposite side after leaving
					// sideways.
					if (y > camera.getYMax() + margin) { // below the view
						x = MathUtils.random(camera.getXMin(),
								camera.getXMax());
					} else if (x < -windRange + camera.getXMin()) { // left
						x = MathUtils.random(-windRange, windRange)
								+ camera.getXMax();
					} else {// right
						x = MathUtils.random(-windRange, windRange)
								+ camera.getXMin();
					}
					y = camera.getYMin();
					baseX = x;
					baseY = y;
				}
				break;
			}
			case 1:
			case 3: {
				baseX = baseX - speedX;
				baseY = baseY + speedY;
				x = baseX;
				y = baseY;

				// Rain bounds are screen sizes; an exiting drop restarts at a random screen x,
				// just above the camera top.
				if (y > RGame.CAMERA_HEIGHT + margin || x < -margin
						|| x > (margin * 2 + RGame.CAMERA_WIDTH)) {
					x = MathUtils.random(0f, RGame.CAMERA_WIDTH);
					y = camera.getYMin() - margin;
					baseX = x;
					baseY = y;
				}
				break;
			}
			}
		}
	}

}
