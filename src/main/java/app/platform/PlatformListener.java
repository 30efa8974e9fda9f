/*
 * Binds ResponseHandler instances to string tags; also supports enabling and disposal.
 */
package app.platform;

public interface PlatformListener {
    void bind(String tag, ResponseHandler handler);

    public void setEnabled(boolean value);

    public void dispose();
}
