/*
 * Leaves fading copies of a target entity behind it while it moves. onManagedUpdate records the
 * target's position and rotation once the interval has passed and the target has moved since the
 * last record. It fades every record by fadeRate per second and drops those whose alpha went below
 * zero. onManagedDraw draws nothing; drawTrail poses the target at each record, draws it, restores
 * it and draws it live, at most once per update thanks to the drawn flag.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.utils.Array;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.opengl.util.GLState;

public class GhostTrail extends Entity {

	class Snapshot2 {
		private float x;
		private float y;
		private float rotation;
		private float alpha;

		public boolean isAlive() {
			return alpha >= 0;
		}

		public void drawSnapshot(IEntity entity, GLState pGLState,
				Camera pCamera) {
			if (isAlive()) {
				target.setPosition(x, y);
				target.setAlpha(alpha);
				target.setRotation(rotation);
				target.onDraw(pGLState, pCamera);
			}
		}

		public Snapshot2 captureFrom(IEntity entity) {
			x = entity.getX();
			y = entity.getY();
			rotation = entity.getRotation();
			alpha = 1f;
			return this;
		}
	}

	private Array<Snapshot2> snapshots;
	private float startX;
	private float startY;
	private boolean enabled;

	private float elapsed;
	private float fadeRate;
	private float interval;
	private IEntity target;
	private boolean drawn;

	public GhostTrail(IEntity target) {
		snapshots = new Array<Snapshot2>();
		this.target = target;
		captureStart();
		setEnabled(true);
		drawn = true;
		elapsed = 0;
		interval = 0.15f;
		fadeRate = 4f; // disappear in 1/4s
	}

	private void captureStart() {
		startX = target.getX();
		startY = target.getY();
	}

	public boolean isReady() {
		return enabled && drawn;
	}

	public void clearSnapshots() {
		elapsed = 0;
		snapshots.clear();
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {

	}

	protected void drawTrail(GLState pGLState, Camera pCamera) {
		if (!drawn)
			return;
		if (!enabled || target == null)
			return;	
		drawn = false;
		int len = snapshots.size;
		if (len > 0) {
			// The live state is saved because each drawSnapshot overwrites the target's position,
			// alpha and rotation.
			float currentAlpha = target.getAlpha();
			float currentX = target.getX();
			float currentY = target.getY();
			float rot = target.getRotation();
			for (int i = 0; i < len; i++) {
				snapshots.get(i).drawSnapshot(target, pGLState, pCamera);
			}
			target.setPosition(currentX, currentY);
			target.setAlpha(currentAlpha);
			target.setRotation(rot);
			target.onDraw(pGLState, pCamera);
		}
		else {
			target.onDraw(pGLState, pCamera);
		}
	}

	public GhostTrail setFadeDuration(float time) {
		// A 0.5-second duration gives fadeRate 2, so a snapshot's alpha of 1 drops below zero just
		// after half a second.
		fadeRate = 1f / time;
		return this;
	}

	public GhostTrail setInterval(float time) {
		interval = time;
		return this;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (enabled && target != null) {
			elapsed += pSecondsElapsed;
			if (elapsed >= interval) {
				float x = target.getX();
				float y = target.getY();
				float dx = x - startX;
				float dy = y - startY;
				if (!(dx == 0 && dy == 0)) {
					// elapsed shrinks only when a snapshot is taken. After standing still for 1 s
					// with a 0.15 s interval, moving therefore captures on consecutive frames
					// until elapsed falls below 0.15.
					elapsed -= interval;
					captureStart();
					snapshots.add(new Snapshot2().captureFrom(target));
				}
			}
			// fade out snapshots, dropping the expired ones
			int size = snapshots.size;
			if (size > 0) {
				float decay = fadeRate * pSecondsElapsed;
				// Walking backward lets removeValue drop an entry without skipping the one after
				// it.
				for (int i = size - 1; i >= 0; i--) {
					Snapshot2 snapshot = snapshots.get(i);
					if (snapshot.isAlive())
						snapshot.alpha -= decay;
					else
						snapshots.removeValue(snapshot, true);
				}
			}
		}
		drawn = true;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
