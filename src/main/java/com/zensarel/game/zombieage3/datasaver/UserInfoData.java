/*
 * Keeps the player's persisted account fields (account name, nickname, numeric account id, login
 * type and consent flag) as members of one data group and ties them to the activity's sign-in
 * state. requestAccount either answers a stored id at once or parks a callback in accountCallback.
 * checkAccountInfo compares the signed-in display name with the stored name; when they differ it
 * sends an update request, and the response handler stores the pending name and the returned id
 * through setAccountId. The parked callback is shared state: setAccountId, the response handler or
 * the unchanged-name branch of checkAccountInfo answers it and then clears it.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureInt;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.fw.utils.GameOptions;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.MainActivity;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.FetchTask;
import com.zensarel.game.zombieage3.utils.HttpPostTask;
import com.zensarel.game.zombieage3.utils.QuestTracker;

import org.andengine.util.call.Callback;
import org.json.JSONObject;

public class UserInfoData extends DataGroup {
	private FetchTask accountRequest;
	private static final int ID_ACCOUNT_NAME = 3;
	private static final int ID_ACCOUNT_ID = 5;
	private static final int ID_LOGIN_TYPE = 6;
	private static final int ID_CONSENT = 7;
	private static final int ID_NICKNAME = 8;

	private StringData accountName;
	private StringData nickname;
	private StringData accountId;
	private SecureInt loginType;
	private BooleanData consentGiven;
	private MainActivity activity;
	private Callback<String> accountCallback;
	/**
	 * Name sent with the latest update request, copied into accountName only when the response
	 * succeeds; it starts as "" so that an empty value keeps the stored name.
	 */
	private String pendingName;

	public UserInfoData(int pVersion, MainActivity context) {
		super(pVersion);
		activity = context;

		accountName = append(new StringData(ID_ACCOUNT_NAME));
		nickname = append(new StringData(ID_NICKNAME));
		accountId = append(new StringData(ID_ACCOUNT_ID));
		loginType = append(new SecureInt(ID_LOGIN_TYPE));
		consentGiven = append(new BooleanData(ID_CONSENT));

		// The response counts only when code is "0" and result.accountId is non-empty; any parse
		// error or missing key is swallowed, so the stored fields and the parked callback stay
		// unchanged.
		accountRequest = FetchTask.create(new Callback<String>() {
			@Override
			public void onCallback(String pJson) {
				if (pJson != null) {
					try {
						Logger.info("UserInfoData::mUpdateAccountTask json", pJson);
						JSONObject jsonObject = new JSONObject(pJson);
						if (HttpPostTask.isSameText(jsonObject.getString("code"), "0")) {
							JSONObject resultJson = jsonObject.getJSONObject("result");
							String accId = resultJson.getString("accountId");
							Logger.info("UserInfoData::mUpdateAccountTask accountId", accId);
							if (accId != null && accId.length() > 0) {
								if (pendingName.length() > 0) {
									accountName.setValue(pendingName);
								}
								// setAccountId may already fire and clear accountCallback, so the
								// check below only runs if it did not.
								setAccountId(accId);
								Logger.info("UserInfoData::updateAccSuccessed() #1", accountName.getValue());
								if (accountCallback != null) {
									accountCallback.onCallback(getAccountId());
								}
								accountCallback = null;
							}
						}
					} catch (Exception e) {
					}
				}
			}

		}, GameData.getHintB());

		pendingName = "";
	}

	public static boolean isAccountReady() {
		GameData gameData = GameData.getInstance();
		if (gameData != null && GameData.isGameReady()) {
			return gameData.getSaveSlot().getLoginType() == 3;
		}
		return false;
	}

	private boolean isNameChanged(StringData data, String newValue) {
		if (newValue != null && newValue.length() > 0) {
			// The comparison ignores case, so "Bob" against a stored "bob" is not a change; a null
			// or empty new name never counts as a change.
			if (data.getValue() == null || !data.getValue().equalsIgnoreCase(newValue)) {
				// the name has changed !!!
				return true;
			}
		}
		return false;
	}

	public void checkAccountInfo() {
		// The id is read through the game's save slot rather than from this group's own field.
		String accId = GameData.getInstance().getSaveSlot().getAccountId();
		boolean exist = accId != null && accId.length() > 0;
		Logger.info("UserInfoData::checkAccountInfo() accountExists", exist, accId);
		if (exist) {
			String playerNew = activity.isSignedIn() ? activity.getDisplayName() : "";
			// The user id is the player id prefixed with "za_"; both values stay empty when signed
			// out, which skips the whole name branch below.
			String userId = activity.isSignedIn() ? "za_" + activity.getPlayerId() : "";

			Logger.info("UserInfoData::checkAccountInfo() googleUserName", playerNew, "currentUserName", accountName.getValue());
			// An empty display name does nothing, and any parked callback keeps waiting.
			if (playerNew.length() > 0) {
				boolean nameChanged = isNameChanged(accountName, playerNew);
				if (nameChanged) {
					pendingName = playerNew;
					Logger.info("UserInfoData::checkAccountInfo() updateAccount name", pendingName);
					accountRequest.send(HttpPostTask.join(accId, userId, pendingName));
				} else {
					if (accountCallback != null) {
						accountCallback.onCallback(getAccountId());
						accountCallback = null;
					}
				}
			}
		} else {
			// With no stored id, no account request is made; only quest stats are posted.
			QuestTracker.postStatsToBackup();
		}
	}

	/**
	 * A ready id with pNeedLogin false answers at once; otherwise the callback is kept until an
	 * account check or setAccountId answers it, replacing any earlier one.
	 */
	public void requestAccount(Callback<String> pAcountCallback, boolean pNeedLogin) {
		boolean ready;
		String id = getAccountId();
		ready = id != null && id.length() > 0;
		if (ready && !pNeedLogin) {
			if (pAcountCallback != null) {
				pAcountCallback.onCallback(getAccountId());
			}
		} else {
			boolean signedIn = activity.isSignedIn();
			// This replaces any earlier callback. When signed out and pNeedLogin is false, the
			// callback just waits for a later account check or setAccountId.
			accountCallback = pAcountCallback;
			if (signedIn) {
				checkAccountInfo();
			} else {
				if (pNeedLogin) {
					activity.requestSignIn();
				}
			}
		}
	}

	/*
	 * A stored id that is not numeric is cleared and reported as null
	 */
	public String getAccountId() {
		String sId = accountId.getValue();
		try {
			// Long.parseLong also throws on null or "", so an unset id is cleared and reported as
			// null; "12ab" gives null, while "00123" is returned as stored.
			Long.parseLong(sId);
		} catch (Exception e) {
			accountId.setValue("");
			return null;
		}
		return accountId.getValue();
	}

	public int getLoginType() {
		return loginType.getValue();
	}

	public String getNickname() {
		return nickname.getValue();
	}

	public boolean isConsentGiven() {
		return consentGiven.getValue();
	}

	/*
	 * Check whether the stored player id equals the account id; store it if not
	 */
	public boolean isAccountSynced() {
		// As a side effect, a mismatched player name in the game options is overwritten with the
		// id, so that call returns false and the next one returns true.
		String sId = getAccountId();
		GameOptions options = RGame.getContext().getGameRef();
		if (sId != null && sId.length() > 0) {
			String sPlayerId = options.getPlayerName();
			if (sPlayerId != null && sPlayerId.equals(sId)) {
				return true;
			} else {
				options.setPlayerName(sId);
			}
		}
		return false;
	}

	public void setAccountId(String id2) {
		Logger.info("UserInfoData::setAccountId() accountId", id2);
		if (id2 != null && id2.length() > 0) {
			// The id is flushed at once and mirrored into the game options' player name before the
			// parked callback receives it.
			accountId.setValue(id2);
			accountId.flush();
			RGame.getContext().getGameRef().setPlayerName(accountId.getValue());
			if (accountCallback != null) {
				accountCallback.onCallback(getAccountId());
				accountCallback = null;
			}
		}
	}

	public void setLoginType(int value) {
		loginType.setValue(value);
		loginType.flush();
	}

	public void setNickname(String value) {
		// A null or empty nickname is ignored, so an existing nickname is never blanked here.
		if (value != null && value.length() > 0) {
			nickname.setValue(value);
			nickname.flush();
		}
	}

	public void setConsentGiven() {
		consentGiven.setValue(true);
		consentGiven.flush();
	}
}
