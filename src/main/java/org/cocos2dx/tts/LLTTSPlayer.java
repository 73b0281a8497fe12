/*
 * Wraps the acattsandroid speech engine. It loads voices from the user voice folder, speaks text,
 * and relays engine events to the native side through LLTTSHelper. The engine, the current voice,
 * the rate, the last error and the init flag are static, so they are shared by every LLTTSPlayer
 * instance. The constructor only sets the init flag and the state. initTTS must run before the
 * engine exists, and it creates the engine, applies the licence values and loads voices. The
 * engine's end-of-speech event becomes cppDidFinishSpeaking(1), and its word events become
 * cppWillSpeakAtLocation.
 */
package org.cocos2dx.tts;

import android.content.Context;
import android.util.Log;

import com.acapelagroup.android.tts.acattsandroid;

import java.nio.ByteBuffer;
import java.util.Map;

import org.cocos2dx.llutil.LLStringHelp;

public class LLTTSPlayer implements acattsandroid.iTTSEventsCallback,acattsandroid.iTTSSamplesCallback
{
	private static final boolean debugClass    = false;
	private static final boolean debugClassSpe = false;
	private static final boolean debugClassVerbose = false;

	private static final String TAG = "cocos2dj::" + LLTTSPlayer.class.getSimpleName();

	static{ System.loadLibrary("acattsandroid"); }

	/**
	 * Shared engine, null until initTTS runs; speak, startSpeakingText and stopSpeaking check for
	 * null, but setSpeakerName and setVoiceRate do not.
	 */
	private static acattsandroid TTS;
	/**
	 * Set by the constructor; startSpeakingText does nothing until it is true.
	 */
	private static boolean m_inited = false;
	/**
	 * Last engine error; while it is non-zero, startSpeakingText skips speaking.
	 */
	private static int m_err;

	private static String  m_currentVoice="";
	private static String  m_flatVoiceList="";

	/**
	 * Rate applied before each speak call; it keeps 101 until setVoiceRate replaces it.
	 */
	private static float m_rate=101;

	private static String  m_state="";


	private	Context m_ctx;

	public	LLTTSPlayer(Context _ctx) {

		m_ctx = _ctx;

		m_state="init";

		m_inited=true;
	}


	void initTTS(){


		// This player is passed as the events callback, so ttsevents receives the engine's
		// notifications.
		TTS=new acattsandroid(m_ctx,this, null);

		TTS.setLog(false);

		String croot=TTS.getVersion();

		// please use this code for valid licenses provided with the SDK
		long code1=0L;
		long code2=0L;
		String code3="ACAPELA_LICENSE_PLACEHOLDER";
		TTS.setLicense(code1,code2,code3);

		tryLoadVoices();




		return;

	}

	boolean tryLoadVoices(){

		boolean success=false;

		m_flatVoiceList="";

		String voiceFolder=LLTTSHelper.getUserVoiceFolderFull();

		String bestVoice="";
		// Only the user voice folder is searched, so voices appear only after the copy from the
		// APK has finished.
		String[] voices = TTS.getVoicesList( new String[] {voiceFolder} );

		for ( String voice :voices){
			// Empty names are skipped, and the last non-empty voice wins. For ["a", "", "b"] the
			// flat list is separator+a+separator+b and the chosen voice is b.
			if(!voice.equals("")){
				// keep the last non empty one
				bestVoice=voice;
				// Add it
				m_flatVoiceList  +=  LLStringHelp.cppSeparatorForStrBridge() + voice ;
				success=true;
			}
		}

		if(success){
			for ( String voice :voices){
				Map<String,String> m = TTS.getVoiceInfo(voice);
				for (Map.Entry<String, String> entry : m.entrySet()) {
					if(debugClass && debugClassVerbose) {
						Log.v(TAG, "---------- speaker (key) = " + voice + "  -------------------------------");
						Log.v(TAG, "voice , entry.getKey()" + entry.getKey() + " entry.getValue() " + entry.getValue());
					}
				}
			}
		}

		m_err = TTS.getLastError();

		// On failure the previous current voice stays in place; LLTTSHelper.reloadVoices relies on
		// this.
		if(success)
			m_currentVoice = bestVoice;



		if(success){
			setSpeakerName(m_currentVoice);
		}

		return success;

	}

	String getFlatVoiceList(){
		return m_flatVoiceList;
	}

	String getState(){
		return m_state;
	}

	String getCurrentVoice(){
		return m_currentVoice;
	}



	void setVoiceRate(float _rate){

		// The engine rate is the requested rate minus 50, or minus 60 for the voice "Claire": a
		// request of 100 gives 50, or 40 for Claire.
		m_rate=_rate-50;

		if( m_currentVoice.equals("Claire") )
		{
			m_rate=_rate-60;
		}

		TTS.setSpeechRate(m_rate);
	}

	void setSpeakerName(String _speaker){
		m_currentVoice=_speaker;
		TTS.load(m_currentVoice,"");
	}


	void speak(String _what){

		if(TTS==null) {
			return;
		}

		try {

			// The stored rate is applied again before every speak, so a rate set earlier also
			// holds for the new text.
			TTS.setSpeechRate(m_rate);
			TTS.speak(_what);

		}catch(Exception exc) {
			// When speaking throws, the engine is stopped; the error code is read afterwards in
			// both cases.
			if(TTS!=null) {
				TTS.stop();
			}

		}
		m_err = TTS.getLastError();
	}

	void startSpeakingText(String _text){

		if(TTS==null)
			return;
		if(!m_inited)
			return;

		TTS.setSpeechRate(m_rate);

		// Empty text is not spoken, and nothing is spoken while an earlier error is set; the error
		// is read again at the end either way.
		if(!_text.equals("")){
			if( m_err == 0 )
				TTS.speak(_text);
		}
		m_err = TTS.getLastError();
	}

	void stopSpeaking(){
		if(TTS==null)
			return;

		TTS.stop();
	}

	@Override
	public void ttsevents(long event, long textpos, long len, long index, long phoneme) {
		// Events 0, 1, 3 and 6 are ignored, 7 ends the speech and 2 marks the start of a word; any
		// other code is only logged.
		if(event==0 || event==1 || event==6 || event==3)
		{
			// events that need no handling
		}else if(event==7)
		{
			// end of speech
			LLTTSHelper.cppDidFinishSpeaking(1);

		}else if(event==2)
		{
			// start of a word
			LLTTSHelper.cppWillSpeakAtLocation((int)textpos);

		}
		else
		{
			Log.d(TAG, ".ttsevents  > undefined event !");
		}


	}

	@Override
	public void samples(short[] buffer, long bufferSize) {


		if(debugClass  && debugClassVerbose) Log.d(TAG, "Read  buffer "+bufferSize);

		// Each sample becomes two bytes in ByteBuffer's default big-endian order, so 512 samples
		// fill 1024 bytes.
		int bc=(int)bufferSize;
		ByteBuffer outbyte = ByteBuffer.allocate(2*bc);


		int count=0;
		while ( bufferSize > count ) {
			outbyte.putShort(buffer[count]);
			count++;
		}

		outbyte.array();

	}



	//---------- end   LLTTSPlayer ---------------
} // end class
