/*
 * Shows a popup with a centred message and one okay button that closes it. The button is hidden
 * and disabled in onResume and shown and enabled in onPause, matching the other popups.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;

public class MaxRankScene extends PopupScene
{

    public MaxRankScene()
    {
        super(62, false, RGame.SCALE_FACTOR * 576f, RES.max_rank_header,
                RES.max_rank_header.length());
    }

    @Override
    public void onPressed(PressableSprite pButton)
    {
        if (pButton == dismissButton)
        {
            // Back goes through PopupScene, so the button closes the popup the same way the back
            // key does.
            back();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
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
        // The message is created inside contentGroup with centred lines, then dropped to y =
        // 120*SCALE_FACTOR below the header.
        Text tempText = EntityHelper.createTextAutoSizeFull(RES.max_rank_content, FontManager.getFont("font50.fnt"),
                contentGroup, 0, new TextOptions(HorizontalAlign.CENTER));
        tempText.setY(120f * RGame.SCALE_FACTOR);

        dismissButton = EntityHelper.createImageButtonShort("b_okay.png", "b_okay_hold.png", panel, this, this);
        // The button's vertical centre sits 30*SCALE_FACTOR above the panel bottom; its x is set
        // by the alignment call below.
        dismissButton.setY(panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

        // The title, message and button are all centred horizontally on the panel's midpoint.
        EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText, tempText,
                dismissButton);
    }
}
