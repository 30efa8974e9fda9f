/* Stand-in for the Unity LevelPlay mediation SDK (LevelPlay): keeps the metadata it is given. */
package com.unity3d.mediation;

import java.util.HashMap;
import java.util.Map;

public class LevelPlay
{
	private static final Map<String, String> sMetaData = new HashMap<String, String>();

	public static synchronized void setMetaData(final String pKey, final String pValue)
	{
		sMetaData.put(pKey, pValue);
	}
}
