/*
 * Returns a new Android RenderNode built with the caller's name on each call.
 */
package app.graphics;

import android.graphics.RenderNode;

/**
 * Factory for Android RenderNode.
 */
public final class RenderNodeFactory {
    public static RenderNode create(String name) {
        return new RenderNode(name);
    }
}
