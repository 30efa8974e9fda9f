/* Stand-in for Google Play Games services (Games.Snapshots): saved games kept in the app's files
 * dir (snapshots/<name>, with the description in <name>.desc; the file time is the save time).
 * One device holds one copy, so no conflict ever arises. */
package com.google.android.gms.games.snapshot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public class Snapshots
{
	public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";

	public static class OpenSnapshotResult implements Result
	{
		private final Status mStatus;

		private final Snapshot mSnapshot;

		OpenSnapshotResult(final int pStatusCode, final Snapshot pSnapshot)
		{
			this.mStatus = new Status(pStatusCode);
			this.mSnapshot = pSnapshot;
		}

		@Override
		public Status getStatus()
		{
			return this.mStatus;
		}

		public Snapshot getSnapshot()
		{
			return this.mSnapshot;
		}

		public Snapshot getConflictingSnapshot()
		{
			return null;
		}

		public String getConflictId()
		{
			return null;
		}
	}

	public static class CommitSnapshotResult implements Result
	{
		private final Status mStatus;

		private final SnapshotMetadata mMetadata;

		CommitSnapshotResult(final int pStatusCode, final SnapshotMetadata pMetadata)
		{
			this.mStatus = new Status(pStatusCode);
			this.mMetadata = pMetadata;
		}

		@Override
		public Status getStatus()
		{
			return this.mStatus;
		}

		public SnapshotMetadata getSnapshotMetadata()
		{
			return this.mMetadata;
		}
	}

	public synchronized PendingResult<OpenSnapshotResult> open(final GoogleApiClient pClient, final String pName,
			final boolean pCreateIfMissing)
	{
		if (!pClient.isConnected())
		{
			return open(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null);
		}

		// Names are not checked here; the service requires 1 to 100 characters from a-z, A-Z, 0-9
		// and the symbols - . _ ~.
		final File file = file(pClient, pName);

		try
		{
			if (!file.exists())
			{
				if (!pCreateIfMissing)
				{
					return open(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null);
				}

				file.getParentFile().mkdirs();
				Files.write(file.toPath(), new byte[0]);
			}

			final File desc = new File(file.getPath() + ".desc");
			final String description = desc.exists()
					? new String(Files.readAllBytes(desc.toPath()), StandardCharsets.UTF_8) : null;

			return open(GamesStatusCodes.STATUS_OK, new Snapshot(pName,
					new SnapshotMetadata(description, file.lastModified()), Files.readAllBytes(file.toPath())));
		}
		catch (final IOException e)
		{
			return open(GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE, null);
		}
	}

	/** Conflicts never arise here; the chosen snapshot is opened again. */
	public PendingResult<OpenSnapshotResult> resolveConflict(final GoogleApiClient pClient, final String pConflictId,
			final Snapshot pSnapshot)
	{
		return open(pClient, pSnapshot.mName, true);
	}

	/** Writes the snapshot's contents and description to its file. */
	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(final GoogleApiClient pClient,
			final Snapshot pSnapshot, final SnapshotMetadataChange pChange)
	{
		if (!pClient.isConnected())
		{
			return new PendingResult<CommitSnapshotResult>(
					new CommitSnapshotResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null));
		}

		final File file = file(pClient, pSnapshot.mName);

		try
		{
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), pSnapshot.getSnapshotContents().mBytes);

			String description = pSnapshot.getMetadata().getDescription();

			if (pChange.mDescription != null)
			{
				description = pChange.mDescription;
				Files.write(new File(file.getPath() + ".desc").toPath(), description.getBytes(StandardCharsets.UTF_8));
			}

			return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(GamesStatusCodes.STATUS_OK,
					new SnapshotMetadata(description, file.lastModified())));
		}
		catch (final IOException e)
		{
			return new PendingResult<CommitSnapshotResult>(
					new CommitSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE, null));
		}
	}

	public Intent getSelectSnapshotIntent(final GoogleApiClient pClient, final String pTitle,
			final boolean pAllowAddButton, final boolean pAllowDelete, final int pMaxSnapshots)
	{
		return new Intent(ACTION_SELECT_SNAPSHOT).putExtra("title", pTitle).putExtra("allowAdd", pAllowAddButton)
				.putExtra("allowDelete", pAllowDelete).putExtra("maxSnapshots", pMaxSnapshots);
	}

	private static File file(final GoogleApiClient pClient, final String pName)
	{
		return new File(new File(pClient.getContext().getFilesDir(), "snapshots"), pName);
	}

	private static PendingResult<OpenSnapshotResult> open(final int pStatusCode, final Snapshot pSnapshot)
	{
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult(pStatusCode, pSnapshot));
	}
}
