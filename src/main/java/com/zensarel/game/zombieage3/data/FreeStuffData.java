/*
 * Describes one free-reward offer of kind callback, direct or link. Its only persisted state is an
 * installed flag stored as 1 or 0, and callback offers store nothing. doPurchase2 starts the offer
 * by opening the url or running the callback. tryClaim grants the quest reward: for link offers
 * once the package is detected as installed, for direct offers on the first claim. markCompleted
 * then sets the flags, saves and reports the change.
 */
package com.zensarel.game.zombieage3.data;

import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.scene.CardRecordScene;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.fw.utils.Logger;

import org.andengine.util.call.Callback;

public class FreeStuffData extends DataItem {
	public static final int KIND_CALLBACK = 0;
	public static final int KIND_DIRECT = 1;
	public static final int KIND_LINK = 2;

	private String title;
	private String description;
	private String url;
	private String packageName;
	private Quest3 quest;
	private int kind;
	private String displayName;
	private String thumbnail;
	private String fallbackLabel;
	private String detailLabel;
	private String actionLabel;
	private boolean needsInstall;
	private boolean installed = false;
	private boolean completed;
	private Callback<FreeStuffData> onClick;

	protected FreeStuffData(int id) {
		super(id);
		dirty = true;
	}

	public static FreeStuffData create(int id, String title, String description, String thumbnail,
			int kind, Quest3 quest, String url, String packageName,
			Callback<FreeStuffData> onClick, String fallbackLabel, String detailLabel,
			String actionLabel, boolean needsInstall) {
		FreeStuffData data = new FreeStuffData(id);
		data.setTitle(title)//
				.setDescription(description)//
				.setKind(kind)//
				.setQuest(quest);
		data.onClick = onClick;
		data.actionLabel = fallbackLabel;
		data.detailLabel = detailLabel;
		data.fallbackLabel = actionLabel;
		data.completed = false;
		data.needsInstall = needsInstall;

		if (packageName != null) {
			// With a package name, the url is the market url for that package, with url appended
			// as a suffix when it is non-null.
			data.url = AdManager.buildMarketUrl(packageName) + (url != null ? url : "");
		} else {
			data.url = url;
		}

		data.packageName = packageName;
		data.thumbnail = thumbnail;
		return data;
	}

	private FreeStuffData setTitle(String title) {
		this.title = title;
		return this;
	}

	private FreeStuffData setQuest(Quest3 quest) {
		this.quest = quest;
		return this;
	}

	private FreeStuffData setKind(int kind) {
		this.kind = kind;
		return this;
	}

	@Override
	protected void deserialize(String value) {
		// Any nonzero number means installed, and a non-numeric value makes parseInt throw
		// NumberFormatException. completed is restored only for offers that need an install.
		int x = Integer.parseInt(value);

		installed = x != 0;
		dirty = true;
		if (installed && needsInstall) {
			completed = true;
		}
	}

	public boolean tryClaim() {
		if (getKind() == KIND_LINK) {
			// Link offers pay only once, because markCompleted sets installed and a later call
			// fails this test. Without a quest nothing is granted or recorded.
			if (!isInstalled() && AdManager.isAppInstalled(getFlavor(), RGame.getContext())) {
				if (getQuest() != null) {
					Logger.info("FreeCoinData::checkPurchase()", getFlavor(), "hasInstalled");
					GameData.getInstance().applyReward(getQuest());
					markCompleted();
					return true;
				}
			}
		} else if (getKind() == KIND_DIRECT) {
			// Direct offers are marked completed even when they carry no quest.
			if (!isInstalled()) {
				if (getQuest() != null) {
					GameData.getInstance().applyReward(getQuest());
				}
				markCompleted();
				return true;
			}
		}
		return false;
	}

	/**
	 * Always returns false. Link offers record themselves as the card saver's current item only
	 * while not yet installed; direct offers always do.
	 */
	public boolean doPurchase2() {
		switch (getKind()) {
		case KIND_LINK:
			if (!isInstalled()) {
				GameData.getInstance().getPlayerProfile().getCardSaver().setCurrentItem(this);
				Logger.info("FreeStuffData::doPurchase()", getFlavor(), "NOT Installed");
			}
			RGame.getContext().gotoLink(getUrl());
			break;
		case KIND_DIRECT:
			GameData.getInstance().getPlayerProfile().getCardSaver().setCurrentItem(this);
			RGame.getContext().gotoLink(getUrl());
			break;
		case KIND_CALLBACK:
			if (onClick != null) {
				onClick.onCallback(this);
			}
			break;
		default:
			break;
		}

		return false;
	}

	public String getDetailLabel() {
		// Ids 5 and 7 switch labels once installed; every other id always gets fallbackLabel.
		return (getId() == 5 || getId() == 7) && installed ? actionLabel : fallbackLabel;
	}

	public String getActionLabel() {
		return (getId() == 5 || getId() == 7) && installed ? detailLabel : fallbackLabel;
	}

	public String getDescription() {
		return (getId() == 5 && installed) ? RES.option_visit_us_1 : description;
	}

	public String getDisplayName() {
		return detailLabel;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getFallbackLabel() {
		return displayName != null ? displayName : thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public String getPackageName() {
		return actionLabel;
	}

	public String getFlavor() {
		return packageName;
	}

	public Quest3 getQuest() {
		// For id 5, markCompleted reads this after installed is set, so it gets null and skips
		// onCardChanged.
		return getId() == 5 && installed ? null : quest;
	}

	public int getKind() {
		return kind;
	}

	public boolean isInstalled() {
		return installed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean needsInstall() {
		return needsInstall;
	}

	public FreeStuffData setDescription(String desc) {
		description = desc;
		return this;
	}

	public String getName() {
		return title;
	}

	@Override
	protected String serialize() {
		// Callback offers are not persisted; the others write 1 or 0.
		if (kind == KIND_CALLBACK) {
			return null;
		}

		return String.valueOf(installed ? 1 : 0);
	}

	private void markCompleted() {
		if (needsInstall) {
			completed = true;
		}

		// installed is set before getQuest is read below, which changes the result for id 5.
		installed = true;
		dirty = true;
		save();

		Quest3 quest = getQuest();
		if (quest != null) {
			CardRecordScene.onCardChanged(quest.getAmount(), quest.getType() == 1);
		}

		EventTracking.onFreeStuffCollectedItem(this);
	}
}
