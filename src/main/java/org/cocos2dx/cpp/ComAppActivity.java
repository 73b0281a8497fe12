package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.llutil.LLIntentHandler;
import org.cocos2dx.store.LLBillingHelp;

/**
 * Base activity: joins the billing helper and the intent handler to the lifecycle. The intent
 * handler exists from construction, so an import path can be set before the start intent is
 * checked in onCreate.
 */
public class ComAppActivity extends Activity {
	private final static String TAG = "cocos2dj::ComAppActivity";

	private final LLIntentHandler m_intentHandler = new LLIntentHandler(this);
	private LLBillingHelp m_billingHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_billingHelper = new LLBillingHelp(this);
		m_billingHelper.init();
		m_intentHandler.checkIntentForImport(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		m_intentHandler.checkIntentForImport(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_intentHandler.activityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		m_billingHelper.destroy();
		super.onDestroy();
	}

	public LLBillingHelp getBillingHelper() {
		return m_billingHelper;
	}

	public void setImportPath(String strPath) {
		m_intentHandler.setImportPath(strPath);
	}

	public void checkJava() {
		m_intentHandler.checkJava();
	}

	public boolean resumeSystem(int order) {
		m_billingHelper.updateBillingProcess();
		return true;
	}
}
