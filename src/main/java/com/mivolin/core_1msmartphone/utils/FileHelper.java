/*
 * Wraps java.io and Android storage calls for the app's file handling: existence checks, copying,
 * deleting, and reading and writing bytes, text and bitmaps. Internal storage is reached in two
 * ways. Methods suffixed _WithoutFiles resolve a folder through ContextWrapper.getDir, which the
 * platform creates if needed outside getFilesDir(); the others build paths under
 * Context.getFilesDir(). Data written one way must be read back with the matching getter. Most
 * methods log failures through MivoLinLogWriter and return a default such as an empty array, "" or
 * null. copyFile, saveStringToFile, saveByteArrayToFile and loadByteArrayFromFile rethrow instead.
 */
package com.mivolin.core_1msmartphone.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.Collection;

public class FileHelper {

	// constants

	private static final String TAG = "1m_cFileHelper";
	private static final String TAG_LOG = "cFileHelper ";

	// methods

	public static boolean isFileExist(String fileLocation, String fileName) {
		// Location and name are joined as plain strings, so fileLocation needs a trailing
		// separator, as in "/data/x/" + "a.txt".
		File fl = new File(fileLocation + fileName);
		return fl.exists();
	}

	public static boolean isFileExist(String fileLocationFull) {
		File fl = new File(fileLocationFull);
		return fl.exists();
	}

	/**
	 * Paths and names are joined directly, so both paths need a trailing separator. Any failure is
	 * printed and rethrown as an IOException that carries only the original's text.
	 */
	public static void copyFile(String inputPath, String inputFile,
			String outputPath, String outputFile) throws IOException {

		try {

			// create output directory if it doesn't exist
			File dir = new File(outputPath);
			if (!dir.exists()) {
				// The mkdirs result is ignored; a directory that could not be made shows up when
				// the output stream is opened.
				dir.mkdirs();
			}

			InputStream in = new FileInputStream(inputPath + inputFile);
			OutputStream out = new FileOutputStream(outputPath + outputFile);

			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at end of file; only `read` bytes are written because the last chunk
			// is usually partial.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();

			// write the output file
			out.flush();
			out.close();

		} catch (FileNotFoundException fnfe1) {
			fnfe1.printStackTrace();
			// FileNotFoundException is already an IOException but is still rewrapped, so callers
			// see only its message text.
			throw new IOException(fnfe1.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}

	}

	public static void removeFiles(Collection<File> files) {
		for (File file : files) {
			// Each file is deleted by absolute path; no per-file result is reported.
			FileHelper.removeFile(file.getAbsolutePath());
		}
	}

	public static void removeFile(String path) {
		try {
			File file = new File(path);
			// File.delete returns false rather than throwing for a missing file or a non-empty
			// directory, so those cases pass with no log entry.
			file.delete();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeFile() " +
					"Exception = " + e);
		}
	}

	/**
	 * Matching is a plain suffix test: extension "log" matches both "a.log" and "catalog".
	 */
	public static void removeFilesWithExtensionFromInternalStorage_WithoutFiles(
			Context m_context, String dirName, String extension) {
		String[] list = FileHelper
				.getFilesPathOfFolder_InternalStorage_WithoutFiles(m_context,
						dirName);
		String path = FileHelper
				.getPathOfFolder_InternalStorage_WithoutFiles(m_context,
						dirName) + "/";
		// list holds bare names, so each one is joined to the folder path built above.
		for (String curFile : list) {
			if (curFile.endsWith(extension)) {
				MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
						"removeFilesWithExtensionFromInternalStorage_WithoutFiles() "
						+ "curFile = " + curFile);
				FileHelper.removeFile(path + curFile);
			}
		}
	}

	/**
	 * Overwrites fileName in the getDir folder. IOException is logged and swallowed, so callers
	 * get no failure signal. buf must be non-null because its length is logged before the write.
	 */
	public static void writeFileInternalStorage_WithoutFiles(Context context,
			String dir, String fileName, byte[] buf) {
		try {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "writeFileInternalStorage_" +
					"WithoutFiles()" + " "
					+ "dir = " + dir + ", "
					+ "fileName = " + fileName + ", "
					+ "data.length = " + buf.length
			);

			// create dir on the Internal storage
			ContextWrapper cw = new ContextWrapper(context);
			File directory = cw.getDir(dir, Context.MODE_PRIVATE);
			String path = directory.getPath();

			// create dir if it was not created
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}

			// create a file or use an existing one
			file = new File(file, fileName);

			// FileOutputStream without the append flag truncates an existing file.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bos.write(buf);

			bos.flush();
			bos.close();
		} catch (IOException e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "writeFileInternalStorage_" +
						"WithoutFiles()" + " "
						+ "dir = " + dir + ", "
						+ "fileName = " + fileName + ", "
						+ "data.length = " + buf.length + ", "
						+ "IOException = " + e
			);
		}
	}

	/**
	 * Writes bytes under getFilesDir()/dir, replacing any existing file. mkdir creates one level
	 * only, so a dir with missing parents fails at the stream and is logged.
	 */
	public static void writeFileInternalStorage(Context context, String dir,
			String fileName, byte[] buf) {
		try {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "writeFileInternalStorage()" +" "
					+ "dir = " + dir + ", "
					+ "fileName = " + fileName + ", "
					+ "data.length = " + buf.length
			);

			// create dir on the Internal storage
			File directory = new File(context.getFilesDir(), dir);

			// create dir if it was not created
			if (!directory.exists()) {
				directory.mkdir();
			}

			// create a file or use an existing one
			File saveFile = new File(directory, fileName);

			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveFile));
			bos.write(buf);

			bos.flush();
			bos.close();
		} catch (IOException e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "writeFileInternalStorage()" +" "
						+ "dir = " + dir + ", "
						+ "fileName = " + fileName + ", "
						+ "data.length = " + buf.length + ", "
						+ "IOException = " + e
			);
		}
	}

	/**
	 * Writes text under getFilesDir()/dir with FileWriter in the default charset, replacing the
	 * existing content. Any exception is logged and swallowed.
	 */
	public static void writeFileInternalStorage(Context context, String dir,
			String fileName, String data) {

		// create file
		File directory = new File(context.getFilesDir(), dir);

		// create dir if it was not created
		if (!directory.exists()) {
			directory.mkdir();
		}

		// create a file or use an existing one
		try {
			File saveFile = new File(directory, fileName);
			FileWriter writer = new FileWriter(saveFile);
			writer.append(data);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "writeFileInternalStorage() " +
						"Exception = " + e + ","
						+ " dir = " + dir + ", "
						+ "fileName = " + fileName
			);
		}

	}

	/**
	 * Writes data as UTF-8 and replaces existing content; the writer is closed in finally even if
	 * writing fails. IOException and other exceptions are logged and rethrown. An OutOfMemoryError
	 * during the write is logged and replaced by a new one with no message.
	 */
	public static void saveStringToFile(File saveFile, String data) throws IOException, Exception,
			OutOfMemoryError {

		try {
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					saveFile.getAbsoluteFile()), "UTF-8"));
			try {
				out.write(data);
			} catch (OutOfMemoryError oom) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveStringToFile() " + "oom = " +
						oom
				);
				throw new OutOfMemoryError();
			} finally {
				// Close the writer regardless of what happens...
				out.close();
			}
		} catch (IOException e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveFile() " +", "
							+ "IOException = " + e
			);
			throw e;
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveFile() " +", "
							+ " Exception = " + e
			);
			throw e;
		}

	}

	public static void saveByteArrayToFile(String path, String fileName, byte[] what)
			throws IOException {

		File file = new File(path, fileName);

		try {
			// createNewFile returns false when the file exists, so existing files are never
			// overwritten. That case is only logged and no exception is thrown. A missing
			// directory makes createNewFile throw, which is logged and rethrown.
			if (file.createNewFile()) {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				bos.write(what);

				bos.flush();
				bos.close();
			} else {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveFile()"
									+ " RETURN, "
									+ "file is NOT CREATED, "
									+ "path = " + path + ", "
									+ "fileName = " + fileName + ", "
									+ "data.length = " + what.length
				);
            }
        } catch (IOException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveFile()" + " "
                    + "path = " + path + ", "
                    + "fileName = " + fileName + ", "
                    + "data.length = " + what.length + ", "
                    + "IOException = " + e
            );
            throw e;
        }
    }

    public static byte[] loadByteArrayFromFile(String path)
            throws IOException {
        byte[] data = null;

        try {
            RandomAccessFile f = new RandomAccessFile(path, "r");
            try {
                // The array is sized from the current length, and readFully throws EOFException if
                // fewer bytes can be read.
                data = new byte[(int) f.length()];
                f.readFully(data);
            } finally {
                f.close();
            }
        } catch (IOException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "loadByteArrayFromFile() " + "path = " + path + ", "
                    + "IOException = " + e
            );
            throw e;
        }

        return data;
    }

    /**
     * Returns the text after the last '/'. "/a/b/c.png" gives "c.png", "dir/" gives "", a name
     * with no slash is returned as is, and null gives "".
     */
    public static String getFileName(String fileLocationFull) {

		if(fileLocationFull == null)
			return "";
		
		String res;
		int pos = fileLocationFull.lastIndexOf("/");
		if (pos >= 0)
			res = fileLocationFull.substring(pos + 1);
		else
			res = fileLocationFull;

		return res;
	}

	public static boolean createDir(String path) {
		File dir = new File(path);
		// Short-circuits: returns true when the path exists, even as a plain file, without calling
		// mkdirs.
		return dir.exists() || dir.mkdirs();
	}

	public static File getApplicationFolderForCache() {
		// getExternalCacheDir returns null when external storage is unavailable, so callers must
		// check the result.
		return (AppCore.getContext()).getExternalCacheDir();
	}

	public static File getApplicationFolderForPublic() {
		// Returns the shared public Downloads directory, not an app-private one.
		return Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * Returns null if the file is missing, decodeStream cannot decode the data, or decoding runs
	 * out of memory. OutOfMemoryError is an Error and needs its own catch.
	 */
	public static Bitmap readImage(String fileName) {
		Bitmap bitmap = null;
		try {
			final File appDir = new File(fileName);
			final InputStream in = new FileInputStream(appDir);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "readImage() " + "Exception = " + e
			);
		} catch (OutOfMemoryError e1) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "readImage() " +
						"OutOfMemoryError = " + e1
			);
		}
		return bitmap;
	}
	
	public static void clearFolder_InternalStorage(Context context,
			String folderName) {
		// Clears a folder under getFilesDir(), the same layout used by writeFileInternalStorage.
		clearFolder(context.getFilesDir() + "/" + folderName);
	}
	
	private static void clearFolder(String path) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG
				+ "clearFolder() folderPath = " + path
		);
		try {
			File dir = new File(path);
			if (dir.exists() && dir.isDirectory()) {
				String[] children = dir.list();
				// Deletes only direct children; non-empty subdirectories remain because
				// File.delete does not recurse.
				for (String curFile : children) {
					new File(dir, curFile).delete();
				}
			}
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearFolder() " +"Exception = " + e);
		}
	}

	/**
	 * Returns bare names from File.list, not full paths; join them with
	 * getPathOfFolder_InternalStorage_WithoutFiles before use.
	 */
	public static String[] getFilesPathOfFolder_InternalStorage_WithoutFiles(
			Context m_context, String dir) {
		ContextWrapper cw = new ContextWrapper(m_context);
		File directory = cw.getDir(dir, Context.MODE_PRIVATE);

		String path = directory.getPath();

		return getFilesNamesOfFolder(path);
	}

	public static String getPathOfFolder_InternalStorage_WithoutFiles(
			Context m_context, String dir) {
		ContextWrapper cw = new ContextWrapper(m_context);
		File directory = cw.getDir(dir, Context.MODE_PRIVATE);

		String path = directory.getPath();

		return path;
	}

	public static String[] getFilesPathOfFolder_InternalStorage(Context m_context, String dir) {
		String path = m_context.getFilesDir() + "/" + dir;

		return getFilesNamesOfFolder(path);
	}

	static String[] getFilesNamesOfFolder(String path) {
		// Stays an empty array when the path is missing or is not a directory.
		String[] filesNamesOut = new String[0];
		// get list of files
		try {
			File file = new File(path);
			if (file.exists() && file.isDirectory()) {
				filesNamesOut = file.list();
			}
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getFilesNamesOfFolder() "
								+ "Exception = " + e
					);
		}
		return filesNamesOut;
	}

	/**
	 * Reader for files written by writeFileInternalStorage_WithoutFiles.
	 */
	public static byte[] getByteArrFromFile_InternalStorage_WithoutFiles(Context context, String dir,
			String fileName) {

		ContextWrapper cw = new ContextWrapper(context);

		// retrieve dir from the Internal storage
		File directory = cw.getDir(dir, Context.MODE_PRIVATE);
		String directoryPath = directory.getPath();
		String fullFileName = directoryPath + "/" + fileName;

		return getByteArrFromFile(fullFileName);
	}

	/**
	 * Reader for files written by the byte[] writeFileInternalStorage.
	 */
	public static byte[] getByteArrFromFile_InternalStorage(Context context, String dir,
			String fileName) {

		String finalDir = context.getFilesDir() + "/" + dir;
		String fullFileName = finalDir + "/" + fileName;

		return getByteArrFromFile(fullFileName);
	}
	
	/**
	 * Sizes the buffer from File.length. A missing file has length 0, so the stream constructor
	 * throws, the outer catch logs it, and an empty array is returned. A read error after opening
	 * returns whatever was filled so far.
	 */
	private static byte[] getByteArrFromFile(String filePath) {

		FileInputStream fin = null;
		byte[] bytes = new byte[0];

		try {

			File file = new File(filePath);
			int size = (int) file.length();
			bytes = new byte[size];
			byte[] tmpBuff = new byte[size];
			fin = new FileInputStream(file);

			try {
				// read the rest if the first read was short
				int read = fin.read(bytes, 0, size);
				// One read may return fewer bytes than asked for, so the rest is read into tmpBuff
				// and copied at offset size - remain. For example, with size 10 and a first read
				// of 6, remain is 4 and the next chunk lands at index 6.
				if (read < size) {
					int remain = size - read;
					while (remain > 0) {
						read = fin.read(tmpBuff, 0, remain);
						System.arraycopy(tmpBuff, 0, bytes,
								size - remain, read);
						remain -= read;
					}
				}
			} catch (Exception e) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getByteArrFromFile() " +
						"Exception = " + e + ", "
						+ "filePath = " + filePath
						);
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getByteArrFromFile() 2" + " "
							+ "Exception = " + e + ", "
							+ "filePath = " + filePath
					);
		}

		return bytes;
	}

	/**
	 * Reads text from getFilesDir()/dir/fileName; any failure gives "".
	 */
	public static String getStringFromFile_InternalStorage(Context context, String dir,
			String fileName) {

		String finalDir = context.getFilesDir() + "/" + dir;
		String fullFileName = finalDir + "/" + fileName;

		return getStringFromFile(fullFileName);
	}

	private static String getStringFromFile(String filePath) {
		String ret = "";

		try {
			File file = new File(filePath);
			InputStream fin = new FileInputStream(file);
			ret = convertStreamToString(fin);
			// Make sure you close all streams.
			fin.close();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getStringFromFile() " +
						"Exception = " + e + ", "
						+ "filePath = " + filePath
			);
		}
		return ret;
	}

	/**
	 * Reads line by line in the default charset and appends '\n' after every line, so "a\r\nb"
	 * becomes "a\nb\n", with a final newline even if the file had none. Any read error returns ""
	 * and discards the partial text.
	 */
	private static String convertStreamToString(InputStream is) {

		String line = "";

		StringBuilder total = new StringBuilder();

		try {
			// Wrap a BufferedReader around the InputStream

			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			// Read response until the end

			while ((line = rd.readLine()) != null) {
				total.append(line).append('\n');
			}

			// Closing the reader also closes the wrapped stream.
			rd.close();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertStreamToString() " +
						"Exception = " + e
			);
			return "";
		}

		// Return full string
		return total.toString();
	}
}
