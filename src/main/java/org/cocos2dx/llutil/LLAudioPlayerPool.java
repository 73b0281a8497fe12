package org.cocos2dx.llutil;

import org.cocos2dx.cpp.ComAppActivity;

/** The pool of audio players that LLAudioHelp shares between its instances. */
public class LLAudioPlayerPool {
	private final ComAppActivity m_activity;

	public LLAudioPlayerPool(ComAppActivity activity) {
		m_activity = activity;
	}
}
