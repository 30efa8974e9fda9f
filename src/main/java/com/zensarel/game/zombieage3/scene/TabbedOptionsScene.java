/*
 * Builds the three-tab strip of options, gamepad and credits for TabbedScene, keeping the options
 * tab in a field that subclasses can reach.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.zombieage3.gui.BadgedButton;

public abstract class TabbedOptionsScene extends TabbedScene {
	protected BadgedButton optionsTab;

	public TabbedOptionsScene(int sceneId) {
		super(sceneId);
	}

	@Override
	protected final void createTabs() {
		optionsTab = createTab("tab_options.png",
				"tab_options_inactive.png", 28);

		createTab("tab_gamepad.png","tab_gamepad_inactive.png", 92);
		
		createTab("tab_credits.png",
				"tab_credits_inactive.png", 27);
	}
}
