/*
 * Declares callbacks a screen layer uses to reach its host: screen changes, focus, back key, load
 * completion.
 */
package app.platform;

import android.widget.RelativeLayout;

import com.zensarel.game.fw.utils.Progressable;

public interface MenuHost {
    void setScreen(Progressable progressable);
    void hideView();
    RelativeLayout getRootLayout();
    void likeUs();
    void onGainFocus();
    void onHandleKeyBack();
    void onLoadComplete();
    void onLostFocus();
    void rateMe();
}
