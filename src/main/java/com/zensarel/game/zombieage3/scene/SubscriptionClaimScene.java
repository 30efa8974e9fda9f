/*
 * Popup announcing a claimed subscription cash reward. setReward fills the title, message and
 * pending cash amount, so it must follow initContent. Closing through back collects the reward's
 * daily amount.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

/**
 * Popup shown when a subscription reward is claimed.
 */
public class SubscriptionClaimScene extends PopupScene {

    /**
     * Shows the reward's pending count, horizontally centered under the message.
     */
    private IconLabelHud cashIcon;

    /** subscription data */
    private PurchaseItem reward;

    private Text messageText;

    public SubscriptionClaimScene()
    {
        super(90, false, 576 * RGame.SCALE_FACTOR, RES.free_cash_received,
                RES.free_cash_received.length());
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
            back();
        }
    }

    @Override
    protected void initContent()
    {
        // const
        float yGap = 50 * RGame.SCALE_FACTOR;

        Sprite cash = EntityHelper.createSpriteOn("cash_1.png", panel);
        // Centering is followed by setY, so only the horizontal centering remains and the sprite
        // sits 50 scaled units from the top.
        EntityHelper.centerOn(cash, panel);
        cash.setY(yGap);

        SizedFont font35 = FontManager.getFont("font50.fnt");

        // Created empty with room for 90 characters; setReward fills it.
        messageText = EntityHelper.createTextColored("", 90, font35, panel, 0);
        messageText.setY(175 * RGame.SCALE_FACTOR);

        cashIcon = IconLabelHud.createFromIcon("i_cash2.png", font35, 0, 3 * RGame.SCALE_FACTOR, panel);
        // Placed 30 scaled units below the message's top.
        cashIcon.setY(messageText.getY() + 30 * RGame.SCALE_FACTOR);

        // dismiss button
        dismissButton = EntityHelper.createImageButtonShort("b_okay", "b_okay_hold", panel,
                this, this);
        dismissButton.setPosition((panel.getWidth() - dismissButton.getWidth()) * 0.5f,
                panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
    }

    /**
     * data must not be null, because its name is read at once. The message and the icon are
     * re-centered after their contents are set, since their widths depend on the contents.
     */
    public SubscriptionClaimScene setReward(PurchaseItem data)
    {
        this.reward = data;

        String title = TextUtils.format("%s %s", reward.getName(), this.reward.getSubscriptionText());
        setTitle(title);

        // cash
        TextUtils.setTextTruncated(messageText, RES.subcrible_claim);
        messageText.setX((panel.getWidth() - messageText.getWidth()) * 0.5f);

        cashIcon.setValue(this.reward.getPendingCount());
        cashIcon.setX((panel.getWidth() - cashIcon.getWidth()) * 0.5f);

        return this;
    }

    @Override
    public void back()
    {
        // The same modifier guard as onPressed, so a back request cannot close the popup while the
        // button is still changing.
        if (dismissButton.getEntityModifierCount() > 0)
        {
            return;
        }

        super.back();

        // claim the subscription reward
        if (reward != null)
        {
            reward.collectDaily();
        }
    }
}
