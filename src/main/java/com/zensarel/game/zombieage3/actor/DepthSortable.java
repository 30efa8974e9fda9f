/*
 * The float key becomes an integer depth; Zombie truncates it, turning 123.7 into 123.
 */
package com.zensarel.game.zombieage3.actor;

/**
 * Something a hero can hit that is ordered by depth: update stores the sort key, getDepth returns
 * it. DepthSorter orders lists of these nearest first.
 */
public interface DepthSortable {
	public void update(float sortKey);

	public int getDepth();
}
