/*
 * Serves files from the app's internal files directory through content URIs. openFile resolves the
 * URI path against that directory, canonicalizes it, and rejects any result outside the directory.
 * It then opens the file with flags chosen by parseMode, while getDataLength reports the length of
 * the same relative file.
 */
package com.mivolin.imcontrollers.utils.log;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends AbstractFileProvider {

	/**
	 * Base URI under which this provider's files are addressed.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://1mcore.innerstorage.file.provider/");

	@Override
	public boolean onCreate() {
		// Nothing to prepare; the context's files directory is read per request.
		return true;
	}

	@Override
	protected long getDataLength(Uri uri) {
		final String filename = uri.getPath();
		final File file = new File(getContext().getFilesDir(), filename);
		// File.length returns 0 for a file that does not exist.
		return file.length();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		final File rootFile = getContext().getFilesDir();
		final File requestedFile = new File(rootFile, uri.getPath());
		// canonical paths resolve ".." and symlinks before the root check
		final File resolvedFile;
		final String rootPath;
		try {
			resolvedFile = requestedFile.getCanonicalFile();
			rootPath = rootFile.getCanonicalPath();
		} catch (IOException e) {
			// A path that cannot be canonicalized is reported the same way as a missing file.
			throw new FileNotFoundException(uri.getPath());
		}
		// Accepts the root itself or anything under root plus separator; the separator matters,
		// since for root "/a/files" a resolved "/a/files2/x" passes a bare prefix test but fails
		// this one.
		if (!resolvedFile.getPath().equals(rootPath)
				&& !resolvedFile.getPath().startsWith(rootPath + File.separator)) {
			throw new SecurityException("Resolved path jumped beyond root");
		}
		if (!resolvedFile.exists()) {
			throw new FileNotFoundException(uri.getPath());
		}
		return ParcelFileDescriptor
				.open(resolvedFile, parseMode(mode));

	}

	/**
	 * Only the six listed mode strings are accepted, with "w" and "wt" sharing one value; any
	 * other string, including null, throws IllegalArgumentException.
	 */
	private static int parseMode(String mode) {
		int modeBits = 0x00000000;
		if ("r".equals(mode)) {
			modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
		} else if ("w".equals(mode) || "wt".equals(mode)) {
			modeBits = 0x2c000000;
		} else if ("wa".equals(mode)) {
			modeBits = 0x2a000000;
		} else if ("rw".equals(mode)) {
			modeBits = 0x38000000;
		} else if ("rwt".equals(mode)) {
			modeBits = 0x3c000000;
		} else {
			throw new IllegalArgumentException("Bad mode '" + mode + "'");
		}
		return modeBits;
	}

}
