/*
 * Thrown-knife projectile built on BouncingSprite. launch sets up a ballistic flight whose spin
 * totals 810 degrees by the computed landing time. Each update while moving checks blockers and
 * collidable obstacles against the knife's horizontal middle half at its landing line. A blocker
 * whose applyDamage returns positive is remembered, so it is tested only once per flight, and may
 * trigger a miss label over the target; any other outcome, or an obstacle strike, zeroes damage
 * and recycles the knife through KnifePool. onSettled lays the knife flat, swaps its texture and
 * recycles it after one second.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.Actor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.pool.KnifePool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class KnifeSprite extends BouncingSprite {

	private Zombie target;
	/**
	 * Actors already counted as misses in the current flight; launch empties it.
	 */
	Array<Actor> hitActors;
	private int damage;
	private GhostTrail trail;

	public KnifeSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pTextureRegion, pVertexBufferObjectManager);
		type = 2;

		gravity = RGame.SCALE_FACTOR * 400;

		hitActors = new Array<Actor>();

		// The trail child sits behind the knife at z-index -1; onManagedDraw and recycle both rely
		// on it.
		trail = new GhostTrail(this);
		trail.setZIndex(-1);
		attachChild(trail);

	}

	@Override
	public void onSettled(float pX, float pY, float markX) {
		super.onSettled(pX, pY, markX);

		moving = false;
		// Lays the blade at +90 or -90 degrees according to the horizontal flip chosen at launch.
		setRotation(90 * (isFlippedHorizontal() ? 1 : -1));
		if (secondaryRegion != null) {
			setTextureRegion(secondaryRegion);
		} else {
			setTextureRegion(TextureCache.getRegion("z4_knife3.png"));
		}

		SoundManager.playSound(45);

		// The knife stays on the ground for one second before KnifePool takes it back.
		registerEntityModifier(new DelayModifier(1f, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				KnifePool.getInstance().recycleKnife(KnifeSprite.this);

			}
		}));

	}

	@Override
	public void launch(float pX, float dirV, float upPos, float dirX, float velX, float velY, float speed, float groundOffset) {

		// Without clearing, actors missed on an earlier throw of this pooled knife would be
		// skipped forever.
		hitActors.clear();

		moving = true;
		elapsed = 0;

		launchX = pX - getWidth() * .5f;
		bounceY = upPos - getHeight() * .5f;

		velocityX = velX;
		velocityY = velY;

		spinSpeed = speed;

		groundY = upPos + groundOffset - getHeight();

		setVisible(true);
		setAlpha(1f);
		setRotation(0f);

		// Faces the sprite right when it travels right (positive velX).
		if (velX > 0) {
			setFlippedHorizontal(true);
		} else {
			setFlippedHorizontal(false);
		}

		setRotationCenter(getWidth() * .5f, getHeight() * .5f);
		setScaleCenter(getWidth() * .5f, getHeight() * .5f);

		angle = 0;

		bounceCount = 0;
		bounceSpeed = MathUtils.random(-9, 9) * RGame.SCALE_FACTOR;

		// bounceCount was just zeroed, so maxBounces is always 0 here.
		maxBounces = bounceCount;

		// Solves the fall time to groundOffset minus half the height under gravity: with velY 0,
		// drop 200, gravity 400 (scale 1), D = 400 and t = 1 s.
		float D = (float) Math.sqrt(velY * velY + 2 * (groundOffset - getHeight() * .5f) * gravity);
		float t = (velY + D) / gravity;

		Logger.info("SKnife::release() - t = ", t);

		// Spinning 810 degrees over t seconds gives two and a quarter turns by landing, for
		// example 810 deg/s when t = 1; leftward throws spin positive, rightward negative.
		if (velocityX <= 0) {
			spinSpeed = 810 / t;

		} else {
			spinSpeed = -810 / t;

		}

		setPosition(launchX, bounceY);

		nextBounceX = launchX - (velocityY * velocityX) / gravity;
	}

	@Override
	public void setSecondaryRegion(ITextureRegion textureRegion) {
		this.secondaryRegion = textureRegion;
	}

	public void attachTo(IEntity pEntity) {
		pEntity.attachChild(this);

	}

	public void recycle() {
		setVisible(false);
		// Parks the knife hidden, off-screen and excluded from updates, and drops the stored trail
		// snapshots so a reused knife starts with an empty trail.
		setPosition(-500, -500);
		setIgnoreUpdate(true);

		trail.clearSnapshots();
	}

	public void setTarget(Zombie pTarget) {
		target = pTarget;
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		// Once the trail reports ready, drawTrail runs instead of the superclass draw; before that
		// the knife draws normally.
		if (trail != null && trail.isReady()) {
			trail.drawTrail(pGLState, pCamera);
		} else {
			super.onManagedDraw(pGLState, pCamera);
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// Settled knives, and knives whose damage a hit has set to zero, skip every collision
		// check.
		if (!moving || damage <= 0) {
			return;
		}

		Array<Actor> liveActors = ZombiePool.getInstance().getBlockers();

		// Collision uses the middle half of the sprite horizontally and the fixed landing line
		// groundY plus height vertically, not the current y.
		final float headX = getX() + getWidth() * .25f;
		final float headY = groundY + getHeight();
		final float headX2 = getX() + getWidth() * .75f;
		Actor actor;
		float actorX, actorY1, actorY2;

		for (int i = 0, size = liveActors.size; i < size; i++) {
			actor = liveActors.get(i);
			if (actor.isRemovable() || hitActors.contains(actor, true)) {
				continue;
			}
			actorX = actor.getHitX();
			// Vertical tolerance is twice GunnerActor.SAFE_MARGIN either side of the actor's hit
			// point.
			actorY1 = actor.getHitY() - GunnerActor.SAFE_MARGIN * 2;
			actorY2 = actor.getHitY() + GunnerActor.SAFE_MARGIN * 2;

			if (headX <= actorX && headX2 >= actorX && actorY1 <= headY && actorY2 >= headY) {
				// A positive result is treated as a miss: the knife keeps flying and remembers the
				// actor so it is not tested again this flight.
				if(0 < actor.applyDamage(damage, 0, 2, 0, velocityX > 0 ? 1 : -1)){

					Logger.info("SKnife::onManagedUpdate() - MISS MC!!!!!");
					hitActors.add(actor);
					
					if(target != null && !target.isRemovable()){
						// Only the label's height differs by language: VI lifts it 21 scaled units
						// above the target's top, every other language 9.
						int language = RGame.getContext().getGameRef().getLanguage().getIndex();
						if (language == Language.TH.getIndex()) {
							TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, target.getX(), (target.getY() - target.getHeight() - 9 * RGame.SCALE_FACTOR)).setColor(1, 1, 1);
						} else if (language == Language.VI.getIndex()) {
							TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, target.getX(), (target.getY() - target.getHeight() - 21 * RGame.SCALE_FACTOR)).setColor(1, 1, 1);
						} else if (language == Language.RU.getIndex()) {
							TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, target.getX(), (target.getY() - target.getHeight() - 9 * RGame.SCALE_FACTOR)).setColor(1, 1, 1);
						} else {
							TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_miss, target.getX(), (target.getY() - target.getHeight() - 9 * RGame.SCALE_FACTOR)).setColor(1, 1, 1);
						}
					}
					
				} else {
					Logger.info("SKnife::onManagedUpdate() - hit MC!!!!!");
					// Zeroing damage makes every later update return at the early check.
					damage = 0;
					KnifePool.getInstance().recycleKnife(this);
					
				}
			}
		}

		// Obstacles in the knife's path.
		Array<Obstacle> obstacles = ObstaclePool.getInstance().getBarrierSprites();

		// Walks obstacles from last to first; bounds 0 and 1 are the centre and 3 the half-height,
		// and the centre x must fall in the same middle-half span.
		for (int i = obstacles.size - 1; i >= 0; i--) {
			Obstacle obstacle = obstacles.get(i);
			if (obstacle.isCollidable()) {

				final float[] pointRect = obstacle.getBounds();
				final float rectX = pointRect[0];
				final float rectY = pointRect[1];
				final float halfHeight = pointRect[3];

				if (headX <= rectX && headX2 >= rectX && rectY - halfHeight <= headY && rectY + halfHeight >= headY) {
					Logger.info("SKnife::onManagedUpdate() - hit Obs!!!!!");
					obstacle.applyHit(damage, false, velocityX > 0 ? 1 : -1, false, 3);
					damage = 0;
					KnifePool.getInstance().recycleKnife(this);
				}
			}
		}
	}

}
