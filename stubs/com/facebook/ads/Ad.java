/* Stand-in for the Facebook Audience Network SDK: any ad. */
package com.facebook.ads;

public interface Ad
{
}
