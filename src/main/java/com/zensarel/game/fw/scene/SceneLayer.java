/*
 * Three layer numbers as constants, from bottom 0 to top 2.
 */
package com.zensarel.game.fw.scene;

public interface SceneLayer {

	public final static int LAYER_BOTTOM = 0;
	public final static int LAYER_MIDDLE = 1;
	public final static int LAYER_TOP = 2;
}
