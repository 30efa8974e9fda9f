/*
 * Holds two ints and an int array reference; instances come only from create, because the
 * constructor is private.
 */
package com.zensarel.game.zombieage3.utils;

public class IntBundle
{
    public int first, second;
    public int[] values;

    private IntBundle()
    {
    }

    public static IntBundle create(int f, int s, int[] v)
    {
        IntBundle o = new IntBundle();
        // Stores the array reference as given.
        o.init(f, s, v);
        return o;
    }

    private void init(int f, int s, int[] v)
    {
        this.first = f;
        this.second = s;
        this.values = v;
    }
}
