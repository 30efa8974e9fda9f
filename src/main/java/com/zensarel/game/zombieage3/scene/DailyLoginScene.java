/*
 * Shows the daily login popup: a carousel of reward cards, each labelled with its day number, plus
 * a claim button that closes the popup and records the claim. initContent builds the carousel, so
 * setData must be called after it; setData writes the day counter into the title and loads the
 * reward quest into the carousel. The claim button is hidden and disabled when the scene resumes
 * and shown and enabled when it pauses. back() does nothing while the button is disabled, so the
 * reward is only claimed when the popup closes with the button enabled.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.RewardItemCard;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class DailyLoginScene extends PopupScene {

    private RewardCarousel rewardList;
    private Text rewardsText;

    public DailyLoginScene() {
        // The last argument reserves room for the title plus 15 extra characters, so the " (n/7)"
        // suffix added in setData fits.
        super(85, false, 576f * RGame.SCALE_FACTOR,
                RES.daily_login_rewards,
                RES.daily_login_rewards.length() + 15);
    }

    @Override
    public void onPressed(PressableSprite pShape) {
        // Presses are ignored while the claim button still has entity modifiers running.
        if (dismissButton.getEntityModifierCount() > 0) {
            return;
        }

        if (pShape == dismissButton) {
            back();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing is the point where claiming becomes possible; onResume reverses this.
        dismissButton.setVisible(true);
        dismissButton.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissButton.setVisible(false);
        dismissButton.setEnabled(false);
    }

    @Override
    protected void initContent() {
        final SizedFont f1 = FontManager.getFont("font50.fnt");

        rewardsText = EntityHelper.createTextAutoSizeColored(
                RES.daily_login_rewards_message, f1, panel, 0);
        rewardsText.setY(65f * RGame.SCALE_FACTOR);

        dismissButton = EntityHelper.createImageButtonShort("b_claim.png", "b_claim_hold.png", panel, this,
                this);
        EntityHelper.alignCenterX(panel.getWidth() * 0.5f, rewardsText,
                dismissButton);
        // Places the button half its height plus 30 scaled units above the bottom of the panel.
        dismissButton.setY(panel.getHeight() - 30 * RGame.SCALE_FACTOR
                - dismissButton.getHeight() * 0.5f);

        // The button starts hidden and disabled, and scene touches are detached, so the popup
        // cannot be closed until onPause enables the button.
        dismissButton.setVisible(false);
        dismissButton.setEnabled(false);
        setOnSceneTouchListener(null);

        rewardList = new RewardCarousel(25 * RGame.SCALE_FACTOR, false,
                FontManager.getFont("sfont60.fnt"),
                FontManager.getFont("sfont50.fnt"), 0xFFFFFF, 1f, 50f * RGame.SCALE_FACTOR, this) {

            @Override
            protected void onItemBound(RewardItemCard pItem, int pIndex) {
                super.onItemBound(pItem, pIndex);

                // The index is zero-based, so the card at index 0 reads as day 1.
                pItem.setCountText(TextUtils.format(RES.day_format, pIndex + 1));
            }

        };
        panel.attachChild(rewardList);
        rewardList.setPosition((panel.getWidth() - rewardList.getWidth()) * 0.5f,
                RGame.SCALE_FACTOR * 100);
    }

    public DailyLoginScene setData(int currentDay) {
        Logger.info("DailyLoginScene::setData()", currentDay);
        // currentDay is zero-based: a value of 2 gives the suffix "(3/7)".
        setTitle(TextUtils.format("%s (%d/7)", RES.daily_login_rewards,
                currentDay + 1));

        Quest2 quest = GameData.getInstance().getPlayerProfile()
                .getQuests().getQuestSaver().getRewards();
        rewardList.setQuest(quest);
        // Passes the index of the day before currentDay, so on the first day (currentDay 0) it
        // passes -1.
        rewardList.showUpTo(currentDay - 1, true);

        return this;
    }

    @Override
    public void back() {
        // super.back() runs before claimDailyReward, and neither runs while the claim button is
        // disabled.
        if (dismissButton.isEnabled()) {
            super.back();
            GameData.getInstance().getPlayerProfile().getQuests().getQuestSaver().claimDailyReward();
        }
    }

    @Override
    public FocusManager getFocusManager() {
        final FocusManager focusManager = super.getFocusManager();

        // The previous and next keys act as presses on the carousel's own arrow buttons. They pass
        // the button to its title's onPressed, and only when the button exists, is enabled and has
        // a title.
        focusManager.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pCallbackValue) {
                final PressableSprite button = rewardList.getPrevButton();
                if (button != null && button.isEnabled() && button.getTitleText() != null) {
                    button.getTitleText().onPressed(button);
                }

            }

        });

        focusManager.addKeyCallback(MappingEvent.next(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pCallbackValue) {
                final PressableSprite button = rewardList.getNextButton();
                if (button != null && button.isEnabled() && button.getTitleText() != null) {
                    button.getTitleText().onPressed(button);
                }
            }
        });

        return focusManager;
    }

}
