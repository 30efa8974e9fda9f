package app.math;

/**
 * Holds a global scale factor, 1.0 by default.
 */
public class TextureScale {
    private static float scale = 1.0f;

    public static float getScale() {
        return scale;
    }

    /**
     * Stores any value as given, including zero, negative or NaN.
     */
    public static void setScale(float value) {
        scale = value;
    }
}
