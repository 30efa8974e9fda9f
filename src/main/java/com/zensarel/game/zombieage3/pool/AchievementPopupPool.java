/*
 * Shows achievement and notice popups on the HUD one at a time, using a FIFO queue of (text, tier)
 * pairs. show and showAchievement add to the queue, and only an entry that arrives at an empty
 * queue is displayed at once. When a popup finishes, its callback drops the queue head and starts
 * the next entry. Frames come from a libGDX Pool and are attached once to a shared parent under
 * the HUD; recycling hides them and parks them off-screen. create must run after SceneManager's
 * HUD exists, and getInstance returns null until it does.
 */
package com.zensarel.game.zombieage3.pool;

import android.util.Pair;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.gui.NewNotification;
import com.zensarel.game.zombieage3.utils.Achievement;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.util.call.Callback;

public class AchievementPopupPool
{
    private static AchievementPopupPool instance;
    private Pool<NewNotification> framePool;
    private Array<Pair<String, Integer>> pendingAchievements;
    private Array<NewNotification> activeFrames;
    private IEntity frameParent;

    private AchievementPopupPool()
    {
        pendingAchievements = new Array<Pair<String, Integer>>();
        activeFrames = new Array<NewNotification>();

        // A single parent for every frame lets setPopupsVisible hide or freeze all popups with two
        // calls.
        frameParent = new Entity();
        SceneManager.getHUD().attachChild(frameParent);

        framePool = new Pool<NewNotification>()
        {
            @Override
            protected NewNotification newObject()
            {
                // Only newly created frames are attached here; frames reused from the pool are
                // already attached.
                NewNotification frame = new NewNotification("achievement_frame");
                frameParent.attachChild(frame);
                return frame;
            }
        };
    }

    private void recycleFrame(NewNotification newNtf)
    {
        newNtf.setVisible(false);
        newNtf.setPosition(-500f, -500f);
        newNtf.setIgnoreUpdate(true);
        // Only a frame still listed as active goes back to the pool, so a frame recycled twice,
        // for example by clearAll and then by a late callback, is not freed twice.
        if (activeFrames.removeValue(newNtf, true))
        {
            framePool.free(newNtf);
        }
    }

    public static AchievementPopupPool getInstance()
    {
        return instance;
    }

    public static AchievementPopupPool create()
    {
        return instance = new AchievementPopupPool();
    }

    public void dismissAchievement(String achName, boolean notImportant)
    {
    }

    public void clearAll()
    {
        // Walks backwards because recycleFrame removes the current element from activeFrames.
        for (int i = activeFrames.size - 1; i >= 0; i--)
        {
            // Removes the frame's running modifiers before it goes back to the pool.
            activeFrames.get(i).clearEntityModifiers();
            recycleFrame(activeFrames.get(i));
        }
        // With the queue emptied, a completion callback that still fires has nothing to remove or
        // show.
        pendingAchievements.clear();
    }

    /**
     * Queues a plain notice, shown like an achievement popup with no stars filled.
     */
    public void show(String text, boolean important)
    {
        queueAchievement(new Pair<String, Integer>(text, 0), true);
    }

    public void showAchievement(Achievement achievement)
    {
        queueAchievement(new Pair<String, Integer>(achievement.getName(), achievement.getCurrentTier()), true);
    }

    private void queueAchievement(final Pair<String, Integer> achPair, boolean addToques)
    {
        if (addToques)
        {
            // Appending makes this entry wait if another was already queued. The first call leaves
            // size 1 and shows at once; a second call leaves size 2 and returns, to be shown from
            // the first popup's callback.
            pendingAchievements.add(achPair);

            if (pendingAchievements.size > 1)
            {
                return;
            }
        }
        // Here the pair is always the queue head: either it was just added to an empty queue, or a
        // callback passed pendingAchievements.get(0).
        final int tier = achPair.second;

        // A tier above 3 is never displayed. Its head entry is removed and the next entry, if any,
        // is tried at once through the same method.
        if (tier > 3)
        {
            if (pendingAchievements.size > 0)
            {
                pendingAchievements.removeIndex(0);
                if (pendingAchievements.size > 0)
                {
                    queueAchievement(pendingAchievements.get(0), false);
                }
            }
            return;
        }

        NewNotification newNtf = framePool.obtain();
        activeFrames.add(newNtf);
        // The tier is passed along with 3, the same limit the check above enforces.
        newNtf.showNotification(achPair.first, tier, 3, new Callback<NewNotification>()
        {
            @Override
            public void onCallback(NewNotification frame)
            {
                // Removes the popup that just finished, which is the head, and starts the next one
                // before recycling this frame. Because this frame is not yet freed, the next popup
                // always gets a different pooled frame.
                if (pendingAchievements.size > 0)
                {
                    pendingAchievements.removeIndex(0);
                }

                if (pendingAchievements.size > 0)
                {
                    queueAchievement(pendingAchievements.get(0), false);
                }
                recycleFrame(frame);
            }
        });
    }

    /**
     * Setting ignoreUpdate on the parent also stops its child frames from updating, so hidden
     * popups pause instead of running their animations unseen.
     */
    public void setPopupsVisible(boolean visible)
    {
        frameParent.setVisible(visible);
        frameParent.setIgnoreUpdate(!visible);
    }
}
