/*
 * Each widens the float to double, calls Math, then casts back, rounding to float precision; NaN
 * and infinities pass through.
 */
package app.math;

/**
 * Float versions of java.lang.Math functions.
 */
public class FloatMath {
    public static float sqrt(float x) { return (float) Math.sqrt(x); }
    public static float floor(float x) { return (float) Math.floor(x); }
    public static float ceil(float x) { return (float) Math.ceil(x); }
    public static float cos(float x) { return (float) Math.cos(x); }
    public static float sin(float x) { return (float) Math.sin(x); }
}
