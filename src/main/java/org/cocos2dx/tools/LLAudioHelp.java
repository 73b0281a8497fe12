/*
 * Holds the audio objects used from native code: a lazily built player pool, one MediaRecorder and
 * a recording flag. These are static, so all instances share them; an instance's activity is used
 * only when an object is first created.
 */
package org.cocos2dx.tools;

import android.media.MediaRecorder;
import android.os.Build;

import org.cocos2dx.cpp.ComAppActivity;
import org.cocos2dx.llutil.LLAudioPlayerPool;

public class LLAudioHelp {
    private static final boolean debugClass = false;
    private static final String TAG = "cocos2dj::LLAudioHelp";

    private static LLAudioPlayerPool audioPlayerPool = null;
    private static MediaRecorder audioRecorder = null;
    private static boolean isRecording = false;


    private final ComAppActivity mActivity;

    public LLAudioHelp(ComAppActivity activity) {
        mActivity = activity;
    }

    public void init() {
    }

    public LLAudioPlayerPool getAudioPlayerPool() {
        if (audioPlayerPool == null) {
            audioPlayerPool = new LLAudioPlayerPool(mActivity);
        }
        return audioPlayerPool;
    }

    /**
     * Creates the recorder on first use; from Android S the constructor taking a Context is used.
     */
    public MediaRecorder getRecorder() {
        if (audioRecorder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioRecorder = new MediaRecorder(mActivity);
            } else {
                audioRecorder = new MediaRecorder();
            }
        }
        return audioRecorder;
    }

    /**
     * Only stores the flag; nothing here starts or stops recording.
     */
    public void setIsRecording(boolean is) {
        isRecording = is;
    }

    public boolean getIsRecording() {
        return isRecording;
    }

    /**
     * Releases any existing recorder and builds a new one. If release or construction throws, the
     * exception is dropped and audioRecorder may be null; the next getRecorder call then creates
     * one.
     */
    public void resetMediaRecorder() {
        try {
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioRecorder = new MediaRecorder(mActivity);
            } else {
                audioRecorder = new MediaRecorder();
            }
        } catch (Exception e) {
        }
    }
}
