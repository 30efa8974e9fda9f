/* Stand-in for Google Play Games services: an open saved game (its name, metadata and contents). */
package com.google.android.gms.games.snapshot;

public class Snapshot
{
	final String mName;

	private final SnapshotMetadata mMetadata;

	private final SnapshotContents mContents;

	Snapshot(final String pName, final SnapshotMetadata pMetadata, final byte[] pBytes)
	{
		this.mName = pName;
		this.mMetadata = pMetadata;
		this.mContents = new SnapshotContents(pBytes);
	}

	public SnapshotMetadata getMetadata()
	{
		return this.mMetadata;
	}

	public SnapshotContents getSnapshotContents()
	{
		return this.mContents;
	}
}
