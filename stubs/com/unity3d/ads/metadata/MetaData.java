/* Stand-in for the Unity Ads SDK (MetaData): settings such as consent, kept once committed. */
package com.unity3d.ads.metadata;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class MetaData
{
	private static final Map<String, Object> sCommitted = new HashMap<String, Object>();

	private final Map<String, Object> mValues = new HashMap<String, Object>();

	public MetaData(final Context pContext)
	{
	}

	public boolean set(final String pKey, final Object pValue)
	{
		this.mValues.put(pKey, pValue);

		return true;
	}

	public void commit()
	{
		synchronized (sCommitted)
		{
			sCommitted.putAll(this.mValues);
		}
	}
}
