/*
 * Declares one no-argument back() method for implementing scenes to supply.
 */
package com.zensarel.game.zombieage3.scene;

/**
 * Scenes that answer the back key themselves.
 */
public interface SceneEventListener
{
	public void back();
}
