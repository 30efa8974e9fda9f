/*
 * Shows a popup with a message and up to two premium purchase offers when an expected gold amount
 * is needed, or a premium variant of the same popup. initContent builds the text, two offer cards,
 * and the close and more buttons. A caller then uses setData or setDataWithPremium to bind packs,
 * set the title and text, and lay out the cards. Closing goes through back(), which does nothing
 * while the close button is disabled. onPause and onResume toggle both buttons. A purchase on
 * either card closes the popup, and the more button opens the card record scene.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.PurchaseItem;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.card.card.OfferCard;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;
import app.promotion.PremiumPromotionLogic;

public class OutOfCashScene extends PopupScene
{
    private Text contentText;
    private StateButton moreButton;
    private boolean moreButtonShown;

    private OfferCard bestDealCard, suggestedPackCard;

    public OutOfCashScene()
    {
        // The title is given the longer of the two title lengths, and setDataWithPremium switches
        // between these two titles.
        super(55, false, RGame.SCALE_FACTOR * 630, RES.outofcash_header,
                Math.max(RES.go_premium.length(), RES.outofcash_header.length()));
    }

    @Override
    public void notifyShow(boolean animated, final Callback<Void> endAction)
    {
        if (background != null)
        {
            background.setWidth(RGame.CAMERA_WIDTH);
        }

        RGame.getContext().getCamera();

        // Centres the panel on screen: a 1280x720 camera and a 630x400 panel give (325, 160).
        panel.setPosition(RGame.CAMERA_HALF_WIDTH - panel.getWidth() / 2f, RGame.CAMERA_HALF_HEIGHT - panel.getHeight() / 2f);

        super.notifyShow(animated, endAction);
    }

    @Override
    public void onPressed(PressableSprite ps)
    {
        if (ps == dismissButton)
        {
            back();
        }
        else if (ps == moreButton)
        {
            // back() runs first and only closes the popup if the close button is enabled. The card
            // record scene then receives, as its result code, the id of whichever scene is current
            // at that moment.
            back();
            BaseScene scene = (CardRecordScene) SceneManager.getSceneByClass(CardRecordScene.class);
            scene.setResultCode(SceneManager.getCurrentScene().getSceneId());
            SceneManager.showSceneWithCallback(scene, false, null);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing shows and enables the close button, and also the more button if the last
        // setShowMore call marked it shown. onResume does the reverse.
        dismissButton.setVisible(true);
        dismissButton.setEnabled(true);
        if (moreButtonShown)
        {
            moreButton.setVisible(true);
            moreButton.setEnabled(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        dismissButton.setVisible(false);
        dismissButton.setEnabled(false);
        if (moreButtonShown)
        {
            moreButton.setVisible(false);
            moreButton.setEnabled(false);
        }
    }

    @Override
    protected void initContent()
    {
        float SCALE = RGame.SCALE_FACTOR;

        // The capacity is the content template length plus 20, leaving room for the gold amount
        // that setDataWithPremium substitutes into it.
        contentText = EntityHelper.createTextColored("", RES.outofcash_content.length() + 20, FontManager.getFont("font50.fnt"), contentGroup, 0);
        MiscUtils.centerShape(contentText, panel.getWidth(), panel.getHeight());
        contentText.setY(SCALE * 57);

        suggestedPackCard = OfferCard.createPremiumCard(this);
        bestDealCard = OfferCard.createPremiumCard(this);

        contentGroup.attachChild(suggestedPackCard);
        contentGroup.attachChild(bestDealCard);
        // Both cards share one callback, so a purchase on either closes the popup through back().
        Callback<Void> cb = new Callback<Void>()
        {
            @Override
            public void onCallback(Void pCallbackValue)
            {
                OutOfCashScene.this.back();
            }
        };
        suggestedPackCard.setOnPurchased(cb);
        bestDealCard.setOnPurchased(cb);
        EntityHelper.setAllY(SCALE * 100, suggestedPackCard, bestDealCard);
        EntityHelper.layoutCardsCentered(panel.getWidth(), SCALE * 20, suggestedPackCard, bestDealCard);

        dismissButton = EntityHelper.createImageButtonShort("b_close.png", "b_close_hold.png", contentGroup, this, this);

        moreButton = setConfirmButton(EntityHelper.createImageButtonShort("b_more.png", "b_more_hold.png", contentGroup, this, this));

        moreButton.setPosition(panel.getWidth() / 2 + 6 * SCALE, panel.getHeight() - 30 * SCALE - moreButton.getHeight() * 0.5f);
        dismissButton.setPosition(panel.getWidth() / 2 - 6 * SCALE - dismissButton.getWidth(), panel.getHeight() - 30 * SCALE - dismissButton.getHeight() * 0.5f);

        // Both buttons start hidden and disabled. Because back() checks the close button, the
        // popup cannot be closed until onPause enables it.
        dismissButton.setVisible(false);
        dismissButton.setEnabled(false);

        moreButton.setVisible(false);
        moreButton.setEnabled(false);

        moreButtonShown = true;
    }

    public OutOfCashScene setShowMore(boolean showMore)
    {
        moreButton.setVisible(showMore);
        moreButton.setEnabled(!showMore);
        moreButtonShown = showMore;
        // With the more button shown, the two buttons sit side by side, 6*SCALE either side of the
        // panel centre. Otherwise the close button alone is centred. In both cases the buttons are
        // centred vertically 30*SCALE above the panel bottom.
        if (showMore)
        {
            moreButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
                    panel.getHeight() - 30 * RGame.SCALE_FACTOR - moreButton.getHeight() * 0.5f);

            dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(),
                    panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
        }
        else
        {
            dismissButton.setPosition(panel.getWidth() / 2 - dismissButton.getWidth() / 2,
                    panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

        }
        return this;
    }

    public OutOfCashScene setData(int expectGold)
    {
        return setDataWithPremium(expectGold, false);
    }

    public OutOfCashScene setDataWithPremium(int expectGold, boolean forPremiumItem)
    {
        setShowMore(true);

        // If no promotion pack is found for expectGold, the suggested card keeps whatever pack it
        // was bound to before.
        PurchaseItem suggestPack = PremiumPromotionLogic.getPromotionPack(0, expectGold);
        if (suggestPack != null)
        {
            suggestedPackCard.bindQuest(suggestPack);
            Logger.info("OutOfCash::setData() - suggestPack = ", suggestPack.getName());
        }
        // Only the non-premium text carries the expected gold amount. The premium text is set
        // through the truncating helper instead.
        if (forPremiumItem)
        {
            setTitle(RES.go_premium);
            TextUtils.setTextTruncated(contentText, RES.firstpurchase_content2);
        }
        else
        {
            setTitle(RES.outofcash_header);
            TextUtils.setTextFormatted(contentText, RES.outofcash_content, TimeUtils.formatWithCommas(expectGold));
        }

        EntityHelper.alignCenterX(panel.getWidth() * 0.5f, contentText);

        PurchaseItem bestDealPack = PremiumPromotionLogic.getNextPromotionPack(suggestPack);
        if (bestDealPack != null)
        {
            Logger.info("OutOfCash::setData() - bestDealPack = ", bestDealPack.getName());
        }
        // The best deal card is hidden when there is no next pack or when the next pack is the
        // same object as the suggested one.
        if (bestDealPack == null || bestDealPack == suggestPack)
        {
            bestDealCard.setVisible(false);
        }
        else
        {
            bestDealCard.setVisible(true);
            bestDealCard.bindQuest(bestDealPack);
        }

        if (bestDealCard.isVisible())
        {
            EntityHelper.layoutCardsCentered(panel.getWidth(), RGame.SCALE_FACTOR * 20, suggestedPackCard, bestDealCard);
        }
        else
        {
            // With one card, the hidden card is moved to x = CAMERA_WIDTH and the suggested card
            // is centred: a panel width of 630 and a card width of 200 give x = 215.
            bestDealCard.setX(RGame.CAMERA_WIDTH);
            suggestedPackCard.setX(panel.getWidth() * 0.5f - suggestedPackCard.getWidth() * 0.5f);
        }

        return this;
    }

    @Override
    public void back()
    {
        // Calls that arrive while the close button is disabled are dropped, including the purchase
        // callback and the more button's back().
        if (dismissButton.isEnabled()) // make sure button is enabled
        {
            super.back();
        }
    }

    @Override
    public FocusManager getFocusManager()
    {
        FocusManager fm = super.getFocusManager();

        // The two purchase buttons are inserted as the first group of the parent's first section,
        // and focus starts on the suggested pack's button.
        FocusTarget suggestTarget = FocusTarget.createFocus(suggestedPackCard.getPurchaseButton());
        fm.getSection(0).insertGroup(0, MappingList.create()
                .addItem(suggestTarget)
                .addItem(FocusTarget.createFocus(bestDealCard.getPurchaseButton())));

        fm.setPendingFocus(suggestTarget);

        return fm;
    }
}
