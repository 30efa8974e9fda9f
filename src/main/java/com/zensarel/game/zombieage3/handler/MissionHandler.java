/*
 * Declares the per-mission contract: separate update hooks that each take a frame delta, plus
 * setting mission data, reporting a mission type and initialising.
 */
package com.zensarel.game.zombieage3.handler;

import com.zensarel.game.zombieage3.data.Mission;

public interface MissionHandler
{
    public void updateAnimation(float delta);

    public void updateSpawn(float delta);

    public void updateTimer(float delta);

    public void updateCamera(float delta);

    public void updateInput(float delta);

    public void updatePhysics(float delta);
    
    public void setMissionData(Mission mission);
    
    public int getMissionType();
    
    public void init();
}
