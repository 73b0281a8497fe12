/*
 * Keeps import state for the activity and turns incoming intents into imports. A view intent whose
 * data carries a url query parameter stores that URL for download; checkJava later starts the
 * download into the import folder set by setImportPath. Other intents with a type, and activity
 * results, go to LLExport for copying into the same folder. m_previousImportPath keeps the same
 * URL from being downloaded twice.
 */
package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.cpp.ComAppActivity;

public class LLIntentHandler {
	private final static String TAG = "cocos2dj::LLIntent";
	private final static boolean debugClass = false;

	final private ComAppActivity m_activity;
	/**
	 * Target folder for downloads and copied imports; must be set before checkJava or
	 * activityResult runs.
	 */
	private String m_importPath = "";
	private String m_previousImportPath = "";
	/**
	 * Pending URL filled by checkIntentForImportURL and consumed by checkJava.
	 */
	private String m_urlToDownload = "";

	public LLIntentHandler(ComAppActivity activity) {
		m_activity = activity;
	}

	public void setImportPath(String strPath) {
		m_importPath = strPath;
	}

	/**
	 * Does nothing when the pending URL equals the last one downloaded; otherwise starts one
	 * download and clears the pending URL.
	 */
	public void checkJava() {
		if (m_previousImportPath.equals("") == false) {
			if (m_previousImportPath.equals(m_urlToDownload)) {
				return; // already done
			}
		}
		if (m_urlToDownload.equals("") == false) {
			// download and call file importer
			new LLDownload().startDownload(m_activity, m_importPath,
					m_urlToDownload);
			m_previousImportPath = m_urlToDownload;
			m_urlToDownload = "";
		}
	}

	public void activityResult(int requestCode, int resultCode, Intent receivedIntent) {
		if (resultCode == Activity.RESULT_OK) {
			LLExport.copyImportFile(m_activity, m_importPath, receivedIntent);
		}
	}

	/**
	 * Returns true only when a url parameter was found and stored. A missing parameter gives null
	 * from getQueryParameter, and the resulting exception is caught as false.
	 */
	public boolean checkIntentForImportURL(Intent intentReceived) {
		if (intentReceived == null)
			return (false);
		try {
			Uri data = intentReceived.getData();
			if (data == null)
				return (false);
			String strResult = data.toString();
			String strUrl = data.getQueryParameter("url");
			if (strUrl.equals("") == true)
				return (false);
			int posUrl = strResult.indexOf("?url=");
			if (posUrl < 0)
				posUrl = strResult.indexOf("&url=");
			// Takes everything after the 5-character "?url=" or "&url=" marker from the raw
			// string, so later parameters stay part of the URL.
			strUrl = strResult.substring(posUrl + 5);
			int posDrive = strUrl.indexOf("drive.google.com/file/d/");
			// If the share link lacks the "/view?usp=sharing" suffix, substring throws and the
			// method returns false.
			if (posDrive > 0) {
				// shared Google Drive links are turned into direct download links
				String strGoogleId = strUrl.substring(strUrl.indexOf("file/d/")+"file/d/".length(),strUrl.indexOf("/view?usp=sharing"));
				strUrl = "https://drive.google.com/uc?export=download&id="+strGoogleId;
			}
			m_urlToDownload = strUrl;
			return (true);
		} catch (Exception e) {
		}
		return (false);
	}

	/**
	 * URL intents win; otherwise the intent must have a non-empty action other than MAIN and a
	 * MIME type before LLExport handles it. A null action throws and is ignored.
	 */
	public void checkIntentForImport(Intent intentReceived) {
		if (checkIntentForImportURL(intentReceived) == true)
			return;
		try {
			if (intentReceived.getAction().equals("") == true)
				return;
			if (intentReceived.getAction().equals(Intent.ACTION_MAIN) == true)
				return;
			if (intentReceived.getType() == null) {
				return;
			}
			LLExport.checkIntentForImport(m_activity, m_importPath, intentReceived);
			// Blanking the action makes the same activity intent stop at the empty-action check on
			// a later pass.
			m_activity.getIntent().setAction("");
		} catch (Exception e) {
		}

	}

}
