/*
 * Declares what zombies need from any hero-side target: position, hit boxes, health state, damage
 * entry points and a per-frame update. Implementers supply the raw coordinates and state; the
 * default methods derive every other position from getFootX and getFootY, which themselves fall
 * back to getX and getY. The default lifecycle hooks do nothing, and isDead is simply the negation
 * of isAlive. An implementer can therefore override the foot point alone and have the ground,
 * blocker, body and hit positions follow it.
 */
package com.zensarel.game.zombieage3.actor;

import com.zensarel.game.zombieage3.data.GunStats;

/**
 * A hero-side combatant that zombies target and block against (CharacterActor, Survivor and their
 * subclasses). ZombiePool keeps them as blockers; bosses find, chase and damage them.
 * The position accessors that only some actors define fall back to the foot point.
 */
public interface Actor {
	public float getX();

	public float getY();

	public float getHeight();

	public float getRotation();

	public float getPositionX();

	public float getPositionY();

	public float getVelocityX();

	/**
	 * Applies a hit and returns the damage actually taken (0 when it was absorbed).
	 */
	public int applyDamage(int damage, int bonus, int direction, float force, int kind);

	/**
	 * Starts or refreshes a damage over time effect.
	 */
	public int getAnimationFrame(int damage, int duration);

	public boolean isAlive();

	public boolean isMoving();

	public boolean isBlocked();

	public boolean isRemovable();

	public float[] getBounds();

	public GunStats getData();

	public void setData(GunStats data);

	public int getState();

	public float getCenterY();

	public float getCenterX();

	public boolean requestMove(float x, float y);

	public void setAlpha2(float alpha);

	public void setScale2(float t);

	/**
	 * Per-frame behaviour while the actor is active.
	 */
	public void updateAction(float pSecondsElapsed);

	public default void stopMoving() {
	}

	public default void deactivate() {
	}

	public default void release() {
	}

	public default void cleanUp() {
	}

	public default boolean isDead() {
		return !isAlive();
	}

	public default boolean isEvading() {
		return false;
	}

	/**
	 * Base of the chain that getPosX, getGroundX, getBlockerX, getBodyX and getHitX all end in.
	 */
	public default float getFootX() {
		return getX();
	}

	public default float getFootY() {
		return getY();
	}

	public default float getPosX() {
		return getFootX();
	}

	public default float getPosY() {
		return getFootY();
	}

	public default float getGroundX() {
		return getFootX();
	}

	public default float getGroundY() {
		return getFootY();
	}

	public default float getBlockerX() {
		return getFootX();
	}

	public default float getBodyX() {
		return getFootX();
	}

	/**
	 * The body centre sits half the height above the feet; for example, footY 300 and height 80
	 * give bodyY 260, and getHitY returns the same value.
	 */
	public default float getBodyY() {
		return getFootY() - getHeight() * 0.5f;
	}

	public default float getHitX() {
		return getBodyX();
	}

	public default float getHitY() {
		return getBodyY();
	}
}
