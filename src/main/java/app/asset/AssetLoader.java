/*
 * Holds what one asset load needs: the executor and callback that results go through, the asset
 * path, a user directory, and a key picked from the running Android API level when the object is
 * built. openAssetStream opens the asset through the asset manager and reports a compressed-asset
 * failure to the callback. postCallback wraps a code and result in a CallbackTask and hands it to
 * the executor. The loaded, entries and data fields are mutable state for callers to fill in.
 */
package app.asset;

import android.content.res.AssetManager;
import android.os.Build;

import app.dispatch.CallbackTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetLoader
{
	public final File file;
	public final Executor executor;

	public final LoadCallback callback;
	public final byte[] decryptKey;
	public final String assetPath;

	public AssetLoader(final AssetManager assetManager, final Executor mainExecutor, final LoadCallback l, final String assetPath, final File userDirectory) {
		// Stays null for any API level the switch does not name; for example, API 25 falls to
		// default and API 34 fails the outer check.
		byte[] decryptKey = null;

		this.executor = mainExecutor;
		this.callback = l;
		this.assetPath = assetPath;
		this.file = userDirectory;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
			switch (Build.VERSION.SDK_INT) {
				default:
				break;

				case Build.VERSION_CODES.O:
				decryptKey = PageLoadClient.keyApi26;
				break;

				case Build.VERSION_CODES.O_MR1:
				decryptKey = PageLoadClient.keyApi27;
				break;

				case Build.VERSION_CODES.P:
				case Build.VERSION_CODES.Q:
				case Build.VERSION_CODES.R:
				decryptKey = PageLoadClient.keyApi28To30;
				break;

				case Build.VERSION_CODES.S:
				case Build.VERSION_CODES.S_V2:
				case Build.VERSION_CODES.TIRAMISU:
				decryptKey = PageLoadClient.keyApi31To33;
				break;
			}
		}

		this.decryptKey = decryptKey;
	}

	public final FileInputStream openAssetStream(final AssetManager assetManager, final String assetPath)
			throws IOException {
		final FileInputStream fileInputStream;
		try {
			// openFd only works for assets stored uncompressed in the package, and a compressed
			// one throws FileNotFoundException.
			fileInputStream = assetManager.openFd(assetPath).createInputStream();
		} catch (final FileNotFoundException e) {
			final String message = e.getMessage();
			// Only a compressed-asset message triggers onFailure; any other missing-file case
			// returns null with no callback, so callers must check for null.
			if (message != null && message.contains("compressed")) {
				callback.onFailure();
			}
			return null;
		}
		return fileInputStream;
	}

	public final void postCallback(final int code, final java.io.Serializable result) {
		final CallbackTask callbackTask = new CallbackTask(this, code, result, 1);
		// The callback runs on whatever thread the constructor's executor chooses, not necessarily
		// the caller's.
		executor.execute(callbackTask);
	}

	public boolean loaded = false;

	public AssetEntry[] entries;

	public byte[] data;

}
