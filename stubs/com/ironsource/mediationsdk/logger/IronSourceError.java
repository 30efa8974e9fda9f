/* Stand-in for the IronSource mediation SDK: why an ad call failed (a type only here). */
package com.ironsource.mediationsdk.logger;

/**
 * Holds nothing; IronSource's carries an error code and message.
 */
public class IronSourceError
{
}
