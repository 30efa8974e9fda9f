/* Stand-in for Google Play Games services: the bytes of an open saved game; written bytes reach
 * the file only when the snapshot is committed. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
	byte[] mBytes;

	SnapshotContents(final byte[] pBytes)
	{
		this.mBytes = pBytes;
	}

	public boolean writeBytes(final byte[] pBytes)
	{
		this.mBytes = pBytes.clone();

		return true;
	}

	public byte[] readFully() throws IOException
	{
		return this.mBytes.clone();
	}
}
