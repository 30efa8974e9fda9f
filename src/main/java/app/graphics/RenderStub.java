package app.graphics;

/**
 * Holds an empty static method.
 */
public final class RenderStub {
    /**
     * Has an empty body, so calling it has no effect and cannot throw.
     */
    public static void trigger() {}
}
