/*
 * Callback pair that tells a caller when an ad appears and when it closes.
 */
package com.zensarel.game.zombieage3.utils;

public interface AdListener2 
{
	public void onAdShown();
	
	public void onAdClosed();
}
