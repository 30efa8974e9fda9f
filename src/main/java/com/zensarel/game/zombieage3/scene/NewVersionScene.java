/*
 * Blocking popup telling the player that a newer version exists. Its only button opens the market
 * link and finishes the activity, back is ignored and the scene touch listener is removed. The
 * button is hidden and disabled when created and in onResume, and shown and enabled in onPause.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;

public class NewVersionScene extends PopupScene {

    public NewVersionScene()
    {
        super(77, false, 576 * RGame.SCALE_FACTOR, RES.new_version_title,
                RES.new_version_title.length());
    }

    @Override
    public void onPressed(PressableSprite button)
    {
        // Presses are ignored while any entity modifier is still running on the button.
        if (dismissButton.getEntityModifierCount() > 0)
        {
            return;
        }

        if (dismissButton == button)
        {
            // finish() is an Activity call, so the link is opened and the activity ends on the
            // Android UI thread.
            RGame.getContext().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    RGame game = RGame.getContext();
                    game.gotoLink(game.getMarketLink());
                    game.finish();
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The button becomes visible and usable only in onPause; onResume hides and disables it
        // again.
        dismissButton.setVisible(true);
        dismissButton.setEnabled(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        dismissButton.setVisible(false);
        dismissButton.setEnabled(false);
    }

    @Override
    protected void initContent()
    {
        SizedFont font = FontManager.getFont("font50.fnt");

        Text messageText = EntityHelper.createTextAutoSizeFull(RES.new_version_message, font, contentGroup, 0,
                new TextOptions(HorizontalAlign.CENTER));
        // Centers the message horizontally and centers it vertically on 145 scaled units.
        messageText.setPosition((panel.getWidth() - messageText.getWidth()) * 0.5f, 145 * RGame.SCALE_FACTOR
                - messageText.getHeight() * 0.5f);

        // dismiss button
        dismissButton = EntityHelper.createImageButtonShort("b_update.png", "b_update_hold.png", panel,
                this, this);
        dismissButton.setPosition(panel.getWidth() / 2 - dismissButton.getWidth() * 0.5f, panel.getHeight() - 30
                * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

        dismissButton.setVisible(false);
        // The button starts hidden and disabled until onPause enables it.
        dismissButton.setEnabled(false);

        // Clears the scene touch listener for this popup.
        setOnSceneTouchListener(null);
    }

    /**
     * not allow user to back
     */
    @Override
    public void back()
    {
        return;
    }
}
