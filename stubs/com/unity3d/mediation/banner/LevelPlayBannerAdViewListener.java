/* Stand-in for the Unity LevelPlay mediation SDK: banner events (named as a type only here). */
package com.unity3d.mediation.banner;

/**
 * Declares no callbacks; LevelPlay's has onAdLoaded and onAdLoadFailed among others.
 */
public interface LevelPlayBannerAdViewListener
{
}
