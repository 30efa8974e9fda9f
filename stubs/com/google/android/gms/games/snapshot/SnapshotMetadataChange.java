/* Stand-in for Google Play Games services: the metadata to store with a committed saved game. */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange
{
	public static final class Builder
	{
		private String mDescription;

		public Builder setDescription(final String pDescription)
		{
			this.mDescription = pDescription;

			return this;
		}

		/** The cover image is shown only by the platform's saved-games screen, so it is not stored. */
		public Builder setCoverImage(final Bitmap pCoverImage)
		{
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(this.mDescription);
		}
	}

	final String mDescription;

	SnapshotMetadataChange(final String pDescription)
	{
		this.mDescription = pDescription;
	}
}
