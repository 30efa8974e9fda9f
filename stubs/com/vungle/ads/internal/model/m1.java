/* Stand-in for the Vungle SDK internals: a model that l1 hands a serializer for; it holds one text value. */
package com.vungle.ads.internal.model;

public final class m1
{
	final String value;

	public m1(final String pValue)
	{
		this.value = pValue;
	}
}
