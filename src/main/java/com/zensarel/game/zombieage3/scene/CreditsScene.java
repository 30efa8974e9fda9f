package com.zensarel.game.zombieage3.scene;

import android.graphics.Color;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;
import config.DebugFlags;

public class CreditsScene extends TabbedOptionsScene implements SceneEventListener {

    private Rectangle scrollPanel;
    /**
     * Panel Y just below the tab bar, captured once in createScene and restored by every
     * notifyShow.
     */
    private float panelStartY;
    /**
     * Seconds left before automatic scrolling starts; set to 2 on each show and counted down in
     * onManagedUpdate.
     */
    private float scrollDelay;
    /**
     * The four stat texts are created only when debug flags are enabled during createScene and
     * stay null otherwise, so every use sits behind the same check.
     */
    private Text coinText;
    private Text cashText;
    private Text zombieText;
    private Text playedText;
    /**
     * Scene Y of the last down or move event, so each move shifts the panel only by the distance
     * since the previous event.
     */
    private float lastTouchY;

    public CreditsScene() {
        super(27);
    }

    @Override
    public void notifyShow(boolean backTransition, Callback<Void> callback) {
        super.notifyShow(backTransition, callback);
        if (DebugFlags.isEnabled()) {

            coinText.setText(
                    "coin: " + TimeUtils.formatWithCommas(GameData.getInstance().getCoinStat()));
            cashText.setText(
                    "cash: " + TimeUtils.formatWithCommas(GameData.getInstance().getCashStat()));
            zombieText.setText("zombie: " + TimeUtils
                    .formatWithCommas(GameData.getInstance().getZombieHeadStat()));
            playedText.setText(
                    "played: " + TimeUtils.formatWithCommas(GameData.getInstance().getPlayedStat()));

            // X is set after the text because the width depends on the new string; the right edge
            // lands 20 scaled units from the camera's right edge, e.g. width 800, scale 1, text
            // width 120 gives x = 660.
            coinText.setX(
                    RGame.CAMERA_WIDTH - coinText.getWidth() - 20 * RGame.SCALE_FACTOR);
            cashText.setX(
                    RGame.CAMERA_WIDTH - cashText.getWidth() - 20 * RGame.SCALE_FACTOR);
            zombieText.setX(
                    RGame.CAMERA_WIDTH - zombieText.getWidth() - 20 * RGame.SCALE_FACTOR);
            playedText.setX(
                    RGame.CAMERA_WIDTH - playedText.getWidth() - 20 * RGame.SCALE_FACTOR);
        }
        // Every show restarts the credits from the top and waits two seconds before scrolling.
        scrollPanel.setY(panelStartY);
        scrollDelay = 2f;
    }

    @Override
    public void back() {
        // Result code 20 goes to scene 10; any other result code is itself used as the scene id to
        // show.
        if (getResultCode() == 20) {
            SceneManager.showSceneById(10);
        } else {
            SceneManager.showSceneById(getResultCode());
        }
    }

    @Override
    protected void createScene() {

        // Zero-size container whose children are placed in its local coordinates; its real size is
        // set once the content height is known.
        scrollPanel = new Rectangle(0, 0, 0, 0, RGame.vbo);
        attachChild(scrollPanel);

        Sprite title = EntityHelper.createSpriteOn("t_za3.png", scrollPanel);
        title.setX(RGame.CAMERA_HALF_WIDTH - title.getWidth() / 2);

        Text credit_copyright = EntityHelper.createTextAutoSizeFull(
                RES.credit_copyright, FontManager.getFont("font50.fnt"), scrollPanel,
                android.R.color.black, new TextOptions(HorizontalAlign.CENTER));
        int language = RGame.getContext().getGameRef().getLanguage().getIndex();
        if (language == MultiLanguageManager.Language.TH.getIndex()) {
            credit_copyright.setPosition(
                    RGame.CAMERA_HALF_WIDTH - credit_copyright.getWidth() / 2,
                    title.getHeight());
        } else if (language == MultiLanguageManager.Language.VI.getIndex()) {
            credit_copyright.setPosition(
                    RGame.CAMERA_HALF_WIDTH - credit_copyright.getWidth() / 2,
                    title.getHeight() + 3 * RGame.SCALE_FACTOR);
        } else if (language == MultiLanguageManager.Language.RU.getIndex()) {
            credit_copyright.setPosition(
                    RGame.CAMERA_HALF_WIDTH - credit_copyright.getWidth() / 2,
                    title.getHeight() + 6 * RGame.SCALE_FACTOR);
        } else {
            credit_copyright.setPosition(
                    RGame.CAMERA_HALF_WIDTH - credit_copyright.getWidth() / 2,
                    title.getHeight() + 9 * RGame.SCALE_FACTOR);
        }

        Text credit_development = EntityHelper
                .createTextAutoSizeFull(RES.credit_development_team,
                        FontManager.getFont("font60.fnt"), scrollPanel,
                        android.R.color.black, new TextOptions(HorizontalAlign.CENTER));
        credit_development.setPosition(
                RGame.CAMERA_HALF_WIDTH - credit_development.getWidth() / 2,
                credit_copyright.getY() + credit_copyright.getHeight());

        // Bottom of the last text in panel-local coordinates, which becomes the panel height used
        // by the wrap check in onManagedUpdate.
        float max = credit_development.getY() + credit_development.getHeight();

        scrollPanel.setY(
                optionsTab.getY() + optionsTab.getHeight() + 18 * RGame.SCALE_FACTOR);
        scrollPanel.setSize(RGame.CAMERA_WIDTH, max);
        // The negative z-index, applied by the later sortChildren call, keeps the scrolling panel
        // behind the scene's other children.
        scrollPanel.setZIndex(-5);
        panelStartY = scrollPanel.getY();


        if (DebugFlags.isEnabled()) {

            // Debug texts are attached to the scene rather than the panel, so they stay fixed
            // while the credits scroll.
            coinText = EntityHelper.createTextColored("coin:", 100, FontManager.getFont("font50.fnt"),
                    this, Color.BLACK);
            cashText = EntityHelper.createTextColored("cash:", 100, FontManager.getFont("font50.fnt"),
                    this, Color.BLACK);
            zombieText = EntityHelper.createTextColored("zombie:", 100, FontManager.getFont("font50.fnt"),
                    this, Color.BLACK);
            playedText = EntityHelper.createTextColored("played:", 100, FontManager.getFont("font50.fnt"),
                    this, Color.BLACK);

            coinText.setPosition(200, 350);
            cashText.setPosition(200, 400);
            zombieText.setPosition(200, 450);
            playedText.setPosition(200, 500);

            coinText.setVisible(false);
            cashText.setVisible(false);
            zombieText.setVisible(false);
            playedText.setVisible(false);

            // Invisible button that toggles the stats texts
            StateButton pressCodeBtn = EntityHelper.createImageButtonShort("b_pause.png",
                    "b_pause_hold.png", this, this, new PressableSprite.PressListener() {

                        @Override
                        public void onPressed(PressableSprite b) {
                            // Only coinText's visibility is checked, which works because all four
                            // texts are always switched together.
                            if (!coinText.isVisible()) {
                                coinText.setVisible(true);
                                cashText.setVisible(true);
                                zombieText.setVisible(true);
                                playedText.setVisible(true);
                            } else {
                                coinText.setVisible(false);
                                cashText.setVisible(false);
                                zombieText.setVisible(false);
                                playedText.setVisible(false);
                            }
                        }
                    });
            // Placed near the top right at 57 scaled units down; alpha 0 hides it while it can
            // still be pressed.
            pressCodeBtn.setPosition(
                    RGame.CAMERA_WIDTH - 24 * RGame.SCALE_FACTOR - pressCodeBtn.getWidth(),
                    57 * RGame.SCALE_FACTOR);
            pressCodeBtn.setAlpha(0);
        }

        sortChildren(true);


        // Transparent strip from the bottom of the tab bar to 60 scaled units above the screen
        // bottom; it catches drags for the panel.
        Rectangle bg = new Rectangle(0, optionsTab.getY() + optionsTab.getHeight(),
                RGame.CAMERA_WIDTH, RGame.CAMERA_HEIGHT - optionsTab.getY()
                - optionsTab.getHeight() - 60 * RGame.SCALE_FACTOR, RGame.vbo) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
                                         float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionDown()) {
                    lastTouchY = pSceneTouchEvent.getY();
                }

                // Dragging adds the finger's movement straight to the panel Y, e.g. down at 300
                // and a move to 280 gives deltaY -20, lifting the panel 20 units. No clamping
                // happens here; onManagedUpdate corrects the position on the next frame.
                if (pSceneTouchEvent.isActionMove()) {
                    float deltaY = pSceneTouchEvent.getY() - lastTouchY;
                    lastTouchY = pSceneTouchEvent.getY();

                    scrollPanel.setY(scrollPanel.getY() + deltaY);
                }
                // Returning true consumes every touch on the strip, including up events.
                return true;
            }

        };
        bg.setAlpha(0f);
        registerTouchArea(bg);
        attachChild(bg);

    }

    @Override
    public FocusManager getFocusManager() {
        FocusManager man = super.getFocusManager();
        // Adds one section holding the back button to the inherited focus manager.
        man.addSection(
                MappingGroups.create().addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));
        return man;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        // Skips updates until createScene has built the panel.
        if (scrollPanel != null) {
            // While the delay runs, auto-scroll and the wrap checks are skipped, but dragging
            // still moves the panel.
            if (scrollDelay > 0) {
                scrollDelay -= pSecondsElapsed;
                return;
            }
            // 50 scaled units per second upward; at 60 frames per second and scale 1, about 0.83
            // units per frame.
            final float speed = 50 * RGame.SCALE_FACTOR;

            scrollPanel.setY(scrollPanel.getY() - speed * pSecondsElapsed);

            final float maxY = RGame.CAMERA_HEIGHT - 30 * RGame.SCALE_FACTOR;

            // Simulate infinite scroll with 'teleport' hack
            if (scrollPanel.getY() < optionsTab.getY() + optionsTab.getHeight()
                    - scrollPanel.getHeight()) {
                scrollPanel.setY(maxY);
            }

            // Recover from outside/outOfView
            if (scrollPanel.getY() > maxY) {
                scrollPanel.setY(maxY);
            }
        }
    }


}
