/*
 * Builds a banner sprite with a title and a star badge. showNotification resets and fills it,
 * parks it at the camera's right edge, eases it in over 0.5 s and holds it for 2 s.
 * SlideInFinishedListener then starts a 0.5 s slide-out, and when that ends
 * SlideOutFinishedListener hands the sprite to the caller's callback.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.ease.EaseBackOut;

public class NewNotification extends Sprite
{
    private Text titleText = EntityHelper.createTextColored("", 50,
            FontManager.getFont("font60.fnt"), this, 0);
    private StarIndicator starBadge = StarIndicator.createFull(null, "big_star_2.png",
            "big_star_1.png", -1, this, 50 * RGame.SCALE_FACTOR);

    public NewNotification(String backgroundRegionName)
    {
        super(0, 0, EntityHelper.loadRegion(backgroundRegionName), RGame.vbo);
    }

    public void showNotification(String title, int currentStar, int maxtStar, Callback<NewNotification> callback)
    {
        setVisible(true);
        setIgnoreUpdate(false);

        // Drops any sequence or slide-out left from an earlier call, so a notification interrupted
        // here never reaches its earlier callback.
        clearEntityModifiers();

        setAlpha(1f);

        TextUtils.setTextTruncated(titleText, title);
        EntityHelper.alignCenterX(getWidth() * 0.5f, titleText);
        titleText.setY(getHeight() - titleText.getHeight() - 12 * RGame.SCALE_FACTOR);

        starBadge.setLayout(0, 55 * RGame.SCALE_FACTOR, 70 * RGame.SCALE_FACTOR,
                -3 * RGame.SCALE_FACTOR, maxtStar, new float[] { 0, -9 * RGame.SCALE_FACTOR, 0 });
        starBadge.setY(-27 * RGame.SCALE_FACTOR);
        // One less than currentStar, floored at zero: 3 passes 2 here and 3 to highlightStar,
        // while 0 passes 0.
        starBadge.setFilledCount(Math.max(0, currentStar - 1));
        starBadge.highlightStar(currentStar);

        // slide in from the right edge, stay for a while, then slide out again
        setPosition(RGame.CAMERA_WIDTH, 150f * RGame.SCALE_FACTOR);
        // Keeps the right edge 10 scaled units inside the camera: a camera width of 800, a sprite
        // width of 300 and a scale of 1 give 490.
        float targetX = RGame.CAMERA_WIDTH - getWidth() - 10 * RGame.SCALE_FACTOR;
        SlideInFinishedListener listener = new SlideInFinishedListener(this, callback);
        SequenceEntityModifier seqMod = new SequenceEntityModifier(new MoveXModifier(
                0.5f,
                getX(),
                targetX,
                EaseBackOut.getInstance()), new DelayModifier(2f, listener));

        registerEntityModifier(seqMod);
    }
}
