/*
 * Draws weather particles (snow, rain, paper or leaves) through one sprite batch, with the kind
 * chosen by an integer weather code. loadWeather stores the code, picks the texture and how many
 * of a fixed pool of 80 particles are active, then respawns the whole pool. Each frame,
 * onManagedUpdate moves the active particles and writes them into the batch, and onManagedDraw
 * renders that batch. A code below zero stops both update and draw. Spawn and wrap positions come
 * from the camera and two scaled margins, and computeWind followed by applyWind shifts the whole
 * group sideways.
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

public class WeatherEffect extends BatchSpriteGroup implements TileKind {
	/**
	 * One particle's state, read by the outer class. posX/posY is the base path, and x/y is the
	 * drawn position after sway is added.
	 */
	class Particle {
		public float x;
		public float y;
		public float scale;
		public float scaleY;
		private float velocityX;
		private float velocityY;
		public float alpha;
		private float swayAmplitude;
		private float posX;
		private float posY;

		private float rotation;
		private float rotationSpeed;

		private ITextureRegion texture;

		/**
		 * Places the particle for the current weatherType and rolls its speed, sway, scale and
		 * alpha. Codes 4 and 5 pick from particleTextures, so loadWeather must have set that array
		 * first.
		 */
		public void respawn() {
			Random random = new Random();
			switch (weatherType) {
			case 0:
			case 2: {
				// Snow: drifts sideways while falling from top to bottom
				velocityX = random.nextFloat() + 0.1f;
				velocityY = random.nextFloat() * 2.5f + 0.5f;
				swayAmplitude = 0.1f + random.nextFloat() * 2;
				// Smaller flakes are drawn more opaque. For example, scale 0.4 gives alpha 0.8,
				// and scale 0.8 gives 0.6.
				scale = scaleY = MathUtils.random(0.3f, 0.8f);
				alpha = 1 - scale * 0.5f;
				posX = MathUtils.random(camera.getXMin(), camera.getXMax());
				posY = MathUtils.random(camera.getYMin(), camera.getYMax());
				break;
			}
			case 1:
			case 3: {
				// Rain: slanted drops moving from top-right to bottom-left
				float speed = MathUtils.random(15f, 30f);
				// This is a 12-degree slant, so most of the speed goes downward. For example,
				// speed 20 gives about 4.2 sideways and 19.6 down.
				rotation = 90f - 78f;
				velocityX = MathUtils.sinDeg(rotation) * speed;
				velocityY = MathUtils.cosDeg(rotation) * speed;
				posX = MathUtils.random(0f, RGame.CAMERA_WIDTH);
				posY = MathUtils.random(0f, RGame.CAMERA_HEIGHT);
				// Faster drops are drawn bigger: speed 15 gives scale 0.5 and speed 30 gives 1.
				// The vertical scale is then stretched by up to 20% more.
				scale = scaleY = speed / 30f;
				scaleY *= MathUtils.random(1.0f, 1.2f);
				alpha = 1f;
				break;
			}
			case 5: {
				// falling paper pieces, blown in from the right, swaying up
				// and down by a cosine wave
				texture = particleTextures[MathUtils.random(0,
						particleTextures.length - 1)];

				rotation = MathUtils.random(0, 360);
				velocityY = MathUtils.random(0.5f, 1.5f);
				velocityX = MathUtils.random(6.0f, 10.0f);
				swayAmplitude = MathUtils.random(1.0f, 2.0f);
				scale = scaleY = MathUtils.random(0.75f, 1.0f);
				rotationSpeed = MathUtils.random(2.0f, 5f);
				// MathUtils.random(0, 2) returns 0, 1 or 2, so only about one particle in three is
				// visible.
				alpha = 1 > MathUtils.random(0, 2) ? 1.0f : 0f;
				posY = MathUtils.random(camera.getYMin() + margin * 6,
						camera.getYMax() - margin * 4);
				// The particle starts past the right edge of the camera, so it is blown in from
				// off screen.
				posX = MathUtils.random(margin, margin * 4) + camera.getXMax();
				break;
			}
			case 4: {
				// falling leaf pieces, from the top drifting to the left
				texture = particleTextures[MathUtils.random(0,
						particleTextures.length - 1)];

				rotation = MathUtils.random(0, 360);
				velocityY = MathUtils.random(2f, 4f);
				velocityX = MathUtils.random(1f, 2f);
				swayAmplitude = MathUtils.random(1.0f, 2.0f);
				scale = scaleY = MathUtils.random(0.8f, 1.1f);
				rotationSpeed = MathUtils.random(1.0f, 3.0f);
				alpha = 1 > MathUtils.random(0, 2) ? 1.0f : 0f;
				posX = MathUtils.random(camera.getXMin(), camera.getXMax());
				posY = camera.getYMin() - margin;
				break;
			}
			}
			// The drawn position starts on the base path; update adds sway from there.
			x = posX;
			y = posY;

			// Speeds and sway are stored in screen-scaled units, so update adds them unchanged
			// each frame.
			velocityX *= RGame.SCALE_FACTOR;
			velocityY *= RGame.SCALE_FACTOR;
			swayAmplitude *= RGame.SCALE_FACTOR;
		}

		/**
		 * Moves the particle by a fixed step each frame and ignores pSecondsElapsed, so on-screen
		 * speed follows the frame rate. Once a particle leaves the bounds it is placed back at an
		 * edge.
		 */
		public void update(float pSecondsElapsed) {
			switch (weatherType) {
			case 0:
			case 2: {
				posX += velocityX;
				posY += velocityY;
				// Converts posX from degrees to radians, so the sideways wobble repeats every 360
				// units of horizontal travel.
				x = (float) (x + swayAmplitude
						* Math.cos(posX * 0.017453292f));
				y = posY;

				if (y > camera.getYMax() + margin || x < -wideMargin
						+ camera.getXMin() || x > wideMargin
						+ camera.getXMax()) {
					// A flake that fell out the bottom comes back anywhere across the width. One
					// that left at the left or right comes back near the opposite side. All of
					// them restart at the top.
					if (y > camera.getYMax() + margin) {
						x = MathUtils.random(camera.getXMin(),
								camera.getXMax());
					} else if (x < -wideMargin + camera.getXMin()) {
						x = MathUtils.random(-wideMargin, wideMargin)
								+ camera.getXMax();
					} else {
						x = MathUtils.random(-wideMargin, wideMargin)
								+ camera.getXMin();
					}
					posY = y = camera.getYMin();
					posX = x;
				}
				break;
			}
			case 1:
			case 3: {
				posX -= velocityX;
				posY += velocityY;
				x = posX;
				y = posY;

				// Rain bounds use the fixed screen size, not the camera. This matches
				// onManagedDraw, which draws rain in camera scene space.
				if (y > RGame.CAMERA_HEIGHT + margin || x < -margin
						|| x > margin * 2 + RGame.CAMERA_WIDTH) {
					x = MathUtils.random(0f, RGame.CAMERA_WIDTH);
					posY = y = camera.getYMin() - margin;
					posX = x;
				}
				break;
			}
			case 5: {
				posX -= velocityX;
				posY += velocityY;
				x = posX;
				y = posY;
				// The sway uses the already-moved y, so the wave follows the particle's fall.
				y = (float) (y + swayAmplitude
						* Math.cos(y * 0.017453292f));

				if (y > camera.getYMax() + margin || x < -wideMargin
						+ camera.getXMin() || x > wideMargin * 2
						+ camera.getXMax()) {
					// Unlike respawn, the new alpha comes from randomBoolean, so about half of the
					// recycled pieces are visible.
					texture = particleTextures[MathUtils.random(0,
							particleTextures.length - 1)];
					y = MathUtils.random(camera.getYMin() + margin * 6,
							camera.getYMax() - margin * 4);
					x = MathUtils.random(margin, margin * 4)
							+ camera.getXMax();

					rotation = MathUtils.random(0, 360);
					velocityY = MathUtils.random(0.5f, 1.5f) * RGame.SCALE_FACTOR;
					velocityX = MathUtils.random(6.0f, 10.0f) * RGame.SCALE_FACTOR;
					swayAmplitude = MathUtils.random(1.0f, 2.0f) * RGame.SCALE_FACTOR;
					scale = scaleY = MathUtils.random(0.75f, 1.0f);
					alpha = MathUtils.randomBoolean() ? 1.0f : 0f;
					rotationSpeed = MathUtils.random(2.0f, 5f);

					posX = x;
					posY = y;
				}

				rotation += rotationSpeed;
				break;
			}
			case 4: {
				posX -= velocityX;
				posY += velocityY;
				x = posX;
				y = posY;
				x = (float) (x - swayAmplitude
						* Math.cos(x * 0.017453292f));

				// Leaves that leave through the left edge come back near the right edge. Leaves
				// that leave through the right come back near the left, and leaves that fall out
				// the bottom come back across the width. All of them restart just above the top.
				if (y > camera.getYMax() + margin || x < -margin
						+ camera.getXMin() || x > 2 * margin
						+ camera.getXMax()) {
					texture = particleTextures[MathUtils.random(0,
							particleTextures.length - 1)];

					if (y > camera.getYMax() + margin) {
						x = MathUtils.random(camera.getXMin() + margin * 2,
								camera.getXMax() + margin * 2);
					} else if (x < -margin + camera.getXMin()) {
						x = MathUtils.random(-margin, margin * 2)
								+ camera.getXMax();
					} else {
						x = MathUtils.random(-margin, margin * 2)
								+ camera.getXMin();
					}
					y = camera.getYMin() - margin;

					rotation = MathUtils.random(0, 360);
					velocityY = MathUtils.random(2f, 4f) * RGame.SCALE_FACTOR;
					// Recycled leaves drift sideways at 1 to 3, a wider range than the 1 to 2 set
					// in respawn.
					velocityX = MathUtils.random(1f, 3f) * RGame.SCALE_FACTOR;
					swayAmplitude = MathUtils.random(1.0f, 2.0f)
							* RGame.SCALE_FACTOR;
					scale = scaleY = MathUtils.random(0.8f, 1.1f);
					rotationSpeed = MathUtils.random(1.0f, 3.0f);
					alpha = MathUtils.randomBoolean() ? 1.0f : 0f;

					posX = x;
					posY = y;
				}

				rotation += rotationSpeed;
				break;
			}
			}
		}
	}

	/**
	 * Regions for paper and leaf particles. Each particle picks its own region from this array.
	 */
	private ITextureRegion[] particleTextures = new ITextureRegion[3];
	/**
	 * Shared region for snow and rain. Its texture is the one the batch currently draws with.
	 */
	private ITextureRegion particleTexture = TextureCache.getRegion("snow.png");
	private Array<Particle> particles;
	/**
	 * Only the first particleCount particles of the pool are updated and drawn.
	 */
	private int particleCount;
	private float originY;
	private float originX;
	private boolean rainy;
	/**
	 * Horizontal shift per unit of position, set by computeWind and used by applyWind.
	 */
	private float windDrift;
	private boolean unusedFlagM;
	private boolean unusedFlagN;
	/**
	 * wideMargin is ten times margin. Both scale with RGame.SCALE_FACTOR, so bounds match the
	 * screen density.
	 */
	private float wideMargin;
	private float margin;
	private Camera camera;
	/**
	 * Weather code: 0 and 2 are snow, 1 and 3 rain, 4 leaves, 5 paper. Below zero, the effect is
	 * off.
	 */
	private int weatherType;

	public WeatherEffect(float originX, float originY) {
		super(TextureCache.getRegion("snow.png").getTexture(), 85, RGame.vbo);

		this.originX = originX;
		this.originY = originY;

		this.particles = new Array<WeatherEffect.Particle>();
		// The pool is fixed at 80 particles, and particleCount only ever uses part of it.
		for (int i = 0; i < 80; i++) {
			particles.add(new Particle());
		}

		this.camera = RGame.getContext().getCamera();
		this.margin = 20.0f * RGame.SCALE_FACTOR;
		this.wideMargin = RGame.SCALE_FACTOR * 200.0f;
	}

	/**
	 * The batch's texture is swapped only when the new region has a different backing texture.
	 */
	private void setParticleTexture(ITextureRegion particleTexture) {
		if (!this.particleTexture.getTexture().equals(
				particleTexture.getTexture())) {
			setTexture(particleTexture.getTexture());
		}
		this.particleTexture = particleTexture;
	}

	/**
	 * Only the first region's texture is bound to the batch.
	 */
	private void setParticleTextures(ITextureRegion[] particleTextures) {
		setParticleTexture(particleTextures[0]);
		this.particleTextures = particleTextures;
	}

	/**
	 * The code is stored before the early return, so a code of -1 or below disables update and
	 * draw without changing textures. Every particle in the pool is respawned, not only the active
	 * ones.
	 */
	public void loadWeather(final int newWeatherType) {
		Logger.error("Weather::load()", newWeatherType);

		weatherType = newWeatherType;

		if (weatherType <= -1) {
			return;
		}

		switch (weatherType) {
		case 0: {
			setParticleTexture(TextureCache.getRegion("snow.png"));
			// With 80 particles, light snow uses 20 to 40. Heavy snow (code 2) uses 40 to 53,
			// because integer division gives 160 / 3 = 53.
			particleCount = MathUtils.random(particles.size / 4,
					particles.size / 2);
			break;
		}
		case 1: {
			setParticleTexture(TextureCache.getRegion("rain.png"));
			// Light rain uses 80 / 6 = 13 to 20 particles, and heavy rain (code 3) uses 20 to 32.
			particleCount = MathUtils.random(particles.size / 6,
					particles.size / 4);
			rainy = true;
			break;
		}
		case 2: {
			setParticleTexture(TextureCache.getRegion("snow.png"));
			particleCount = MathUtils.random(particles.size / 2,
					2 * particles.size / 3);
			break;
		}
		case 3: {
			setParticleTexture(TextureCache.getRegion("rain.png"));
			particleCount = MathUtils.random(particles.size / 4,
					2 * particles.size / 5);
			rainy = true;
			break;
		}
		case 5: {
			ITextureRegion[] particleTextures = new ITextureRegion[] {
					TextureCache.getRegion("paper_0.png"), TextureCache.getRegion("paper_1.png"),
					TextureCache.getRegion("paper_2.png"), TextureCache.getRegion("paper_3.png") };

			particleCount = MathUtils.random(2, 3);
			setParticleTextures(particleTextures);

			break;
		}
		case 4: {
			ITextureRegion[] particleTextures = new ITextureRegion[] {
					TextureCache.getRegion("leaf_3.png"), TextureCache.getRegion("leaf_4.png"),
					TextureCache.getRegion("leaf_5.png"), TextureCache.getRegion("leaf_6.png") };

			particleCount = MathUtils.random(2, 4);

			setParticleTextures(particleTextures);
			break;
		}
		}

		for (int i = 0; i < particles.size; i++) {
			particles.get(i).respawn();
		}
	}

	/*
	 * Wind effect
	 */
	public void applyWind(float pPositionX) {
		setX(windDrift * pPositionX);
	}

	public void computeWind(float pPositionX, float pWindStrength) {
		// Example: position 300, origin 100 and strength 400 give a drift of 0.5. A strength of
		// zero gives an infinite or NaN drift.
		windDrift = (pPositionX - originX) / pWindStrength;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		if (weatherType < 0) {
			return;
		}
		switch (weatherType) {
		case 1:
		case 3: {
			// Rain is drawn with the camera's scene matrix and an identity model-view, so the
			// group's own position, including the wind shift, is ignored.
			pGLState.pushProjectionGLMatrix();
			pCamera.onApplyCameraSceneMatrix(pGLState);
			pGLState.loadModelViewGLMatrixIdentity();

			super.onManagedDraw(pGLState, pCamera);

			pGLState.popProjectionGLMatrix();
			break;
		}
		default: {
			// Other weather is drawn inside the normal entity transform, so applyWind's setX moves
			// it.
			pGLState.pushModelViewGLMatrix();
			super.onManagedDraw(pGLState, pCamera);
			pGLState.popModelViewGLMatrix();
			break;
		}
		}

	}

	@Override
	public void onManagedUpdate(float pSecondsElapsed) {
		if (weatherType < 0) {
			return;
		}

		// The base update runs first. The particle batch is then rebuilt from scratch each frame
		// and sent with submit.
		super.onManagedUpdate(pSecondsElapsed);

		if (particleCount > 0) {
			Particle p;
			for (int i = 0; i < particleCount; i++) {
				p = particles.get(i);

				p.update(pSecondsElapsed);

				// Paper and leaves draw each particle's own region. Snow and rain all share
				// particleTexture.
				if ((weatherType == 5)
						|| (weatherType == 4)) {
					draw(p.texture, p.x, p.y, p.texture.getWidth()
							* p.scale, p.texture.getHeight() * p.scaleY,
							p.rotation, 1.0f, 1.0f, 1.0f, p.alpha);
				} else {
					draw(particleTexture, p.x, p.y,
							particleTexture.getWidth() * p.scale,
							particleTexture.getHeight() * p.scaleY,
							p.rotation, 1.0f, 1.0f, 1.0f, p.alpha);
				}

			}

			submit();
		}
	}
}
