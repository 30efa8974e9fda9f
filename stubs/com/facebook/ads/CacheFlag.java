/* Stand-in for the Facebook Audience Network SDK: what an ad caches before it counts as loaded. */
package com.facebook.ads;

public enum CacheFlag
{
	VIDEO
}
