/*
 * Shows falling, spinning coins from a fixed pool of 120 animated sprites built once from the four
 * frames coin0.png to coin3.png. The coins are not attached as children: this entity updates and
 * draws each one itself. start respawns every coin above the screen and turns drawing on, while
 * stop only turns drawing off. Coins keep moving and respawning in onManagedUpdate whether or not
 * the effect is running. Alpha blending is set once around the whole batch, and each coin has its
 * own blending disabled so the state is not switched per sprite.
 */
package com.zensarel.game.zombieage3.slotmachine;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CoinRainEffect extends Entity {
	private Array<CoinSprite> coinSprites;
	private TiledTextureRegion coinRegion;
	/**
	 * Gates drawing only; onManagedUpdate does not check it.
	 */
	private boolean running;

	private static final int COIN_COUNT = 120;

	public CoinRainEffect() {
		ITextureRegion[] rs = new ITextureRegion[4];
		for (int i = 0; i < rs.length; i++) {
			rs[i] = TextureCache.getRegion("coin" +i +".png");
		}
		// Every frame is drawn with the texture of coin0, so all four frames need to lie on that
		// one texture.
		coinRegion = new TiledTextureRegion(rs[0].getTexture(), rs);
		coinSprites = new Array<CoinSprite>();
		VertexBufferObjectManager vbo = RGame.vbo;
		for (int i = 0; i < COIN_COUNT; i++) {
			coinSprites.add(new CoinSprite(coinRegion,vbo));
		}
	}
	public void stop(){
		running = false;
	}
	public void start(){
		running = false;
		for (int i = 0; i < coinSprites.size; i++) {
			coinSprites.get(i).respawn();
		}
		running = true;
	}

	

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		if (!running) {
			return;
		}
		// Blending is enabled once here for all coins; each coin's own blending is disabled in its
		// constructor.
		pGLState.enableBlend();
		pGLState.blendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		for (int i = 0; i < coinSprites.size; i++) {
			coinSprites.get(i).onDraw(pGLState, pCamera);
		}
		pGLState.disableBlend();
	}

	@Override
	protected void onManagedUpdate(float pSecond) {
		for (int i = 0; i < coinSprites.size; i++) {
			coinSprites.get(i).onUpdate(pSecond);
		}
	}

	private class CoinSprite extends AnimatedSprite {
		
		public float velocityX;
		public float velocityY;
		
		
		public CoinSprite(ITiledTextureRegion r, VertexBufferObjectManager vbo) {
			super(0, 0, r, vbo);
			// Parks a new coin beyond the left and bottom edges until respawn places it.
			mX = -100f * RGame.SCALE_FACTOR;
			mY = RGame.CAMERA_HEIGHT  + 100f*RGame.SCALE_FACTOR;
			setBlendingEnabled(false);
		}
		
		public void respawn(){
			// The angle is random over the lower half circle, so a coin starts out moving down
			// and left or right; vertical speed is twice the horizontal.
			float angle = MathUtils.random(180);
			// MathUtils.random(180) gives a whole degree from 0 to 180 inclusive; at scale 1 an
			// angle of 60 gives about 50 horizontal and 173 vertical units per second.
			velocityX = MathUtils.cosDeg(angle)*100f*RGame.SCALE_FACTOR;
			velocityY =MathUtils.sinDeg(angle)*200f*RGame.SCALE_FACTOR;
			setScale(MathUtils.random(0.5f, 1f));
			// x keeps the coin's centre across the screen width; y starts between one coin height
			// and 100 scaled units plus that height above the top edge.
			mX = MathUtils.random(getWidth()*0.5f,RGame.CAMERA_WIDTH - getWidth()*0.5f);
			mY = MathUtils.random(-100f*RGame.SCALE_FACTOR - getHeight(),-getHeight());
			// Frame duration of 40, 50 or 60 ms, since random(4, 6) includes both ends.
			animate(MathUtils.random(4, 6)*10);
		}
		
		@Override
		protected void onManagedDraw(GLState pGLState, Camera pCamera) {
			// Skips drawing while the scaled coin lies fully outside the camera.
			if (mX < -getWidthScaled() || mX > (RGame.CAMERA_WIDTH + getWidthScaled()) || mY > (RGame.CAMERA_HEIGHT + getHeightScaled())||mY < -getHeightScaled())
				return;
			super.onManagedDraw(pGLState, pCamera);
		}
		
		@Override
		protected void onManagedUpdate(float pSecond) {
			super.onManagedUpdate(pSecond);
			// dx holds the new x; the top edge is not tested because coins start above it and only
			// move downward.
			float dx = mX += velocityX*pSecond;
			mY += velocityY*pSecond;
			// off-map detection
			if (dx < -getWidthScaled() || mX > RGame.CAMERA_WIDTH + getWidthScaled() || mY > RGame.CAMERA_HEIGHT + getHeightScaled()) {
				respawn();
			}
		}
		
	}
	
	
}
