/*
 * Adds a spell checker and a TTS player to the base activity, both built in onCreate after the
 * base class has set up billing and checked the start intent. An awake flag is true only between
 * onResume and onPause. Permission results and orientation changes go to native entry points as
 * they arrive. The spell-check methods need onCreate to have run, because the checker is null
 * until then.
 */
package org.cocos2dx.cpp;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.llutil.LLPathHelp;
import org.cocos2dx.tools.LLPermHelp;
import org.cocos2dx.tools.LLSpellChecker;
import org.cocos2dx.tools.LLSystemHelp;
import org.cocos2dx.tts.LLTTSPlayer;

/**
 * The launcher activity. Adds the spell checker and the TTS player, and hands permission results,
 * orientation changes and the awake state to the native side.
 */
public class LLAppActivity extends ComAppActivity {
	private final static String TAG = "cocos2dj::LLAppActivity";

	private LLSpellChecker m_spellChecker = null;
	private LLTTSPlayer m_ttsPlayer = null;
	private boolean m_isAwake = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_spellChecker = new LLSpellChecker();
		m_ttsPlayer = new LLTTSPlayer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_isAwake = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so the flag already reads false while the base pause runs.
		m_isAwake = false;
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code is the permission kind of LLPermHelp.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		LLPermHelp.cppPermissionResult(requestCode, granted ? 1 : 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LLSystemHelp.cppOrientationChanged(newConfig.orientation);
	}

	public boolean isAppAwake() {
		return m_isAwake;
	}

	public boolean spellCheck(String word) {
		// Returns false when the checker is unavailable, so the caller knows no result will
		// follow. True only means the check was started.
		if (!m_spellChecker.isAvailable())
			return false;
		m_spellChecker.checkCurrentWordsSpelling(word);
		return true;
	}

	public void startAutoSpellCheck() {
		m_spellChecker.doAutoStart(this, LLPathHelp.deviceIsoLanguage());
	}

	public boolean isSpellCheck() {
		return m_spellChecker.isAvailable();
	}

	public LLTTSPlayer getLLTTSPlayer() {
		return m_ttsPlayer;
	}
}
