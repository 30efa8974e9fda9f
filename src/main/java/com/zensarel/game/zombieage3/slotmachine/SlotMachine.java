/*
 * Runs a three-reel slot machine entity. spin does nothing while any reel still moves. Otherwise
 * it takes one result per reel from SlotSpinGenerator, starts the reels with staggered timings and
 * zeroes the stop counter. onManagedUpdate advances the reels and plays a sound for each reported
 * stop. Once the count reaches the reel count, it passes the generator's reward to the callback.
 * Drawing clips the reels to a scissor box and then draws the frame over each column, while
 * drawSymbol draws the shared symbol sprites by index.
 */
package com.zensarel.game.zombieage3.slotmachine;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.call.Callback;

public class SlotMachine extends Entity {
	private Sprite[] symbols;
	private Sprite frame;
	private ReelScroller[] reels;
	private int stoppedCount;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private int cellWidth;
	private int cellStep;
	private Callback<SlotReward> resultCallback;
	private SlotSpinGenerator spinner;

	public SlotMachine() {
		init();
	}

	private void init() {
		VertexBufferObjectManager vbo = RGame.vbo;
		frame = new Sprite(0, 0, TextureCache
				.getRegion("lucky_slot_frame.png"), vbo);
		symbols = new Sprite[5];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = new Sprite(0, 0, TextureCache
					.getRegion("i_" + i + ".png"), vbo);
		}
		cellWidth = (int) (109 * RGame.SCALE_FACTOR);
		cellStep = cellWidth;
		float overlap = 1.5f * RGame.SCALE_FACTOR;
		for (int i = 0; i < symbols.length; i++) {
			// Centers each symbol in its cell and then shifts it by the overlap; at scale 1 a
			// 100-wide symbol gets x = 1.5 + (109 - 100) / 2 = 6.
			symbols[i].setX(overlap + (cellWidth - symbols[i].getWidth()) * 0.5f);
		}
		// setup reels
		reels = new ReelScroller[3];
		for (int i = 0; i < reels.length; i++) {
			reels[i] = new ReelScroller(cellWidth);
			reels[i].setSymbols(0, 1, 2, 3, 4);
		}
		clipY = 0;
		clipX = 0;
		// The visible window is one cell per reel, so three reels make it 3 * cellStep wide; the
		// height trims 2 scaled pixels off the frame.
		clipWidth = reels.length * cellStep;
		clipHeight = (int) (frame.getHeight() - 2 * RGame.SCALE_FACTOR);
		spinner = new SlotSpinGenerator();
		spinner.reset();
	}

	@SuppressLint("WrongCall")
	public void drawSymbol(int symbol, GLState pGLState, Camera pCamera) {
		symbols[symbol].onDraw(pGLState, pCamera);
	}

	public boolean isSpinning() {
		for (int i = 0; i < reels.length; i++) {
			if (!reels[i].isStopped())
				return true;
		}
		return false;
	}

	public void finishAll() {
		for (int i = 0; i < reels.length; i++) {
			reels[i].randomizeStart();
		}
	}

	public void setResultCallback(Callback<SlotReward> resultCallback) {
		this.resultCallback = resultCallback;
	}

	public boolean spin(boolean freeSpin) {
		if (isSpinning())
			return false;
		int[] results = spinner.generate(freeSpin);
		for (int i = 0; i < reels.length; i++) {
			// Reel i gets 0, 0.3 or 0.6 as its second argument and 0.8, 1.6 or 2.4 as its third,
			// so later reels get larger values.
			reels[i].start(results[i], i * 0.3f, (i + 1) * 0.8f);
		}
		stoppedCount = 0;
		spinner.release();
		return true;
	}

	public float getHeight() {
		return clipHeight;
	}

	public float getWidth() {
		return clipWidth;
	}

	@SuppressLint("WrongCall")
	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);
		pGLState.pushModelViewGLMatrix();
		applyTranslation(pGLState);
		// set scissor test
		// get gl coordinates from entity coordinates
		final float[] sceneCoordinates = this
				.convertLocalToSceneCoordinates(new float[] { 0, 0 });
		pGLState.enableScissorTest();
		float cameraX = pCamera.getSurfaceWidth() / pCamera.getWidth();
		float cameraY = pCamera.getSurfaceHeight() / pCamera.getHeight();
		// GL scissor works in surface pixels from the bottom-left, so y is flipped: with camera
		// height 480, scene y 100 and clipHeight 200, the box starts 180 camera units up, before
		// scaling by the surface-to-camera ratio.
		GLES20.glScissor((int) ((sceneCoordinates[0] + clipX) * cameraX),
				(int) ((pCamera.getHeight() - sceneCoordinates[1] + clipY - clipHeight) * cameraY),
				(int) (clipWidth * cameraX), (int) (clipHeight * cameraY));
		for (int i = 0; i < reels.length; i++) {
			reels[i].draw(this, pGLState, pCamera);
			// Shifting one cell after each reel puts the next reel in the next column; the shift
			// is undone before the frames are drawn.
			pGLState.translateModelViewGLMatrixf(cellStep, 0, 0);
		}
		pGLState.disableScissorTest();
		// draw frame
		pGLState.translateModelViewGLMatrixf(-cellStep * reels.length, 0, 0);
		for (int i = 0; i < reels.length; i++) {
			frame.onDraw(pGLState, pCamera);
			pGLState.translateModelViewGLMatrixf(cellStep, 0, 0);
		}
		// Popping restores the matrix pushed above, so these translations do not carry over to
		// later entities.
		pGLState.popModelViewGLMatrix();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		for (int i = 0; i < reels.length; i++) {
			if (reels[i].update(pSecondsElapsed)) {
				// play sound
				SoundManager.playSound(66);
				stoppedCount++;
				// Reaching the reel count fires the reward; spin zeroes the counter, so each spin
				// counts its stops from zero.
				if (stoppedCount >= reels.length) {
					SlotReward result = spinner.getReward();
					if (resultCallback != null) {
						resultCallback.onCallback(result);
					}
				}
			}
		}
	}

	@Override
	public void reset() {
		for (int i = 0; i < reels.length; i++) {
			reels[i].stop();
		}
	}

}
