/*
 * HttpPostTask with a single callback, which receives null on failure.
 */
package com.zensarel.game.zombieage3.utils;

import org.andengine.util.call.Callback;

public abstract class StringResponseTask extends HttpPostTask {

    protected StringResponseTask(Callback<String> success) {
        super(success, null);
    }

    @Override
    protected void notifyFailure() {
        notifySuccess(null);
    }

}
