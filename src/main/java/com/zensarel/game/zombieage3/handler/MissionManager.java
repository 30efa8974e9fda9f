/*
 * Keeps one ZombieSpawnHandler per mission type code, all built when the manager is constructed,
 * and a static instance that each create call replaces. startMission looks up the handler for a
 * mission's type, registers it with the scene, sets the weapon type, and passes the handler the
 * mission and the scene. dispatchEvent sets one listener on every registered handler, not only the
 * current one.
 */
package com.zensarel.game.zombieage3.handler;

import android.util.SparseArray;

import callbacks.Callbacks.Listener;

import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.handler.mission.BikeRacingVariant;
import com.zensarel.game.zombieage3.handler.mission.KillBossMission;
import com.zensarel.game.zombieage3.handler.mission.CheckpointMission;
import com.zensarel.game.zombieage3.handler.mission.MissionBikeRacing;
import com.zensarel.game.zombieage3.handler.mission.CurveSpawnMission;
import com.zensarel.game.zombieage3.handler.mission.MissionCollectItem;
import com.zensarel.game.zombieage3.handler.mission.MissionDefense;
import com.zensarel.game.zombieage3.handler.mission.MissionDistance;
import com.zensarel.game.zombieage3.handler.mission.MissionKillZombie;
import com.zensarel.game.zombieage3.handler.mission.MissionMarathon;
import com.zensarel.game.zombieage3.handler.mission.MissionProtection;
import com.zensarel.game.zombieage3.handler.mission.MissionRacing;
import com.zensarel.game.zombieage3.handler.mission.MissionSurvival;
import com.zensarel.game.zombieage3.handler.mission.ObstacleRunMission;
import com.zensarel.game.zombieage3.handler.mission.SpawnMission;
import com.zensarel.game.zombieage3.handler.mission.TrapRunMission;
import com.zensarel.game.zombieage3.scene.GameScene;

public class MissionManager
{
    private static MissionManager instance;
    private SparseArray<ZombieSpawnHandler> handlers;
    
    private GameScene scene;
    private ZombieSpawnHandler currentHandler;
    
    public MissionManager(GameScene scene)
    {
        super();
        
        this.scene = scene;
        
        handlers = new SparseArray<ZombieSpawnHandler>();       
       
        registerHandlers();
    }

    /**
     * Null until create has been called; each later create replaces the shared instance.
     */
    public static MissionManager getInstance()
    {
        return instance;
    }

    public static MissionManager create(GameScene scene)
    {
        instance = new MissionManager(scene);
        
        return instance;
    }

    public ZombieSpawnHandler getCurrentHandler()
    {
        return currentHandler;
    }

    /**
     * Keys are mission type codes, and a repeated put replaces the handler, so calling this again
     * swaps every registered entry for a fresh instance.
     */
    public void registerHandlers()
    {
        handlers.put(6, new MissionMarathon());
        handlers.put(3, new MissionDefense());
        handlers.put(2, new TrapRunMission());
        handlers.put(4, new MissionProtection());
        handlers.put(5, new MissionRacing());
        handlers.put(0, new CheckpointMission());
        handlers.put(8, new ObstacleRunMission());
        handlers.put(1, new KillBossMission());
        handlers.put(10, new MissionSurvival());
        handlers.put(999, new CurveSpawnMission());
        handlers.put(101, new MissionCollectItem());
        handlers.put(100, new MissionKillZombie());
        handlers.put(104, new SpawnMission());
        handlers.put(102, new MissionDistance());
        handlers.put(12, new MissionBikeRacing());
        handlers.put(105, new BikeRacingVariant());
    }

    public ZombieSpawnHandler startMission(Mission mission)
    {
        // Each type maps to one instance that is reused every time that type starts.
        ZombieSpawnHandler handler = handlers.get(mission.getType());
        
        if (handler != null)
        {
            currentHandler = handler;
            
            // Clears the scene's update handlers before registering, so the previous mission's
            // handler stops receiving updates.
            scene.clearUpdateHandlers();
            scene.registerUpdateHandler(handler);
            scene.setWeaponType(mission.getStarCount(), mission.getRatio());
            
            handler.setMissionData(mission);
            handler.setScene(scene);
        }
        
        // With no handler for the type, nothing changes and the previous current handler is
        // returned, or null before any start; a type of 7 returns whatever was current before.
        return currentHandler;
    }
    
    public void dispatchEvent(Listener l)
    {
        for (int i = 0; i < handlers.size(); i++)
        {
        	handlers.valueAt(i).setListener(l);
        }
    }
}
