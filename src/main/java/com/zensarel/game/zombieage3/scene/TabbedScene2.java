/*
 * Builds the shared tab bar of five badged tabs for shop-style scenes. Each tab carries the id of
 * the scene it opens, and createTabs is final so every subclass gets the same tabs. Before each
 * show, notifyShow updates two badges: boosts with the item bag's available count, and backup with
 * pending backups. A badge is skipped when the current scene is the one its tab opens (47 or 23).
 * The hero, guns and bike badges are attached here but not updated.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.BadgedButton;
import com.zensarel.game.zombieage3.gui.CountBadge;

import org.andengine.util.call.Callback;

public abstract class TabbedScene2 extends TabbedScene {
	protected BadgedButton heroTab;
	protected BadgedButton gunsTab;
	protected BadgedButton boostsTab;
	protected BadgedButton backupTab;
	protected BadgedButton bikeTab;

	public TabbedScene2(int sceneId) {
		super(sceneId);
	}

	@Override
	public void notifyShow(boolean show, Callback<Void> finishCallback) {
		// Scene 47 is the boosts scene itself, so its own badge is not updated while it is shown.
		if (getSceneId() != 47) {
			boostsTab.setMode(GameData.getInstance().getItemBag().countAvailable());
		}

		// Scene 23 is the backup tab's own scene, so its own badge is not updated while it is
		// shown.
		if (getSceneId() != 23) {
			backupTab.setMode(GameData.getInstance().getPlayerProfile()
					.getSettingsSaver().countPendingBackups());
		}

		super.notifyShow(show, finishCallback);
	}

	@Override
	protected final void createTabs() {
		// One font is shared by all five badges.
		SizedFont font = FontManager.getFont("font40.fnt");
		heroTab = createTab("tab_hero", "tab_hero_inactive",
				50);

		gunsTab = createTab("tab_guns", "tab_guns_inactive",
				46);
		bikeTab = createTab("tab_bike", "tab_bike_inactive",
				86);
		boostsTab = createTab("tab_boosts",
				"tab_boosts_inactive", 47);
		backupTab = createTab("tab_backup",
				"tab_backup_inactive", 23);
		// Every badge starts with a count of 0 until notifyShow sets a mode.
		heroTab.attachBadge(CountBadge.create("notification.png", font,
				0, this));
		gunsTab.attachBadge(CountBadge.create("notification.png", font,
				0, this));
		boostsTab.attachBadge(CountBadge.create("notification.png",
				font, 0, this));
		backupTab.attachBadge(CountBadge.create("notification.png",
				font, 0, this));
		bikeTab.attachBadge(CountBadge.create("notification.png",
				font, 0, this));
	}
}
