/*
 * Popup with three tabs (quests, goals, event) that refreshes tab visibility and badge counts each
 * time it is shown. The event tab is hidden whenever the root GameEventManager reports that its
 * event can be restarted. Each badge is updated only when the scene being shown is not that tab's
 * own scene. back() sends the player to the scene named by the result code, with code 20 sent to
 * scene 10 instead.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.BadgedButton;
import com.zensarel.game.zombieage3.gui.CountBadge;
import com.zensarel.game.zombieage3.utils.GameEventManager;

import org.andengine.util.call.Callback;

public abstract class TabbedPopupScene extends TabbedScene {
	
	protected BadgedButton goalsTab;
	protected BadgedButton questTab;
	protected BadgedButton eventTab;
	
	protected float tabWidth;

	public TabbedPopupScene(int pID) {
		super(pID);
	}
	
	@Override
	public void notifyShow(boolean show, Callback<Void> onFinish) {
		// The event tab is shown only while canRestartEvent is false; layoutTabs runs afterward so
		// the visible tabs get placed again.
		GameEventManager em = GameData.getInstance().getQuestManager().getRoot();
		boolean noEvent = em.canRestartEvent();
		
		eventTab.setVisible(!noEvent);
		
		layoutTabs();
		
		// 25 is the scene id the goals tab is created with, so the goals badge is refreshed only
		// when the player is not on the goals tab itself.
		if (getSceneId() != 25) {
			goalsTab.setMode(GameData.getInstance().getPlayerProfile().getQuests().countUnclaimedQuests());
		}
		
		// Likewise, 60 is the event tab's scene id; the event badge is skipped on that scene and
		// whenever the event tab is hidden.
		if (getSceneId() != 60 && !noEvent) {
			eventTab.setMode(em.getUncompletedQuestCount());
		}
		
		super.notifyShow(show, onFinish);
	}
	
	@Override
	public void back() {
		// The result code is used as a scene id to return to; code 20 is the one exception and
		// leads to scene 10.
		if (getResultCode() == 20) {
			SceneManager.showSceneById(10);
		} else {
			SceneManager.showSceneById(getResultCode());
		}
	}
	
	@Override
	protected void createTabs() {
		// The third argument matches the scene ids that notifyShow compares with getSceneId.
		questTab = createTab("tab_quest", "tab_quest_inactive", 56);
		goalsTab = createTab("tab_goals", "tab_goals_inactive", 25);
	 eventTab = createTab("tab_event", "tab_event_inactive", 60);
	 
	 SizedFont font = FontManager.getFont("font40.fnt" );
	 goalsTab.attachBadge(CountBadge.create("notification.png", font, 0, this));
	 eventTab.attachBadge(CountBadge.create("notification.png", font, 0, this));
		
		// Divided by three to give one share for each of the three tabs.
		tabWidth = (listTop + 4.5f * RGame.SCALE_FACTOR) / 3f;
	}
	
	/**
	 * Clears the goals badge count without waiting for the next notifyShow.
	 */
	public void resetGoalsBadge() {
		goalsTab.setMode(0);
	}
}
