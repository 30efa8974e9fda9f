/*
 * Holds one ad controller bound to an Activity, created by init and replaced on each later call to
 * init. The static entry points show and setCallback act on that instance only after init has run:
 * before that, show leaves no listener stored and setCallback drops its argument. isAvailable
 * combines the instance check with the instance's own readiness check.
 */
package com.zensarel.game.zombieage3.utils;

import android.app.Activity;

import org.andengine.util.call.Callback;

public class AdManager
{
	final static String APP_ID = "YOUR_APP_ID";

	final static String ZONE_ID = "YOUR_ZONE_ID";
	
	private static AdManager instance;
	
	private Activity activity;
	
	private static boolean ready;
	
	private Callback<String> callback;
	
	private static AdListener2 listener;
	
	private AdManager(Activity myActivity) {
		this.activity = myActivity;
	}
	
	public static boolean isAvailable() {
		return instance != null && instance.checkReady();
	}
	
	public static boolean isReady() {
		return ready;
	}
	
	public static void init(Activity myActivity) {
		instance = new AdManager(myActivity);
	}
	
	
	public static void show(AdListener2 listener) {
		
		// Cleared first so that a listener from an earlier call is not kept when no instance
		// exists.
		AdManager.listener = null;
		
		if(instance != null) {
			AdManager.listener = listener;
			instance.loadAd();
		}
	}
	
	public static void preload() {
		
	}
	
	public static void release() {
		
	}
	
	
	private void loadAd() {
		
	}
	
	private boolean checkReady() {
		
		return false;
	}
	
	public static void setCallback(Callback<String> callback) {
		if(instance != null) {
			instance.callback = callback;
		}
	}
}
