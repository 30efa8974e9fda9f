/*
 * Coordinates rewarded and banner advertising for the game through one static instance. init
 * creates that instance and sets the global enabled flag from a debug switch and the game's own ad
 * setting. initSdks must run next: it records consent with each mediation network, builds the
 * AdMob adapter and creates the provider list that every later per-provider loop reads. tryShowAd
 * picks a ready provider at random from the top priority band. It stamps lastAdShownTime, which
 * canShowAd and the AdMob callbacks share to keep ad prompts at least a minute apart.
 */
package com.zensarel.game.fw.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import callbacks.Callbacks;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.AdSize;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.AdConfig;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.AdListener2;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.LevelPlay;
import com.vungle.ads.VunglePrivacySettings;
import config.DebugFlags;

public class AdManager
{
	private static final int POS_NONE = 0;
	public static final int POS_TOP_LEFT = 1;
	public static final int POS_TOP_CENTER = 2;
	public static final int POS_TOP_RIGHT = 3;
	public static final int POS_BOTTOM_LEFT = 4;
	public static final int POS_BOTTOM_CENTER = 5;
	public static final int POS_BOTTOM_RIGHT = 6;
	public static final int POS_7 = 7;
	public static final int POS_8 = 8;
	private static final int MIN_LOAD_COUNT = 3;
	private static final int MAX_AD_COUNT = 50;
	public static final int LEVEL_MIN = 5;
	public static final int LEVEL_COOLDOWN = 10;
	public static final int LEVEL_LIMIT = 10;
	public static int rewardCount;
	private static boolean enabled;
	private static RGame game;
	/**
	 * Stays -1 until refreshAdLevel copies the saved play count; init puts it back to -1 on every
	 * call.
	 */
	private static int adLevel = -1;
	private static AdManager instance;
	/**
	 * AdMobAdapter calls this with questManager when a rewarded ad reports an earned reward, so it
	 * must be set before the ad is requested.
	 */
	public static Callbacks.Receiver adCallback;
	public static Quest3 questManager;
	/**
	 * Created in initSdks and null before then, which is why disableAds and hideBanner check it.
	 */
	private AdMobAdapter adMobAd;
	/**
	 * Null until initSdks, so hasReadyAd, tryShowAd and the fan-out loops all need initSdks to
	 * have run first.
	 */
	private Array<AdProvider> adProviders;
	private Array<AdProvider> pendingProviders;
	/**
	 * Epoch milliseconds of the last rewarded show request or full-screen dismissal, written here
	 * and by AdMobAdapter; it starts at 0, so the first one-minute check passes.
	 */
	public static long lastAdShownTime;

	public static boolean isAdsAllowed()
	{
		return true;
	}

	/**
	 * Null until init has run.
	 */
	public static AdManager getInstance()
	{
		return instance;
	}

	public static int getAdLevel()
	{
		return adLevel;
	}

	public static String buildMarketUrl(String id)
	{
		return "market://details?id=" + id;
	}

	public static void init(RGame game)
	{
		// A fresh instance replaces any earlier one, so its provider list is empty until initSdks
		// runs again.
		AdManager.instance = new AdManager();
		AdManager.game = game;
		AdManager.enabled = true;
		adLevel = -1;

		// The flag starts true, so ads stay enabled only when both this check and the next one
		// pass.
		if (!DebugFlags.isAdsEnabled())
		{
			enabled = false;
		}

		if (!AdManager.game.getGameRef().hasAds())
		{
			enabled = false;
		}
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Reports true only when the package has a launch intent that resolves to at least one default
	 * activity; a missing package, a package with no launcher entry, or any thrown exception all
	 * give false.
	 */
	public static boolean isAppInstalled(String uri, Context context)
	{
		boolean bIsInstalled = false;
		try
		{
			PackageManager pm = context.getPackageManager();
			Intent i = pm.getLaunchIntentForPackage(uri);
			if (i != null)
			{
				List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0)
				{
					bIsInstalled = true;
				}
				else
				{
					bIsInstalled = false;
				}
			}
		}
		catch (Exception e)
		{
			bIsInstalled = false;
		}

		return bIsInstalled;
	}

	public static void refreshAdLevel()
	{
		adLevel = GameData.getInstance().getPlayerProfile().getProgressSaver().getPlayCount();
	}


	public void disableAds()
	{
		// Only the global flag and the banner's visibility change; providers and any loaded ads
		// stay in place.
		enabled = false;
		if (adMobAd != null)
		{
			adMobAd.hideBanner();
		}
	}

	/**
	 * Called for its side effect: each readiness query lets a provider such as AdMob queue a load
	 * for a missing ad.
	 */
	public void checkAds()
	{
		hasReadyAd();
	}

	/**
	 * Once any provider reports ready, the || keeps the result true for the rest of the loop, so
	 * this is true exactly when at least one provider is ready; an empty list gives false.
	 */
	public boolean hasReadyAd()
	{
		boolean readyToShow = false;
		for (int i = 0; i < adProviders.size; i++)
		{
			if (adProviders.get(i).isRewardedReady() || readyToShow)
			{
				readyToShow = true;
			}
			else
			{
				readyToShow = false;
			}

		}

		return readyToShow;
	}

	public void hideBanner()
	{
		if (adMobAd != null)
		{
			adMobAd.hideBanner();
		}
	}

	public void initSdks(boolean init)
	{
		// ######################
		// GDPR stuff
		// ######################

		MetaData metaData = new MetaData(game);
		// Consent values are recorded before the AdMob adapter is set up below, because that setup
		// starts mediation initialization.
		metaData.set("gdpr.consent", true);
		metaData.commit();

		MetaData ironSourceMetaData = new MetaData(game);
		ironSourceMetaData.set("privacy.consent", true);
		ironSourceMetaData.commit();

		AppLovinPrivacySettings.setHasUserConsent(true);
		AppLovinPrivacySettings.setDoNotSell(false);

		VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
		VunglePrivacySettings.setCCPAStatus(true);

		MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(game, 1);

		LevelPlay.setMetaData("do_not_sell", "false");
		PangleMediationAdapter.setPAConsent(1);

		adMobAd = new AdMobAdapter();
		// The arguments map by position to setup's appId, size, bannerUnitId, interstitialUnitId
		// and rewardUnitId, so the first AdConfig id becomes the banner unit.
		adMobAd.setup(game, "ca-app-pub-0000000000000000~0000000000", AdSize.BANNER,
				AdConfig.admobInterstitialIdA,
				AdConfig.admobInterstitialIdB, "ca-app-pub-0000000000000000/0000000000");

		// #####################
		// Query store
		// #####################
		String storeName = game.getApplication().getPackageManager().getInstallerPackageName(game.getPackageName());
		if (AdConfig.premiumType == DebugFlags.DeviceTier.HD && storeName != null)
		{
			storeName.equals("com.android.vending");
		}

		adProviders = new Array<AdProvider>();
		pendingProviders = new Array<AdProvider>();
		// AdMob is the only provider added, at priority 10000; pendingProviders stays empty.
		adProviders.add(adMobAd.withPriority(10000));

		MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(game, false);
	}

	/**
	 * Returns true only when a chosen provider accepted the show; the outcome of the ad itself
	 * reaches showListener later.
	 */
	public boolean tryShowAd(AdListener2 showListener)
	{
		Array<AdProvider> readyProviders = new Array<AdProvider>();
		// Stays 0 when nothing is ready; the second loop then also keeps nothing, because it
		// repeats the readiness test.
		int maxPrio = 0;

		int i;
		for (i = 0; i < adProviders.size; i++)
		{
			AdProvider provider = adProviders.get(i);
			if (provider.isRewardedReady() && maxPrio < provider.getPriority())
			{
				maxPrio = provider.getPriority();
			}
		}

		// Keep every ready provider whose priority is within one of the best
		for (i = 0; i < adProviders.size; i++)
		{
			AdProvider provider = adProviders.get(i);
			// Example: ready priorities 10000, 9999 and 9000 give maxPrio 10000 and keep only the
			// first two.
			if (provider.isRewardedReady() && provider.getPriority() >= maxPrio - 1)
			{
				readyProviders.add(provider);
			}
		}

		int providerCount = readyProviders.size;
		if (providerCount > 0)
		{
			// MathUtils.random(int, int) includes both ends, so every kept provider can be picked.
			AdProvider provider = readyProviders.get(MathUtils.random(0, providerCount - 1));
			if (provider.showRewardedIfReady(showListener))
			{
				// decrementFirst runs on both outcomes, including a refused show.
				provider.decrementFirst();
				// Stamped when the show is requested; AdMobAdapter stamps it again when the ad is
				// dismissed.
				lastAdShownTime = System.currentTimeMillis();
				EventTracking.onWatchRewardedVideoFromNetwork(provider.getName());
				return true;
			}
			else
			{
				provider.decrementFirst();
			}
		}

		return false;
	}

	/**
	 * This method and the next four forward one call to every provider in list order.
	 */
	public void loadAll()
	{
		for (int i = 0; i < adProviders.size; i++)
		{
			adProviders.get(i).load();
		}
	}

	public void pauseAll()
	{
		for (int i = 0; i < adProviders.size; i++)
		{
			adProviders.get(i).onPause();
		}
	}

	public void resumeAll()
	{
		for (int i = 0; i < adProviders.size; i++)
		{
			adProviders.get(i).onResume();
		}
	}

	public void releaseAll()
	{
		for (int i = 0; i < adProviders.size; i++)
		{
			adProviders.get(i).release();
		}
	}

	public void setListenerForAll(AdProvider.AdEventListener l)
	{
		for (int i = 0; i < adProviders.size; i++)
		{
			adProviders.get(i).setListener(l);
		}
	}

	public void onAdEvent(int eventCode)
	{
	}

	public boolean isRewardDisabled()
	{
		return false;
	}

	/**
	 * Every path returns false. When all checks pass, the only effect is that the current
	 * mission's ad prompt is opened.
	 */
	public boolean canShowAd(boolean silent)
	{
		long curTime = System.currentTimeMillis();
		// On the HD tier, progress gates come first: a max score below 2 always refuses, and below
		// 4 a coin flip refuses, so a score of 3 passes these gates about half the time.
		if (AdConfig.premiumType == DebugFlags.DeviceTier.HD)
		{
			int currentLevel = MissionWorld.getInstance().getMaxScore();
			if (currentLevel < 2)
			{
				return false;
			}
			if (currentLevel < 4 && MathUtils.randomBoolean())
			{
				return false;
			}

			// Example: an ad stamped at t=0 blocks the prompt until t=60000 ms.
			if (curTime - lastAdShownTime < 60000L)
			{
				return false;
			}

			// A prompt that is already open is not opened a second time.
			if (MissionManager.getInstance().getCurrentHandler().getAdPrompt().getActiveCount() >= 1)
			{
				return false;
			}

			MissionManager.getInstance().getCurrentHandler().getAdPrompt().open();
			return false;
		}
		else
		{
			if (curTime - lastAdShownTime < 60000L)
			{
				return false;
			}

			if (MissionManager.getInstance().getCurrentHandler().getAdPrompt().getActiveCount() >= 1)
			{
				return false;
			}

			MissionManager.getInstance().getCurrentHandler().getAdPrompt().open();
			return false;
		}
	}

	public boolean showAdOrRefresh(boolean silent, boolean forceRefresh)
	{
		// canShowAd always runs first, together with its prompt side effect; refreshAdLevel
		// follows only when forceRefresh is set and canShow came back true.
		boolean canShow = canShowAd(silent);
		if (forceRefresh && canShow)
		{
			refreshAdLevel();
		}
		return canShow;
	}
}
