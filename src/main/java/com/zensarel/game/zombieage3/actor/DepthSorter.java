/*
 * A single stateless comparator, reached through getInstance, serves every sort. Collections.sort
 * is stable, so targets with equal depth keep their previous list order.
 */
package com.zensarel.game.zombieage3.actor;

import java.util.Collections;
import java.util.Comparator;

import org.andengine.util.adt.list.SmartList;

/**
 * Sorts hit targets in place by depth, lowest (nearest) first.
 */
public class DepthSorter implements Comparator<DepthSortable> {
	private static final DepthSorter instance = new DepthSorter();

	private DepthSorter() {
	}

	public static DepthSorter getInstance() {
		return instance;
	}

	public void sort(SmartList<DepthSortable> targets) {
		Collections.sort(targets, this);
	}

	@Override
	public int compare(DepthSortable a, DepthSortable b) {
		// Integer.compare avoids the overflow that subtracting two far-apart depths could cause.
		return Integer.compare(a.getDepth(), b.getDepth());
	}
}
