/*
 * Wraps the Facebook SDK behind a lazy singleton and a small listener interface. isLoggedIn needs
 * an unexpired token, while isLoginStored accepts any token. Invites and avatars never reach the
 * SDK: invites only log, and avatars always report an error.
 */
package com.zensarel.game.fw.utils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

/**
 * Facebook login, invites, friends and avatars. The logged-in state is the SDK's current access
 * token. Login and the friends who play come from the SDK; no avatar picture loads here.
 */
public class FBUtil {

	public interface LoginListener {
		void onSuccess(JSONObject data);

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

	public void login(final LoginListener listener) {
		LoginManager.getInstance().logIn(new Runnable() {
			@Override
			public void run() {
				// Success always carries an empty JSON object, not profile data.
				listener.onSuccess(new JSONObject());
			}
		});
	}

	public void inviteFriends() {
		Logger.info("FBUtil::inviteFriends() - no Facebook invites on this device");
	}

	public void loadFriends(int limit, final LoginListener listener) {
		// The current token is passed as it is; login state is not checked here.
		GraphRequest.executeMyFriendsRequest(AccessToken.getCurrentAccessToken(), limit, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object) {
				// A null reply is the only failure signal, and the listener gets exactly one of
				// the two calls.
				if (object != null) {
					listener.onSuccess(object);
				} else {
					listener.onError();
				}
			}
		});
	}

	public void loadAvatar(String url, LoginListener listener) {
		listener.onError();
	}
}
