/* Stand-in for the Unity LevelPlay mediation SDK: why an ad failed (a type only here). */
package com.unity3d.mediation;

/**
 * Holds nothing; LevelPlay's carries an error code and message.
 */
public class LevelPlayAdError
{
}
