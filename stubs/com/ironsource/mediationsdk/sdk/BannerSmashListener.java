/* Stand-in for the IronSource mediation SDK: banner adapter events. */
package com.ironsource.mediationsdk.sdk;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerSmashListener
{
	public void onBannerAdClicked();

	public void onBannerAdLeftApplication();

	public void onBannerAdLoadFailed(IronSourceError error);

	public void onBannerAdLoaded(View view, FrameLayout.LayoutParams params);

	public void onBannerAdScreenDismissed();

	public void onBannerAdScreenPresented();

	public void onBannerAdShown();

	public void onBannerInitFailed(IronSourceError error);

	public void onBannerInitSuccess();
}
