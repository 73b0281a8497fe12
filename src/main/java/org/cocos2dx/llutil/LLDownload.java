package org.cocos2dx.llutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.tools.LLSystemHelp;

/**
 * Downloads an import link into the import path on a background thread, then tells the native
 * side on the main thread. A failed download tells it nothing.
 */
public class LLDownload {
	private final static String TAG = "cocos2dj::LLDownload";
	private final static boolean debugClass = false;

	public void startDownload(Activity activity, final String importPath, final String url) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			if (download(importPath, url))
				handler.post(LLSystemHelp::ccpUnzipIsReady);
		}).start();
	}

	private static boolean download(String importPath, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(true);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return (false);
				try (InputStream is = connection.getInputStream();
						OutputStream os = new FileOutputStream(importPath)) {
					LLExport.copyStream(is, os);
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return (false);
		}
		return (true);
	}
}
