/*
 * Runs the last step of the notification animation: once the slide-out ends, it passes the
 * notification to the callback stored in the slide-in listener.
 */
package com.zensarel.game.zombieage3.gui;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

class SlideOutFinishedListener implements IEntityModifier.IEntityModifierListener
{
    final SlideInFinishedListener slideIn;

    SlideOutFinishedListener(SlideInFinishedListener slideIn)
    {
        this.slideIn = slideIn;
    }

    @Override
    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
    {
        Callback callback = slideIn.callback;
        // A null callback is allowed; the banner then just stays parked at CAMERA_WIDTH.
        if (callback != null)
        {
            callback.onCallback(slideIn.notification);
        }
    }

    @Override
    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
    {
    }
}
