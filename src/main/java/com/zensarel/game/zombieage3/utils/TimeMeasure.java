/*
 * Times nested sections: mark() pushes the wall-clock time onto a static stack and logs it.
 * logElapsed or endDetailed pops the latest mark and logs the seconds since it, and does nothing
 * when the stack is empty.
 */
package com.zensarel.game.zombieage3.utils;

import android.util.Log;

import com.badlogic.gdx.utils.Array;

public class TimeMeasure
{
    private static Array<Long> timestamps = new Array<Long>();

    public static void logElapsed()
    {
        if (timestamps.size > 0)
        {
            Long marked = timestamps.removeIndex(timestamps.size - 1);
            // A mark taken 1500 ms earlier logs 1.5.
            Log.i("TAG", "TimeMeasure timeSecondElapsed = " + (System.currentTimeMillis() - marked) / 1000.0f);
        }
    }

    /**
     * logElapsed with a label.
     */
    public static void endDetailed(String label)
    {
        if (timestamps.size > 0)
        {
            Long marked = timestamps.removeIndex(timestamps.size - 1);
            Log.i("TAG", "TimeMeasure " + label + " timeSecondElapsed = " + (System.currentTimeMillis() - marked) / 1000.0f);
        }
    }

    public static void mark(int id)
    {
        Log.i("TAG", "TimeMeasure " + id + " pick = " + System.currentTimeMillis());
        timestamps.add(System.currentTimeMillis());
    }
}
