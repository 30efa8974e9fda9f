/*
 * Builds a new Android MediaPlayer for the given context on each call.
 */
package app.model;

import android.content.Context;
import android.media.MediaPlayer;

public final class MediaPlayerFactory {
    public static MediaPlayer createMediaPlayer(Context context) {
        return new MediaPlayer(context);
    }

}
