/*
 * Stateless helpers that hand mail or a URL to other apps through Android intents, returning false
 * instead of throwing when that fails.
 */
package org.cocos2dx.llutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LLServices {
	private final static String TAG = "cocos2dj::LLServices";
	private final static boolean debugClass = false;
	
	/**
	 * Opens a chooser with a plain-text send intent for one recipient; an empty recipient or any
	 * exception, including null arguments, gives false.
	 */
	public static boolean sendAndroidEmail (Context context, String emailToSingle, String emailSubject, String emailText) {
		boolean bReturn = true;
		try {
			if (emailToSingle.equals("") == true) return(false);

			Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + emailToSingle));

			String emailType = "text/plain";
			String[] emailTo = { emailToSingle };
			emailIntent.setType(emailType);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);

			// Subject and body are attached only when non-empty.
			if (emailSubject.equals("") == false) 	emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			if (emailText.equals("") == false) 		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

			context.startActivity(Intent.createChooser(emailIntent, "Select application" ));
		} catch (Exception e) {
			bReturn = false;
		}
		return (bReturn);
	}

	/**
	 * True once the view intent has been started; a URL no app can open throws, and the caught
	 * exception gives false.
	 */
	public static boolean openIntentUrl(Context context, String urlToOpen) {
		boolean bReturn = false;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(urlToOpen));
			context.startActivity(i);
			bReturn = true;
		} catch (Exception e) {
		}
		return(bReturn);
	}

	
}
