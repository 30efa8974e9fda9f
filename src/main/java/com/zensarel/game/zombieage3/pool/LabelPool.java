/*
 * Singleton pool of ActorNameTag labels built on GenericEntityPool. Each label is attached to the
 * entity passed to create, and obtainLabel hands out a label bound to a zombie and its leaderboard
 * data.
 */
package com.zensarel.game.zombieage3.pool;

import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.gui.ActorNameTag;
import com.zensarel.game.zombieage3.utils.LeaderboardEntry;

import org.andengine.entity.IEntity;

public class LabelPool extends GenericEntityPool<ActorNameTag>
{
    private static LabelPool instance;

    private LabelPool(IEntity entity)
    {
        super(entity);
    }

    public static LabelPool getInstance()
    {
        return instance;
    }

    public static void create(IEntity entity)
    {
        instance = new LabelPool(entity);
    }

    @Override
    protected ActorNameTag createObject()
    {
        return ActorNameTag.create();
    }

    public ActorNameTag obtainLabel(Zombie iTarget, LeaderboardEntry data)
    {
        // obtain has already made the tag visible, updating and active, so only the data and
        // target remain to set.
        ActorNameTag tag = obtain();
        tag.setData(data);
        tag.setTarget(iTarget);
        return tag;
    }
}
