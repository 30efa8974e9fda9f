/*
 * Answers each switch with a constant from a static method, so no field, file or runtime setting
 * can change a result. Changing a behaviour means editing the return value here.
 */
package config;

/**
 * Debug and feature switches. The debug switches are off in a normal run; the feature switches
 * (ads, blood, effects) are on.
 */
public class DebugFlags {

	/** Device quality tier; AdConfig.premiumType holds one. */
	public enum DeviceTier {
		/**
		 * Only these two tiers exist, so code that branches on the tier needs just an SD and an HD
		 * case.
		 */
		SD, HD
	}

	public static boolean isDebug() {
		// isDebug and isEnabled are separate switches; turning one on leaves the other returning
		// false.
		return false;
	}

	/** Debug toasts, free cash on purchase and other test shortcuts. */
	public static boolean isEnabled() {
		return false;
	}

	public static boolean isTestMode() {
		return false;
	}

	public static boolean isGodMode() {
		return false;
	}

	public static boolean isInfiniteAmmo() {
		return false;
	}

	public static boolean isAllUnlocked() {
		return false;
	}

	public static boolean isTutorialSkipped() {
		return false;
	}

	public static boolean isDebugOverlayEnabled() {
		return false;
	}

	public static boolean isSlowMotionEnabled() {
		return false;
	}

	public static boolean isHighlightEnabled() {
		return false;
	}

	public static boolean isIndicatorEnabled() {
		return false;
	}

	public static boolean isLoggingEnabled() {
		return false;
	}

	public static boolean isShareEnabled() {
		return false;
	}

	public static boolean isDevServer() {
		return false;
	}

	public static boolean isStatsEnabled() {
		return false;
	}

	public static boolean isAdsEnabled() {
		// The three feature switches are the only ones that return true.
		return true;
	}

	public static boolean isBloodEnabled() {
		return true;
	}

	public static boolean isEffectsEnabled() {
		return true;
	}
}
