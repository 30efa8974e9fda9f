/*
 * Builds an options tab that shows a gamepad picture with eight translated button labels placed
 * around it, and routes back navigation by the scene's result code. createScene positions the
 * picture using the inherited listTop, then places each label relative to the picture with scaled
 * offsets. A per-language bottom value shifts the layout for Thai and Vietnamese. getFocusManager
 * extends the parent's focus map so a controller can reach the back button.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.sprite.Sprite;

public class LayoutGamepadScene extends TabbedOptionsScene implements SceneIds
{
    public LayoutGamepadScene()
    {
        super(92);
    }

    @Override
    public void back()
    {
        // Result code 20 is not used as a target; it is redirected to scene 10. Any other code is
        // shown directly as the target scene id.
        if (getResultCode() == 20)
            SceneManager.showSceneById(10);
        else
            SceneManager.showSceneById(getResultCode());
    }

    @Override
    protected void createScene()
    {
        float SCALE = RGame.SCALE_FACTOR;
        MultiLanguageManager.Language lang = RGame.getContext().getGameRef().getLanguage();

        float bottom = 0.0f;

        // Languages other than Thai and Vietnamese keep bottom at 0, so their labels use the base
        // offsets.
        if (lang.isSameLanguage(MultiLanguageManager.Language.TH)) bottom = 3 * SCALE;
        else if (lang.isSameLanguage(MultiLanguageManager.Language.VI)) bottom = 8 * SCALE;

        Sprite hintImage = EntityHelper.createSpriteOn("i_gamepad.png", this);
        {
            // The picture is centred horizontally. Vertically it sits 107*SCALE down plus half the
            // space left above listTop: with SCALE 1, listTop 500, height 300 and bottom 0 this
            // gives 107 + (500 - 300 + 26) / 2 = 220. A larger bottom pushes the picture down by
            // bottom/2.
            hintImage.setPosition(RGame.CAMERA_HALF_WIDTH - hintImage.getWidth() * 0.5f,
                    (107 * SCALE + (listTop - hintImage.getHeight() + 26 * SCALE + bottom) * 0.5f));
        }

        SizedFont font50 = FontManager.getFont("font50.fnt");

        // Each label is created with hintImage as its container argument, and its vertical offset
        // subtracts bottom. The first four labels go through alignRight and the last four through
        // alignLeft, each at its own scaled x.
        EntityHelper.alignRight(300 * SCALE, EntityHelper.placeAt(EntityHelper.createTextAutoSizeColored(RES.gamepad_x_key, font50, hintImage, 0), 0, -26 * SCALE - bottom));

        EntityHelper.alignRight(207 * SCALE, EntityHelper.placeAt(EntityHelper.createTextAutoSizeColored(RES.gamepad_r1_key, font50, hintImage, 0), 0, 14 * SCALE - bottom));

        EntityHelper.alignRight(132 * SCALE, EntityHelper.placeAt(EntityHelper.createTextAutoSizeColored(RES.gamepad_stick_key, font50, hintImage, 0), 0, 150 * SCALE - bottom));

        EntityHelper.alignRight(278 * SCALE, EntityHelper.placeAt(EntityHelper.createTextAutoSizeColored(RES.gamepad_back_key, font50, hintImage, 0), 0, 226 * SCALE - bottom));

        EntityHelper.alignLeft(373 * SCALE, EntityHelper.placeAt(EntityHelper.createTextAutoSizeColored(RES.gamepad_l1_key, font50, hintImage, 0), 0, -7 * SCALE - bottom));

        EntityHelper.alignLeft(408 * SCALE, EntityHelper.placeAt(EntityHelper.createTextAutoSizeColored(RES.gamepad_y_key, font50, hintImage, 0), 0, 42 * SCALE - bottom));

        EntityHelper.alignLeft(470 * SCALE, EntityHelper.placeAt(EntityHelper.createTextAutoSizeColored(RES.gamepad_b_key, font50, hintImage, 0), 0, 123 * SCALE - bottom));

        EntityHelper.alignLeft(382 * SCALE, EntityHelper.placeAt(EntityHelper.createTextAutoSizeColored(RES.gamepad_a_key, font50, hintImage, 0), 0, 229 * SCALE - bottom));
    }

    @Override
    public FocusManager getFocusManager()
    {
        FocusManager fm = super.getFocusManager();
        // Appends a section holding only the back button after the sections the parent created.
        fm.addSection(MappingGroups.create()
                .addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));

        return fm;
    }
}
