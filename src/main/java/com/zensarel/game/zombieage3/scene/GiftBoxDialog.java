/*
 * A popup that offers a rewarded video in exchange for a rolled reward. When the claim button is
 * pressed and an ad is ready, the reward is rolled up front and an ad callback is registered. That
 * callback applies the reward, sets claimed, closes the popup through back() and reports the
 * reward to the map scene. back() then runs the base close and claimReward. If no reward was
 * claimed, it reports an empty Quest3 instead, so the map scene hears about progress once per
 * claimed close, either the real reward or the empty one.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.sprite.CoinRewardSprite;
import com.zensarel.game.zombieage3.utils.CoinRewardUtils;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import balance.RewardCalc;
import callbacks.Callbacks;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;

public class GiftBoxDialog extends PopupScene
{

    private PressableSprite claimButton;
    private RegionSprite giftBoxSprite;
    private IconLabelHud coinIcon;

    /**
     * Set to true only inside the ad callback, just before it calls back(). It is cleared by
     * initContent and resetDialog, and back() reads it to decide whether to report empty progress.
     */
    private boolean claimed;

    public GiftBoxDialog()
    {
        super(73, false, RGame.SCALE_FACTOR * 576, RES.freecoin_video_ads2, RES.freecoin_video_ads2.length());

    }

    @Override
    public void onPressed(PressableSprite sprite)
    {
        // Presses are ignored while any entity modifier is still attached to the dismiss button;
        // back() uses the same guard.
        if (dismissButton.getEntityModifierCount() > 0)
        {
            return;
        }

        if (dismissButton == sprite)
        {
            back();
        }
        else if (sprite == claimButton)
        {
            // When no ad is ready, nothing is rolled or registered, and only the tracking call
            // below runs.
            if (AdManager.getInstance().hasReadyAd())
            {
                // Rolled before the ad is shown and captured as final, so the callback applies the
                // same object that is stored in questManager.
                final Quest3 reward = RewardCalc.rollVideoReward();
                // The callback is a static slot on AdManager, so this replaces whatever callback
                // was registered before.
                AdManager.adCallback = new Callbacks.Receiver() {

                    @Override
                    public void onData(Object param)
                    {
                        GameData.getInstance().applyReward(reward);
                        // claimed must be set before back(); otherwise back() would also report an
                        // empty Quest3 after the real reward.
                        claimed = true;
                        back();
                        // The map scene may not exist yet, so the progress report is skipped when
                        // the lookup returns null.
                        MapScene mapScene = SceneManager.getSceneByClass(MapScene.class);
                        if (null != mapScene)
                        {
                            mapScene.onQuestProgress(reward);
                        }
                        EventTracking.onWatchHomeAds();
                    }
                };
                AdManager.questManager = reward;
                AdManager.getInstance().tryShowAd(null);
            }
            // Tracked on every claim press, whether or not an ad was ready.
            EventTracking.onRequestRewardedAd("box");
        }
    }

    @Override
    protected void initContent()
    {
        giftBoxSprite = EntityHelper.createPlainSpriteOn("giftbox.png", panel);
        EntityHelper.centerOn(giftBoxSprite, panel);
        // centerOn places the sprite on both axes, and this call then overrides Y, so only the
        // horizontal centering remains.
        giftBoxSprite.setY(RGame.SCALE_FACTOR * 60f);

        SizedFont font50 = FontManager.getFont("font50.fnt");
        final Text getCoinText = EntityHelper.createTextAutoSizeFull(RES.sponsored_videos_suggest, font50, panel, 0, new TextOptions(HorizontalAlign.CENTER));

        getCoinText.setPosition(RGame.SCALE_FACTOR * 185f, RGame.SCALE_FACTOR * 195f);
        // Overrides the X set just above and keeps the Y of 195 times the scale.
        EntityHelper.alignCenterX(panel.getWidth() * 0.5f, getCoinText);

        coinIcon = IconLabelHud.createFromIcon("coin2", font50, 0, RGame.SCALE_FACTOR * 5, panel);
        coinIcon.setY(getCoinText.getY() + RGame.SCALE_FACTOR * 30);
        // Hidden here; nothing in this class makes the icon visible.
        coinIcon.setVisible(false);

        claimButton = setConfirmButton(EntityHelper.createImageButtonShort("b_claim2", "b_claim2_hold", panel, this, this));

        dismissButton = EntityHelper.createImageButtonShort("b_cancel", "b_cancel_hold", panel, this, this);

        // Both buttons sit 6 scaled units either side of the panel centre, with their centres 30
        // scaled units above the panel bottom. For example, with a panel 600 wide at scale 1, the
        // claim button's left edge is at x 306, and the cancel button ends at x 294.
        claimButton.setPosition(panel.getWidth() / 2f + RGame.SCALE_FACTOR * 6f, panel.getHeight() - RGame.SCALE_FACTOR * 30f - claimButton.getHeight() * 0.5f);
        dismissButton.setPosition(panel.getWidth() / 2f - RGame.SCALE_FACTOR * 6f - dismissButton.getWidth(), panel.getHeight() - RGame.SCALE_FACTOR * 30f - dismissButton.getHeight() * 0.5f);

        claimed = false;
    }

    // Resets box dialog
    public GiftBoxDialog resetDialog()
    {
        // Re-centres the title horizontally and repeats the gift box placement from initContent,
        // then returns this so calls can be chained.
        titleText.setX(panel.getWidth() / 2 - titleText.getWidth() / 2);

        EntityHelper.centerOn(giftBoxSprite, panel);
        giftBoxSprite.setY(RGame.SCALE_FACTOR * 60f);

        claimed = false;

        // event
        EventTracking.onOfferHomeAds();

        return this;
    }

    @Override
    public void back()
    {

        // Same modifier guard as onPressed, so a close request during the dismiss button's
        // modifier is dropped.
        if (dismissButton.getEntityModifierCount() > 0)
        {
            return;
        }

        // Every close always runs claimReward, whether or not the video was watched.
        CoinRewardSprite.clampShowTime();
        // The base close runs before the reward claim and the progress report.
        super.back();

        // claim
        CoinRewardUtils.claimReward(true);

        // video not watched
        if (!claimed)
        {
            MapScene mapScene = SceneManager.getSceneByClass(MapScene.class);
            if (null != mapScene)
            {
                // An empty Quest3 tells the map scene that the offer closed without a reward.
                mapScene.onQuestProgress(Quest3.create(0, 0));
            }
        }

    }
}
