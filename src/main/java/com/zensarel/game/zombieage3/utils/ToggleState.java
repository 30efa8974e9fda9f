/*
 * On/off flag held as a single BooleanData in a DataGroup and reached through a static instance
 * set by create. The static helpers read and write it; they return false or do nothing until
 * create has run. A separate in-memory suppressed flag lets enableIfAllowed skip turning the flag
 * on.
 */
package com.zensarel.game.zombieage3.utils;

import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.data.fun.DataGroup;

public class ToggleState extends DataGroup
{
	public final static int MODE_NONE = -1;

	public final static int MODE_ZERO = 0;

	public final static int MODE_ONE = 1;

	public final static int MODE_TWO = 2;

	public final static int MODE_THREE = 3;
	
	public final static int MODE_FOUR = 4;

	private static ToggleState instance;

	private static boolean suppressed;

	private BooleanData toggle = append(new BooleanData(0, false));

	public static ToggleState getInstance()
	{
		return instance;
	}

	public static boolean isEnabled3()
	{
		ToggleState state = getInstance();
		return state != null ? state.toggle.getValue() : false;
	}

	public static ToggleState create(int id)
	{
		instance = new ToggleState(id);
		return instance;
	}

	private ToggleState(int id)
	{
		super(id);
	}

	public static void enableIfAllowed()
	{
		if (!isEnabled3() && !suppressed)
		{
			setEnabled3(true);
		}
	}

	public static void updateSuppressed()
	{
		// suppressed becomes the opposite of the current flag, so if the flag is off now,
		// enableIfAllowed will not switch it on until clearSuppressed runs.
		if (isEnabled3())
		{
			suppressed = false;
		}
		else
		{
			suppressed = true;
		}
	}

	public static void setEnabled3(boolean enabled)
	{
		ToggleState state = getInstance();

		if (state != null)
		{
			state.toggle.setValue(enabled);
			// flush is called after each write made through this method.
			state.flush();
		}
	}

	public static void clearSuppressed()
	{
		suppressed = false;
	}
}
