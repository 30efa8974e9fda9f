/*
 * Base for pools whose entities stay attached to one parent. Subclasses supply createObject,
 * obtain hands out a visible, updating object and records it as active, and recycle hides the
 * object and returns it to the pool only if it was active.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;

public abstract class GenericEntityPool<T extends Entity>
{
    private Pool<T> pool;
    private Array<T> active;

    protected GenericEntityPool(final IEntity entity)
    {
        pool = new Pool<T>()
        {
            @Override
            protected T newObject()
            {
                T obj = createObject();
                entity.attachChild(obj);
                return obj;
            }
        };
        active = new Array<T>();
    }

    public void recycle(T obj)
    {
        obj.setVisible(false);
        obj.setIgnoreUpdate(true);
        // The identity check keeps an object that is recycled twice from being freed twice.
        if (active.removeValue(obj, true))
        {
            pool.free(obj);
        }
    }

    public void recycleAll()
    {
        // Walks backwards because recycle removes the current element from active.
        for (int i = active.size - 1; i >= 0; i--)
        {
            recycle(active.get(i));
        }
        active.clear();
    }

    protected T obtain()
    {
        T obj = pool.obtain();
        active.add(obj);
        obj.setVisible(true);
        obj.setIgnoreUpdate(false);
        return obj;
    }

    protected abstract T createObject();
}
