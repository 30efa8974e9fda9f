/*
 * Base class for ad networks: subclasses report readiness and show interstitial, rewarded and
 * banner ads, while the base class keeps a priority and two countdown quotas. Each quota has a
 * configured limit and a remaining count. The setters reset the remaining count to the limit, the
 * decrement methods lower it but stop at zero, and resetLimits restores both counts. Subclasses
 * report outcomes through notifyListener or notifyListenerResult, which pass the provider name to
 * the single registered AdEventListener, if there is one.
 */
package com.zensarel.game.fw.ads;

import com.zensarel.game.zombieage3.utils.AdListener2;

public abstract class AdProvider {
	private AdEventListener listener;
	public abstract String getName();
	public abstract boolean isInterstitialReady();
	public abstract boolean isRewardedReady();
	public abstract boolean showRewardedIfReady(AdListener2 listener);
	public abstract boolean showInterstitialIfReady();
	public abstract boolean showBanner(boolean atTop);

	/**
	 * Configured quotas, kept so that resetLimits can refill the remaining counts from them.
	 */
	private int firstLimit;
	private int secondLimit;
	/**
	 * Countdowns that start at the matching limit and never go below zero; a limit of 3
	 * decremented four times ends at 0.
	 */
	private int remainingFirst;
	private int remainingSecond;
	private int priority;

	/**
	 * AdManager picks among the ready providers whose priority is within one of the highest.
	 */
	public AdProvider withPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public void load() {
	}

	public int getRemainingSecond() {
		return remainingSecond;
	}

	public int getRemainingFirst() {
		return remainingFirst;
	}

	public void release() {
	}

	public void decrementSecond() {
		remainingSecond--;
		if (remainingSecond < 0) {
			remainingSecond = 0;
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Re-applies the stored limits through the setters, which refills both remaining counts
	 * without changing the limits themselves.
	 */
	public void resetLimits() {
		setFirstLimit(firstLimit);
		setSecondLimit(secondLimit);
	}

	/**
	 * Always reports a failed result; a subclass that needs to report success must call
	 * notifyListenerResult(true).
	 */
	protected void notifyListener() {
		notifyListenerResult(false);
	}

	protected void notifyListenerResult(boolean isSuccess) {
		if (listener != null) {
			listener.onResult(getName(), isSuccess);
		}
	}

	public void decrementFirst() {
		remainingFirst--;
		if (remainingFirst < 0) {
			remainingFirst = 0;
		}
	}

	public AdProvider setSecondLimit(int secondLimit) {
		this.secondLimit = secondLimit;
		this.remainingSecond = secondLimit;
		return this;
	}

	public AdProvider setFirstLimit(int firstLimit) {
		this.firstLimit = firstLimit;
		this.remainingFirst = firstLimit;
		return this;
	}

	public void setListener(AdEventListener listener) {
		this.listener = listener;
	}

	public interface AdEventListener {
		void onResult(String provider, boolean isSuccess);
	}
}
