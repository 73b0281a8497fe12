/*
 * Static helpers over java.io.File and Android storage APIs. They check whether paths exist,
 * create files and nested folders (optionally telling the media scanner), and copy files or
 * content URIs in 1 KB chunks. They also split paths, join directory listings into one
 * separator-prefixed string for the native side, and clear or recursively delete directories. The
 * class holds no state: createSubFolders calls createDirIfNotExists once per level, and
 * deleteFolders recurses into itself. Failures mostly come back as false or an empty string
 * instead of being thrown.
 */
package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

public class LLFileHelper {
	private static final String TAG = "cocos2dj::LLFileHelper";
	private static final boolean debugClass = false;

	public static native String cppApplicationId();

	public static boolean doesItExist(String pathFile) {
		File folder = new File(pathFile);
		return (folder.exists());
	}

	public static String getApplicationId() {
		return (cppApplicationId());
	}

	/**
	 * Writes contentString only into a file that this call creates; if the file already exists, it
	 * is left untouched and false is returned. Bytes use the platform default charset.
	 */
	public static boolean createFile(String path, String fileName,
			String contentString) {
		boolean boolRet = true;
		try {
			File file = new File(path, fileName);
			if (file.createNewFile()) {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(contentString.getBytes());
				fos.flush();
				fos.close();
			} else {
				boolRet = false;
			}
		} catch (Exception e) {
			boolRet = false;
		}
		return (boolRet);
	}

	/**
	 * Creates each separator-delimited level in turn, so "b" then "c" yields path/b and then
	 * path/b/c. Stops with false at the first level that cannot be made; notify == 1 turns on the
	 * media scan.
	 */
	public static boolean createSubFolders(Activity activity, String path,
			String strSubFoldersName, int notify) {
		String[] folders = strSubFoldersName.split(LLHelp.fileSep());
		for (String folder : folders) {
			if (!LLFileHelper
					.createDirIfNotExists(activity, path, folder, notify == 1))
				return (false);
			LLFileHelper.doesItExist(path + LLHelp.fileSep() + folder);
			// Advances the base so that the next segment is created inside the one just made.
			path = LLHelp.addTrailingSep(path) + folder;
		}
		return (true);
	}

	/**
	 * The parent path must already exist, otherwise false is returned; only the new folder itself
	 * may be created, along with any missing levels inside folder via mkdirs.
	 */
	public static boolean createDirIfNotExists(Activity activity, String path,
			String folder, boolean bMediaScan) {
		File file = new File(path);
		if (!file.exists())
			return (false);
		path = LLHelp.addTrailingSep(path) + folder;
		File dir = new File(path);
		// An existing folder counts as success and is not rescanned.
		if (dir.exists())
			return (true);
		if (dir.mkdirs() == false)
			return (false);
		// Scanning needs a non-null activity as context; without one the folder is still created.
		if (activity != null && bMediaScan == true) {
			MediaScannerConnection.scanFile(activity,
					new String[] { dir.getAbsolutePath() }, null, null);
		}
		if (dir.exists() == false)
			return (false);
		return (true);
	}

	/**
	 * Copies byte for byte, truncating any existing destination; any exception prints a trace and
	 * gives false.
	 */
	static public boolean simpleCopy(String strOrigin, String strDestination) {
		InputStream is = null;
		OutputStream os = null;
		try {
			File f = new File(strOrigin);
			is = new FileInputStream(f);
			File f2 = new File(strDestination);
			os = new FileOutputStream(f2);
			f2.setWritable(true);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return (false);
		} finally {
			// Closes both streams even when opening the output failed after the input was opened;
			// os may already be closed, which is harmless.
			close(is, os);
		}
		return (true);
	}

	/**
	 * destinationDir is used as the full path of the output file, not as a folder. Returns that
	 * path on success or "" on any failure.
	 */
	static public String copyFileFromUri(final Context context,
			final Uri filePath, final String destinationDir) {
		InputStream is = null;
		OutputStream os = null;
		String dstPath = "";
		ContentResolver contentResolver = context.getContentResolver();
		try {
			ParcelFileDescriptor filePathDescriptor = contentResolver
					.openFileDescriptor(filePath, "r");
			is = new ParcelFileDescriptor.AutoCloseInputStream(filePathDescriptor);
			File fOut = new File(destinationDir);
			dstPath = fOut.getPath();
			os = new FileOutputStream(fOut);
			fOut.setWritable(true);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			return ("");
		} finally {
			close(is, os);
		}
		return (dstPath);
	}

	/**
	 * Skips null entries and swallows close errors, so one failing stream does not stop the others
	 * from closing.
	 */
	private static void close(Closeable... streams) {
		for (Closeable stream : streams) {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean fileExists(String fullFilePath) {
		File f = new File(fullFilePath);
		return (f.exists());
	}

	/**
	 * Returns the first non-empty segment, skipping the empty element produced by a leading
	 * separator; if every segment is empty, the input comes back unchanged.
	 */
	public static String firstFolderFromPath(String strPathReceived) {
		String[] arrayPath = strPathReceived.split(LLHelp.fileSep());
		for (String tmpFile : arrayPath) {
			if (tmpFile.equals("") == false)
				return (tmpFile);
		}
		return (strPathReceived); // something must be wrong
	}

	/**
	 * String.split drops trailing empty strings, so a path ending in a separator still yields its
	 * last name; an empty input returns itself.
	 */
	public static String fileFromPath(String strPathReceived) {
		String[] arrayPath = strPathReceived.split(LLHelp.fileSep());
		String lastElement = arrayPath[arrayPath.length - 1];
		if (lastElement.equals("") == false) {
			return (lastElement);
		} else {
			return (strPathReceived); // something must be wrong
		}
	}

	/**
	 * Looks up the type from the file name's extension only, through the JDK's built-in map; names
	 * it does not know give null.
	 */
	public static String getMime(String filePath) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		File file = new File(filePath);
		return (fileNameMap.getContentTypeFor(file.getName()));
	}

	/**
	 * Each subdirectory name is prefixed with the bridge separator, so folders a and b give
	 * sep+"a"+sep+"b"; a missing or empty directory gives "". If listFiles returns null, the
	 * NullPointerException is caught and the text built so far is returned.
	 */
	public static String listDirectory(String strDir) {
		String strResult = "";
		try {
			File f = new File(strDir);
			if (f.exists() == false)
				return ("");
			File[] files = f.listFiles();
			if (files.length == 0)
				return (""); // "empty dir";
			for (File inFile : files) {
				if (inFile.isDirectory()) {
					strResult = strResult + LLStringHelp.cppSeparatorForStrBridge()
							+ inFile.getName();
				}
			}
		} catch (NullPointerException E) {
		}
		return strResult;
	}

	/**
	 * Same format as listDirectory, but only regular files are included.
	 */
	public static String listFiles(String strDir) {
		String strResult = "";
		try {
			File f = new File(strDir);
			if (f.exists() == false)
				return ("");
			File[] files = f.listFiles();
			if (files.length == 0)
				return (""); // "empty dir";
			for (File inFile : files) {
				if (inFile.isFile()) {
					strResult = strResult + LLStringHelp.cppSeparatorForStrBridge()
							+ inFile.getName();
				}
			}
		} catch (NullPointerException E) {
		}
		return strResult;
	}

	/**
	 * Same format, with both files and directories; a path that is itself a file gives "".
	 */
	public static String listFileAndDirectory(String strDir) {
		String strResult = "";
		try {
			File f = new File(strDir);
			if (f.exists() == false)
				return ("");
			if (f.isFile())
				return ("");

			File[] files = f.listFiles();
			if (files.length == 0)
				return (""); // "empty dir";
			for (File inFile : files) {
				if (inFile.isDirectory() || inFile.isFile()) {
					strResult = strResult + LLStringHelp.cppSeparatorForStrBridge()
							+ inFile.getName();
				}
			}
		} catch (NullPointerException E) {
		}
		return strResult;
	}

	/**
	 * Deletes only regular files at the top level; subdirectories and their contents stay. Returns
	 * false for a missing path, a file, or an empty folder, and true otherwise, even if some
	 * deletions fail.
	 */
	public static boolean clearDirectory(Activity activity, String strDir,
			int notify) {
		try {
			File f = new File(strDir);
			if (f.exists() == false)
				return (false);
			if (f.isFile())
				return (false); // must be directory
			File[] files = f.listFiles();
			if (files == null || files.length == 0)
				return (false);
			for (File inFile : files) {
				if (inFile.isFile())
					inFile.delete();
			}
			// Rescans the whole directory path so that media listings drop the removed files.
			if (notify == 1) {
				MediaScannerConnection.scanFile(activity,
						new String[] { f.getAbsolutePath() }, null, null);
			}
		} catch (NullPointerException E) {
		}
		return (true);
	}

	/**
	 * Writable only in the fully mounted state.
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Readable when mounted either read-write or read-only.
	 */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Depth-first delete: children go first because File.delete cannot remove a non-empty
	 * directory. Returns false at the first file that cannot be deleted, otherwise the result of
	 * deleting this entry.
	 */
	public static boolean deleteFolders(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			for (File child : fileOrDirectory.listFiles()) {
				if (child.isDirectory())
					deleteFolders(child);
				else if (!child.delete())
					return false;
			}
		}
		return (fileOrDirectory.delete());
	}

}
