/*
 * Listens on the delay that follows the slide-in. When the delay starts it logs and plays a sound.
 * When the delay ends it moves the notification back off-screen with a 0.5 s ease-back-in, passing
 * itself to SlideOutFinishedListener so the notification and callback reach the last step.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;

class SlideInFinishedListener implements IEntityModifier.IEntityModifierListener
{
    final NewNotification notification;

    final Callback      callback;

    SlideInFinishedListener(NewNotification notification, Callback callback)
    {
        super();
        this.notification = notification;
        this.callback = callback;
    }

    @Override
    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
    {
        SlideOutFinishedListener listener = new SlideOutFinishedListener(SlideInFinishedListener.this);

        // Starts from the current X, which is the slide-in target, and ends at CAMERA_WIDTH, where
        // the banner began.
        notification.registerEntityModifier(new MoveXModifier(0.5f, notification.getX(),
                RGame.CAMERA_WIDTH,
                listener,
                EaseBackIn.getInstance()));
    }

    @Override
    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
    {
        Logger.info("NewNotification::show() - !!!!!!!!!!!!!!!!!!!!!!!!!!!");
        SoundManager.playSound(47);
    }

}
