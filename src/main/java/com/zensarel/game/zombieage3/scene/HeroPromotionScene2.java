/*
 * Popup that advertises a hero promotion. setHero fills a CharacterInfoDisplay card, a title built
 * from the hero's name and bonus, and a note with the countdown value. A one-second repeating
 * timer keeps a red label updated with the countdown value and time left, and closes the popup
 * through back once the remaining time reaches zero. The check button closes the popup, then opens
 * TeamScene with result code 17 and the hero selected. setHero depends on the card, title and note
 * that initContent creates, so it must come after it.
 */
package com.zensarel.game.zombieage3.scene;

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
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class HeroPromotionScene2 extends PopupScene {

    private CharacterInfoDisplay heroCard;
    private PressableSprite checkButton;
    private Gun hero;
    private MultiTextSprite progressLabel;
    private boolean hasPromotionNote;
    private Text noteText;

    public HeroPromotionScene2() {
        super(66);
    }

    /**
     * secondsElapsed is not used. The method does nothing before setHero has stored a hero, and it
     * also returns when the hero has no countdown.
     */
    private void updateTimerDisplay(float secondsElapsed) {
        if (!hasPromotionNote || hero == null) {
            return;
        }

        CountdownItem countdownItem = hero.getProgress();
        if(countdownItem == null) {
            return;
        }
        
        // While time remains, the label is made visible and shows the formatted value next to the
        // time text; otherwise the popup closes itself.
        if (countdownItem.getRemainingMillis() > 0) {
            progressLabel.setVisible(true);
            progressLabel.setTexts(TextUtils.format(
                    RES.percentage_display2, countdownItem.getValue()),
                    countdownItem.getTimeText());
        } else {
            back();
        }

    }

    @Override
    public void onPressed(PressableSprite component) {
        if (component == dismissButton) {
            back();

        } else if (component == checkButton) {
            // The popup closes before TeamScene is configured and shown; the hero is selected only
            // when one is set.
            back();

            TeamScene teamScene = SceneManager.getSceneByClass(TeamScene.class);
            teamScene.setResultCode(17);
            if (hero != null) {
                teamScene.setCurrentItem(hero, true);
            }
            SceneManager.showScene(teamScene);
        }
    }

    @Override
    protected void initContent() {
        SizedFont font80 = FontManager.getFont("font80.fnt");
        SizedFont font70 = FontManager.getFont("font70.fnt");
        SizedFont font50 = FontManager.getFont("font50.fnt");
        SizedFont font40 = FontManager.getFont("font40.fnt");

        // The panel must exist before the buttons, card and note background are attached to it.
        panel = createPopupBackground();

        dismissButton = EntityHelper.createImageButtonShort(
                "b_cancel.png", "b_cancel_hold.png", panel, this, this);
        checkButton = setConfirmButton(EntityHelper.createImageButtonShort(
                "b_checkit.png", "b_checkit_hold.png", panel, this, this));

        checkButton
                .setPosition(
                        panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
                        panel.getHeight() - 30
                                * RGame.SCALE_FACTOR
                                - checkButton.getHeight() * 0.5f);
        dismissButton.setPosition(panel.getWidth() / 2 - 6
                * RGame.SCALE_FACTOR - dismissButton.getWidth(),
                panel.getHeight() - 30 * RGame.SCALE_FACTOR
                        - dismissButton.getHeight() * 0.5f);

        // The title starts empty, with room for the note string's length plus 50 characters.
        int indentSize = RES.promotion_note.length() + 50;
        titleText = EntityHelper.createTextColored("", indentSize, font80, panel, 0);
        titleText.setY(RGame.SCALE_FACTOR * 12);

        heroCard = new CharacterInfoDisplay();
        panel.attachChild(heroCard.getRoot());
        CharacterCard2 character = heroCard.getFrame();
        panel.attachChild(character);

        character.setPosition(60 * RGame.SCALE_FACTOR, 75 * RGame.SCALE_FACTOR);

        // The info card sits 99*SCALE_FACTOR right of the character frame and 12*SCALE_FACTOR
        // below its top.
        heroCard.getRoot().setPosition(
                character.getX() + character.getWidth() + 99 * RGame.SCALE_FACTOR,
                character.getY() + 12 * RGame.SCALE_FACTOR);

        final Sprite bgNote = EntityHelper.createSpriteOn("bg_note", panel);
        bgNote.setWidth(panel.getWidth());
        bgNote.setY(251 * RGame.SCALE_FACTOR);
        noteText = EntityHelper.createTextColored(RES.promotion_note, 50,
                font70, bgNote, 0);
        noteText.setY(9 * RGame.SCALE_FACTOR);

        // For Japanese and Chinese the note drops to 15*SCALE_FACTOR instead of 9, and the label
        // text offsets shift to 84.5/34.5 from 85/40.
        Language language = RGame.getContext().getGameRef().getLanguage();
        if(language.isSameLanguage(Language.JP)) {
            noteText.setY(15 * RGame.SCALE_FACTOR);
        } else if(language.isSameLanguage(Language.CN)) {
            noteText.setY(RGame.SCALE_FACTOR * 15);
        }

        float offsetX = RGame.SCALE_FACTOR * 85;
        float offsetY = RGame.SCALE_FACTOR * 40;
        if(language.isSameLanguage(Language.JP) || language.isSameLanguage(Language.CN)) {
            offsetY = RGame.SCALE_FACTOR * 34.5f;
            offsetX = RGame.SCALE_FACTOR * 84.5f;
        }
        progressLabel = MultiTextSprite.createWithTwoTexts(
                "red_label_1", font50, font40, this, 0, offsetX, offsetY);

        EntityHelper.alignTo(progressLabel, panel, 2);

        // Resetting inside the callback keeps the one-second timer repeating for the life of the
        // scene.
        registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                pTimerHandler.reset();
                updateTimerDisplay(pTimerHandler.getTimerSecondsElapsed());
            }
        }));
    }

    public HeroPromotionScene2 setHero(Gun pHero) {
        Logger.info("HeroPromotionScene::setData() promote hero", pHero.getId(),
                pHero.getName());

        hero = pHero;

        // The frame and info panel both take the hero object itself.
        heroCard.getFrame().setCharacter(hero);

        heroCard.setInfo(hero, false);

        CountdownItem countdownItem = hero.getProgress();

        hasPromotionNote = countdownItem == null ? false : countdownItem.getRemainingMillis() > 0;
        
        // Uses the countdown's progress when its target level is non-zero, otherwise the hero's
        // bonus percent. For example, a target of 2 with a progress of 15 titles the hero with 15.
        int extraDamage = 0;
        if (hero.getProgress().getTargetLevel() != 0) {
            extraDamage = hero.getProgress().getProgress();
        } else {
            extraDamage = hero.getBonusPercent();
        }

        TextUtils.setTextFormatted(titleText,
                RES.promotion_hero_popup_header, pHero.getName(), extraDamage);
        EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

        hasPromotionNote = true;
        // The note is formatted whenever a countdown exists, even an expired one, using the
        // absolute value of the countdown.
        if (countdownItem != null) {
            TextUtils.setTextFormatted(noteText, RES.promotion_note,
                    Math.abs(countdownItem.getValue()));
            EntityHelper.alignCenterX(panel.getWidth() * 0.5f, noteText);
        }

        // Fills the label at once instead of after the first tick; an expired countdown closes the
        // popup right away.
        updateTimerDisplay(0);

        return this;
    }
}
