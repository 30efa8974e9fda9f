/* Stand-in for the Unity LevelPlay mediation SDK: facts about a shown ad (a type only here). */
package com.unity3d.mediation;

/**
 * Holds nothing; LevelPlay's describes the ad shown.
 */
public class LevelPlayAdInfo
{
}
