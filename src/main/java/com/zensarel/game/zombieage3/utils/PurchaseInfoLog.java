/*
 * Builds one purchase record in steps: create gives an empty one, pick2 fills the ids and time
 * from the store purchase, setPrice adds the price, and toLogString joins them. Fields not yet set
 * print as null or zero.
 */
package com.zensarel.game.zombieage3.utils;

import app.billing.wrap.PurchaseInfo;

/**
 * What the purchase log keeps of one completed purchase: product, order, time, and the price the
 * shop showed for it.
 */
public class PurchaseInfoLog
{
	private String productId;
	private String orderId;
	private long purchaseTime;
	private float price;

	public static PurchaseInfoLog create()
	{
		return new PurchaseInfoLog();
	}

	/**
	 * Copies the ids and time from the store's purchase.
	 */
	public PurchaseInfoLog pick2(PurchaseInfo purchase)
	{
		productId = purchase.getProductId();
		orderId = purchase.getOrderId();
		purchaseTime = purchase.getPurchaseTime();
		// Returning this lets create().pick2(p) chain.
		return this;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	/**
	 * One line for the purchase log: product, order, time and price separated by commas.
	 */
	public String toLogString()
	{
		return productId + "," + orderId + "," + purchaseTime + "," + price;
	}
}
