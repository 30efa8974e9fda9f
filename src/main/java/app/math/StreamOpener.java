package app.math;

import java.io.InputStream;

/**
 * Opens input streams by path.
 */
public interface StreamOpener {
    /**
     * Opens a stream for the resource at the given path.
     *
     * @param path The path to the resource
     * @return InputStream for the resource
     */
    InputStream open(String path);
}
