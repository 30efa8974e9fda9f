/*
 * Base for focus mappings, holding a group mode and a source type. matches accepts a source when
 * the type equals it or is MODE_ANY. MODE_DEFAULT and MODE_NONE share 0, and MODE_FIRST and
 * MODE_SINGLE share 1. New instances accept any source.
 */
package com.zensarel.game.controller.mapping;

public class ControllerMapping
{
    public static int MODE_UNSET = -2;
    public static int MODE_DEFAULT = 0;
    public static int MODE_FIRST = 1;
    public static int MODE_ANY = -1;
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;

    private int groupMode;
    private int sourceType;

    public ControllerMapping()
    {
    	setSourceType(MODE_ANY);
    }

    public boolean matches(int i)
    {
        return getSourceType() == MODE_ANY || getSourceType() == i;
    }

    protected int getGroupMode()
    {
        return groupMode;
    }

    protected int getSourceType()
    {
        return sourceType;
    }

    public ControllerMapping setGroupMode(int i)
    {
        groupMode = i;
        return this;
    }

    public ControllerMapping setSourceType(int i)
    {
        sourceType = i;
        return this;
    }
}
