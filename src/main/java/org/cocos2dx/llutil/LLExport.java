/*
 * Moves files in and out of the app. Exports go out as an ACTION_SEND chooser carrying a file URI.
 * Zips are built by writeZip and addToZip from a separator-joined path list, and unzipping
 * recreates the entry tree under a target folder. Imports arrive from a picker result or from a
 * VIEW or SEND intent and are copied to the import path; only a successful copy calls the native
 * ccpUnzipIsReady. Zip and unzip report failure as false and do not throw. splitList and
 * copyStream are also used by other classes in the package.
 */
package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.tools.LLSystemHelp;

/**
 * Exports files through the share chooser, zips and unzips them, and brings imported files to the
 * import path. Lists from the native side are joined by the bridge separator.
 */
public class LLExport {
	private final static String TAG = "cocos2dj::LLExport";
	private final static boolean debugClass = false;

	public static void exportFile(Activity activity, String title, String message,
			String extension, String folder, String filePrefix) {
		File file = new File(LLHelp.addTrailingSep(folder) + filePrefix + "." + extension);
		offerFile(activity, file, title, title, message, null);
	}

	public static boolean zipFilePaths(Activity activity, String output, String list) {
		return (writeZip(output, null, list, ZipEntry.DEFLATED));
	}

	public static boolean zipFilePathsAndExport(Activity activity, String zipMethod,
			String appId, String prefixPath, String output, String list, String targets) {
		// Only the exact string "store" selects STORED. Any other value, null included, gives
		// DEFLATED.
		int method = "store".equals(zipMethod) ? ZipEntry.STORED : ZipEntry.DEFLATED;
		// A failed zip returns here, before the chooser, so nothing is offered to the user.
		if (!writeZip(output, prefixPath, list, method))
			return (false);
		List<String> emails = splitList(targets);
		// The app id serves as both chooser title and subject. No message is passed, so the send
		// intent has no text extra.
		offerFile(activity, new File(output), appId, appId, null, emails.toArray(new String[0]));
		return (true);
	}

	public static boolean unzipFilePaths(Activity activity, String from, String to) {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(from))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(to, entry.getName());
				// Folder entries only create the folder. A file entry creates its parent folders
				// first, because a zip may list a file without any entry for its folder.
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(target)) {
					copyStream(zis, os);
				}
			}
		} catch (IOException e) {
			// Any IO failure returns false, a missing source zip among them. Files already
			// unpacked stay on disk.
			return (false);
		}
		return (true);
	}

	public static void importFile(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void copyImportFile(Activity activity, String importPath, Intent data) {
		// A null result, as after a cancelled picker, copies nothing and tells the native side
		// nothing.
		if (data != null)
			copyToImportPath(activity, importPath, data.getData());
	}

	public static void checkIntentForImport(Activity activity, String importPath, Intent intent) {
		// ACTION_SEND carries the file in EXTRA_STREAM, and any other action, such as ACTION_VIEW,
		// carries it in the data URI. A launch with neither gives a null URI, which
		// copyToImportPath ignores.
		if (Intent.ACTION_SEND.equals(intent.getAction()))
			copyToImportPath(activity, importPath, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
		else
			copyToImportPath(activity, importPath, intent.getData());
	}

	private static void copyToImportPath(Context context, String importPath, Uri uri) {
		if (uri == null)
			return;
		// The copy reports success as a non-empty path. Only then is the native side told that the
		// file is ready to unzip.
		if (!LLFileHelper.copyFileFromUri(context, uri, importPath).equals(""))
			LLSystemHelp.ccpUnzipIsReady();
	}

	private static void offerFile(Activity activity, File file, String title, String subject,
			String message, String[] emails) {
		String type = LLFileHelper.getMime(file.getPath());
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The MIME type is taken from the file name. When no type is known, the share falls back
		// to any type.
		intent.setType(type == null ? "*/*" : type);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (message != null)
			intent.putExtra(Intent.EXTRA_TEXT, message);
		if (emails != null)
			intent.putExtra(Intent.EXTRA_EMAIL, emails);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Without a prefix each listed path is an entry named by its file name; with one, each listed
	 * name is relative to the prefix and keeps that name. A folder adds the files under it.
	 */
	private static boolean writeZip(String output, String prefixPath, String list, int method) {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(output))) {
			for (String path : splitList(list)) {
				File file = new File(prefixPath == null ? path : LLHelp.addTrailingSep(prefixPath) + path);
				// A missing listed file stops the loop with false, and the partly written zip is
				// left at output.
				if (!file.exists())
					return (false);
				addToZip(zos, file, prefixPath == null ? file.getName() : path, method);
			}
		} catch (IOException e) {
			return (false);
		}
		return (true);
	}

	private static void addToZip(ZipOutputStream zos, File file, String name, int method)
			throws IOException {
		if (file.isDirectory()) {
			// Each child is named under its folder's entry name, so folder leads to
			// folder/inner/three.txt. Folders get no entry of their own.
			for (File child : file.listFiles())
				addToZip(zos, child, LLHelp.addTrailingSep(name) + child.getName(), method);
			return;
		}
		// The whole file is buffered in memory because a STORED entry needs its size and CRC set
		// before putNextEntry.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (InputStream is = new FileInputStream(file)) {
			copyStream(is, data);
		}
		ZipEntry entry = new ZipEntry(name);
		entry.setMethod(method);
		if (method == ZipEntry.STORED) {
			CRC32 crc = new CRC32();
			crc.update(data.toByteArray());
			entry.setSize(data.size());
			entry.setCrc(crc.getValue());
		}
		zos.putNextEntry(entry);
		data.writeTo(zos);
		zos.closeEntry();
	}

	static List<String> splitList(String list) {
		List<String> items = new ArrayList<>();
		// Pattern.quote keeps the separator literal even if it holds regex characters. Empty
		// pieces are dropped, so the leading separator of a native list adds no empty item, and an
		// empty string gives an empty list.
		for (String item : list.split(Pattern.quote(LLStringHelp.cppSeparatorForStrBridge())))
			if (!item.equals(""))
				items.add(item);
		return (items);
	}

	static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int length;
		// Copies until read returns -1 at end of stream. Neither stream is closed here; each
		// caller closes its own.
		while ((length = is.read(buffer)) > 0)
			os.write(buffer, 0, length);
	}
}
