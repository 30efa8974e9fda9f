/*
 * Popup that presents a hero with its card, stats, talents and a title that includes the required
 * power. initContent builds the panel, the two buttons, the info display and the skill panel.
 * setHero must be called after initContent to fill them and choose the claim button's textures,
 * and notifyShow re-centers the panel on the camera. Pressing claim on a hero that is maxed but
 * not yet unlocked requests a rewarded ad whose callback fuses the hero and closes the popup.
 * Otherwise claim closes the popup and opens TeamScene on this hero.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.CharacterInfoDisplay;
import com.zensarel.game.zombieage3.gui.SkillHubPanel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.sprite.CoinRewardSprite;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import callbacks.Callbacks;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class HeroPromotionScene extends PopupScene {

    // model
    private Gun hero;

    // details sprite
    private CharacterInfoDisplay heroPanel;
    /**
     * Its textures are swapped in setHero, depending on whether the hero is maxed.
     */
    private StateButton claimButton;

    /**
     * Hidden in setHero when the hero has no talents.
     */
    private SkillHubPanel abilityList;

    public HeroPromotionScene()
    {
        super(72);
    }

    @Override
    public void notifyShow(boolean byUser, Callback<Void> callback)
    {
        // The background may be null; when present it is stretched to the full camera width.
        if (background != null)
        {
            background.setWidth(RGame.CAMERA_WIDTH);
        }

        RGame.getContext().getCamera();

        // Centers the panel on the camera's half-width and half-height.
        panel.setPosition(RGame.CAMERA_HALF_WIDTH - panel.getWidth() / 2,
                RGame.CAMERA_HALF_HEIGHT - panel.getHeight() / 2);

        super.notifyShow(byUser, callback);
    }

    @Override
    public void onPressed(PressableSprite button)
    {
        if (button == dismissButton)
        {
            back();
        }
        else if (button == claimButton)
        {
            // hero is dereferenced here, so setHero must have run before claim can be pressed.
            if (!hero.isUnlockedFlag() && hero.isMaxed())
            {
                if (AdManager.getInstance().hasReadyAd())
                {
                    // The callback is stored in a static field of AdManager, so it replaces
                    // whatever was stored there. When data arrives it fuses the hero and then
                    // closes this popup.
                    AdManager.adCallback = new Callbacks.Receiver() {

                        @Override
                        public void onData(Object data)
                        {
                            hero.fuse(false);
                            back();
                        }
                    };

                    // The quest handed to AdManager is tagged "unlock", the same tag that is sent
                    // to tracking below.
                    AdManager.questManager = Quest3.create(0, 1).withTag("unlock");
                    AdManager.getInstance().tryShowAd(null);

                }
                // The request is tracked whether or not an ad was ready.
                EventTracking.onRequestRewardedAd("unlock");
            }
            else
            {
                back();

                TeamScene teamScene = SceneManager.getSceneByClass(TeamScene.class);
                // The result code is set and the hero is selected before TeamScene is shown.
                teamScene.setResultCode(17);
                if (hero != null)
                {
                    teamScene.setCurrentItem(hero, true);
                }
                SceneManager.showScene(teamScene);
            }
        }
    }

    @Override
    protected void initContent()
    {
        SizedFont title = FontManager.getFont("font80.fnt");
        SizedFont normal = FontManager.getFont("font50.fnt");

        panel = createPopupBackground();

        // Resources are loaded before any sprites or texts are created from them.
        RGame.getContext().getGameRef().ensureLoaded();

        // w is half the gap between the two buttons and h is their vertical center offset from the
        // bottom. With a panel width of 600 and a scale of 1, claim starts at x = 306 and dismiss
        // ends at x = 294, leaving a 12-unit gap centered on the panel.
        final float w = RGame.SCALE_FACTOR * 6;
        final float h = RGame.SCALE_FACTOR * 30;

        // dismiss button
        dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel,
                this, this);

        // claim button
        claimButton = setConfirmButton(EntityHelper.createImageButtonShort("b_checkit.png", "b_checkit_hold.png", panel,
                this, this));
        claimButton.setPosition(panel.getWidth() / 2 + w, panel.getHeight() - h - claimButton.getHeight() * 0.5f);

        dismissButton.setPosition(panel.getWidth() / 2 - w - dismissButton.getWidth(),
                panel.getHeight() - h - dismissButton.getHeight() * 0.5f);

        String string = RES.title_new_unlocked;
        // The title buffer holds the format string plus 50 characters, to fit the name and the
        // power that setHero inserts.
        int len = string.length() + 50;

        titleText = EntityHelper.createTextColored("", len, title, panel, 0);
        titleText.setY(RGame.SCALE_FACTOR * 12);

        heroPanel = new CharacterInfoDisplay();
        final IEntity hero_attr = heroPanel.getRoot();
        panel.attachChild(hero_attr);

        // This local named hero is the card frame, not the hero field, which stays unset until
        // setHero.
        final CharacterCard2 hero = heroPanel.getFrame();
        panel.attachChild(hero);
        hero.setPosition(60 * RGame.SCALE_FACTOR, 85 * RGame.SCALE_FACTOR);
        // The stats column sits 99 scaled units to the right of the card and 5 units below its
        // top.
        hero_attr.setPosition(hero.getX() + hero.getWidth() + 99 * RGame.SCALE_FACTOR, hero.getY() + 5
                * RGame.SCALE_FACTOR);

        Text abilities = EntityHelper.createTextAutoSizeColored(RES.hero_abilities, normal, panel, 0);
        // Right-aligns the abilities label 10 scaled units to the left of the stats column.
        abilities.setX(hero_attr.getX() - abilities.getWidth() - 10 * RGame.SCALE_FACTOR);
        abilities.setY(215 * RGame.SCALE_FACTOR);

        abilityList = new SkillHubPanel(3, this);
        panel.attachChild(abilityList);

    }

    public HeroPromotionScene setHero(Gun hero)
    {
        // hero must not be null, because getId is called here before anything else.
        Logger.info("HeroPromotionScene::setData() promote hero", hero.getId(), hero.getName());

        this.hero = hero;

        // The card and the info text both show the promoted hero.
        heroPanel.getFrame().setCharacter(this.hero);
        heroPanel.setInfo(this.hero, false);

        // A maxed hero gets the claim textures and any other hero the check-it textures; onPressed
        // makes the matching choice between the ad and TeamScene.
        if (hero.isMaxed())
        {
            claimButton.setTextures(EntityHelper.loadRegion("b_claim2"), EntityHelper.loadRegion("b_claim2_hold"));
        }
        else
        {
            claimButton.setTextures(EntityHelper.loadRegion("b_checkit"), EntityHelper.loadRegion("b_checkit_hold"));
        }

        // handle ability
        Array skills = hero.getTalents();
        // Array is the libGDX collection, and size is its element count.
        if (skills.size > 0)
        {
            abilityList.setVisible(true);
            abilityList.setPosition(heroPanel.getRoot().getX() - 15 * RGame.SCALE_FACTOR, 200 * RGame.SCALE_FACTOR);
            abilityList.showSkills(skills, hero.getLevel());
        }
        else
        {
            abilityList.setVisible(false);
        }

        TextUtils.setTextFormatted(titleText, RES.title_new_unlocked, this.hero.getName(), hero.getRequiredPower());

        // The title is centered again after formatting because its width depends on the name and
        // the power.
        EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

        return this;
    }

    @Override
    public void back()
    {
        // Back is ignored while the dismiss button is disabled.
        if (dismissButton.isEnabled() == false)
        {
            return;
        }

        CoinRewardSprite.clampShowTime();

        super.back();
    }
}
