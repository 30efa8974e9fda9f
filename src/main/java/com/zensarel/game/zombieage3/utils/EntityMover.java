/*
 * Slides one entity along the X axis at a constant speed. moveTo records the start, distance and
 * duration, and update advances the entity by linear interpolation. Example: from x=100 to x=300
 * at speed 50 the duration is 4, and update(1) sets x=150.
 */
package com.zensarel.game.zombieage3.utils;

import org.andengine.entity.IEntity;

public class EntityMover
{
    private IEntity entity;

    private float startX;
    private float deltaX;

    private float duration;
    private float elapsed;

    public EntityMover()
    {
    }

    public void update(float dt)
    {
        // A duration of zero or below means idle: there is no move, it already finished (set to
        // -1), or stop was called.
        if (entity == null || duration <= 0)
        {
            return;
        }
        elapsed += dt;
        float t = elapsed / duration;

        // Clamps to the exact target on overshoot and marks the move finished, so later updates do
        // nothing.
        if (t > 1)
        {
            duration = -1;
            t = 1;
        }

        entity.setX(startX + t * deltaX);
    }

    public float moveTo(float x, float speed)
    {
        if (entity == null)
        {
            return 0f;
        }

        startX = entity.getX();
        deltaX = x - startX;
        // Duration is in the time units that update's dt uses.
        duration = Math.abs(deltaX) / speed;
        elapsed = 0;

        // Zero distance or a negative speed gives a non-positive duration, so the entity snaps to
        // the target and update stays idle.
        if (duration <= 0)
        {
            entity.setX(x);
        }

        return duration;
    }

    public void setEntity(IEntity entity)
    {
        this.entity = entity;
    }

    public void stop()
    {
        duration = 0;
    }

}
