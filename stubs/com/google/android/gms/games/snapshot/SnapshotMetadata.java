/* Stand-in for Google Play Games services: the description and save time of a saved game. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	private final String mDescription;

	private final long mLastModifiedTimestamp;

	SnapshotMetadata(final String pDescription, final long pLastModifiedTimestamp)
	{
		this.mDescription = pDescription;
		this.mLastModifiedTimestamp = pLastModifiedTimestamp;
	}

	public String getDescription()
	{
		return this.mDescription;
	}

	public long getLastModifiedTimestamp()
	{
		return this.mLastModifiedTimestamp;
	}
}
