package com.zensarel.game.fw.utils;

import com.facebook.AccessToken;

import org.json.JSONObject;

/**
 * Facebook login, invites, friends and avatars. The logged-in state is the SDK's current access
 * token. No Facebook login runs on this device, so login and the loads report an error.
 */
public class FBUtil {

	public interface LoginListener {
		void onSuccess2(JSONObject data);

		void onError();
	}

	private static FBUtil instance;

	public static FBUtil getInstance() {
		if (instance == null) {
			instance = new FBUtil();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token != null && !token.isExpired();
	}

	/** True when a token was stored, even an expired one. */
	public boolean isLoginStored() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	public void login(LoginListener listener) {
		Logger.info("FBUtil::login() - no Facebook login on this device");
		listener.onError();
	}

	public void inviteFriends() {
		Logger.info("FBUtil::inviteFriends() - no Facebook invites on this device");
	}

	public void loadFriends(int limit, LoginListener listener) {
		listener.onError();
	}

	public void loadAvatar(String url, LoginListener listener) {
		listener.onError();
	}
}
