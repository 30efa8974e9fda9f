/* Stand-in for Google Play Billing: the account ids a purchase was tagged with (none here). */
package com.android.billingclient.api;

public final class AccountIdentifiers
{
}
