/*
 * Stateless lookups of app, device and storage information returned as plain strings: package and
 * APK paths, internal and external directories, the system language, and build and model text. It
 * also wraps free-space and delete calls from LLFileStat and LLFileHelper. Directory lookups that
 * fail return "" instead of throwing.
 */
package org.cocos2dx.llutil;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.io.File;
import java.util.Locale;

public class LLPathHelp {
	private final static String TAG = "cocos2dj::LLPathHelp";
	private final static boolean debugClass = false;

	public static String packageName(Context context) {
		return (context.getPackageName());
	}

	public static String appBundleDirectory(Context context) {
		return (context.getApplicationInfo().sourceDir);
	}

	/**
	 * Uses the first locale of the system configuration, not the app's, and falls back to the JVM
	 * default when the list is empty.
	 */
	public static String deviceIsoLanguage() {
		LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());

		if (localeListCompat.size() ==0)
			return (Locale.getDefault().getLanguage());
		return (localeListCompat.get(0).getLanguage());
	}

	/**
	 * Returns "" and logs an error if the files directory cannot be resolved.
	 */
	public static String userDirectory(Context context) {
		String strDir = "";
		try {
			strDir = context.getFilesDir().getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "error userDirectory!");
		}
		return (strDir);
	}

	/**
	 * getExternalCacheDir can return null when external storage is unavailable; the resulting
	 * exception is caught and "" is returned.
	 */
	public static String getSharablePath(Context context) {
		String path = "";
		try {
			path = context.getExternalCacheDir().getAbsolutePath();
		} catch (Exception e) {
		}
		return (path);
	}

	public static String externalPath() {
		return (Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	public static String buildVersionSdk() {
		return (android.os.Build.VERSION.RELEASE
				+ "(sdk " + android.os.Build.VERSION.SDK_INT + ")");
	}

	public static String deviceInfos() {
		String strResult = "Device: " + android.os.Build.DEVICE;
		strResult = strResult + "(model: " + android.os.Build.MODEL;
		strResult = strResult + ", product: " + android.os.Build.PRODUCT + ")";
		return (strResult);
	}

	public static String userDevice() {
		return ("" + android.os.Build.DEVICE);
	}

	public static String userModel() {
		return ("" + android.os.Build.MODEL);
	}

	public static String userProduct() {
		return ("" + android.os.Build.PRODUCT);
	}

	/**
	 * Divides by 1048576 (2^20) and truncates, so 1,572,864 gives 1.
	 */
	public static int megaFreeOnStorage(String strPath) {
		return ((int) (LLFileStat.getFreeMemory(strPath) * 1.0f / 1048576f));
	}

	/**
	 * A path that does not exist counts as already deleted and returns true.
	 */
	public static boolean forceDeleteFullDirectory(String path) {
		File folder = new File(path);
		if (folder.exists() == true)
			return (LLFileHelper.deleteFolders(folder));
		return (true);
	}
	
	static public String javaCommunicationTest() {
		return ("java communication ok");
	}
	

}
