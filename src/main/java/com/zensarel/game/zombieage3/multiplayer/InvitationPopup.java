/*
 * Shows an incoming-invitation banner over the activity's root layout: showInvitation sets the
 * text and calls toggle, which slides the view in and posts hideRunnable to slide it out after
 * 3000 ms. Pressing accept calls the activity's handlePendingInvitation, then hides the banner at
 * once and cancels the timer. View visibility is the shared state: INVISIBLE until slide-in
 * starts, and set back to INVISIBLE only when slide-out ends.
 */
package com.zensarel.game.zombieage3.multiplayer;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import app.resources.AppResources;

import com.zensarel.game.fw.activity.GSActivity;

public class InvitationPopup {
    // ===========================================================
    // Fields
    // ===========================================================

    private View popupView;
    private TextView messageText;
    private Button acceptButton;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Created by new Handler() in the constructor, so it posts to the constructing thread's
     * Looper, which must exist there (normally the UI thread).
     */
    private Handler handler;
    private Runnable hideRunnable;

    // ===========================================================
    // Constructors
    // ===========================================================

    public InvitationPopup(final GSActivity activity) {
        // Build the invitation popup view
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the root only to get its layout params; attachToRoot is false because
        // addView attaches it next.
        popupView = inflater.inflate(AppResources.Layouts.invitaion_popup,
                activity.getRootLayout(), false);
        messageText = (TextView) popupView
                .findViewById(AppResources.Ids.incoming_invitation_text);
        acceptButton = (Button) popupView
                .findViewById(AppResources.Ids.button_accept_popup_invitation);
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The invitation is handled first, then the banner hides; hidePopup also removes
                // the pending auto-hide.
                activity.handlePendingInvitation();
                hidePopup();
            }
        });
        // Add to root view
        activity.getRootLayout().addView(popupView);
        // Initialize the entry-exit animations
        popupView.setVisibility(View.INVISIBLE);
        slideInAnimation = AnimationUtils.loadAnimation(activity,
                android.R.anim.slide_in_left);
        slideOutAnimation = AnimationUtils.loadAnimation(activity,
                android.R.anim.slide_out_right);
        // Only slide-out needs a listener: slide-in starts after the view is already made visible,
        // but slide-out must play on a visible view and hide it only afterwards.
        slideOutAnimation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // As soon as slide out animation is done, we
                        // also hide the layout
                        popupView.setVisibility(View.INVISIBLE);
                    }
                });
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the animation if the banner is already hidden when the delay runs out.
                if (popupView.getVisibility() != View.VISIBLE) {
                    return;
                }
                popupView.startAnimation(slideOutAnimation);
            }
        };
        // Set up the handler
        handler = new Handler();
    }

    private void hidePopup() {
        handler.removeCallbacks(hideRunnable);
        popupView.startAnimation(slideOutAnimation);
    }

    public void toggle() {
        // During slide-out the view is still VISIBLE, so a toggle at that moment plays slide-out
        // again rather than showing the banner.
        if (popupView.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideRunnable);
            popupView.startAnimation(slideOutAnimation);
        } else {
            popupView.setVisibility(View.VISIBLE);
            popupView.startAnimation(slideInAnimation);
            handler.postDelayed(hideRunnable, 3000);
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void showInvitation(String from) {
        messageText.setText(from + "is inviting you");
        // If a banner is already showing, the text is replaced but toggle slides it out instead of
        // restarting the timer.
        toggle();
    }
}
