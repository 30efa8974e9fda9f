/*
 * Returns a freshly constructed Android HardwareRenderer from each call to create().
 */
package app.graphics;

import android.graphics.HardwareRenderer;

/**
 * Factory for Android HardwareRenderer.
 */
public final class HardwareRendererFactory {
    public static HardwareRenderer create() {
        return new HardwareRenderer();
    }
}
