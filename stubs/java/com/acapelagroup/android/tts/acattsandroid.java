/*
 * Stand-in for the Acapela TTS engine, which can't be had here and is not rebuilt: only the
 * members this project calls, and its two callback interfaces. A voice is a folder inside a
 * directory given to getVoicesList, named by the folder; getVoiceInfo gives its name and path;
 * load makes a listed voice current. Every call sets getLastError (0 on success). No licence can
 * be had here, so setLicense refuses every key, and speak then fails with a licence error and
 * sends no events. Nothing is synthesised.
 */
package com.acapelagroup.android.tts;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class acattsandroid {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_LICENSE = 1;
    public static final int ERROR_VOICE_NOT_FOUND = 2;

    public interface iTTSEventsCallback {
        void ttsevents(long event, long textpos, long len, long index, long phoneme);
    }

    public interface iTTSSamplesCallback {
        void samples(short[] buffer, long bufferSize);
    }

    private final Map<String, String> mVoicePaths = new HashMap<>();
    private String mCurrentVoice = "";
    private float mSpeechRate = 100;
    private int mLastError = ERROR_NONE;

    public acattsandroid(Context context, iTTSEventsCallback events, iTTSSamplesCallback samples) {
    }

    private int done(int error) {
        mLastError = error;
        return error;
    }

    public int getLastError() {
        return mLastError;
    }

    public int setLog(boolean enabled) {
        return done(ERROR_NONE);
    }

    public String getVersion() {
        done(ERROR_NONE);
        return "stand-in";
    }

    public int setLicense(long userId, long password, String license) {
        return done(ERROR_LICENSE);
    }

    public String[] getVoicesList(String[] directories) {
        List<String> voices = new ArrayList<>();
        for (String directory : directories) {
            File[] folders = new File(directory).listFiles(File::isDirectory);
            if (folders == null) {
                continue;
            }
            Arrays.sort(folders);
            for (File folder : folders) {
                voices.add(folder.getName());
                mVoicePaths.put(folder.getName(), folder.getAbsolutePath());
            }
        }
        done(ERROR_NONE);
        return voices.toArray(new String[0]);
    }

    public Map<String, String> getVoiceInfo(String voice) {
        Map<String, String> info = new LinkedHashMap<>();
        if (!mVoicePaths.containsKey(voice)) {
            done(ERROR_VOICE_NOT_FOUND);
            return info;
        }
        info.put("name", voice);
        info.put("path", mVoicePaths.get(voice));
        done(ERROR_NONE);
        return info;
    }

    public int load(String voice, String options) {
        if (!mVoicePaths.containsKey(voice)) {
            return done(ERROR_VOICE_NOT_FOUND);
        }
        mCurrentVoice = voice;
        return done(ERROR_NONE);
    }

    public int setSpeechRate(float rate) {
        mSpeechRate = rate;
        return done(ERROR_NONE);
    }

    public int speak(String text) {
        // no licence was accepted
        return done(ERROR_LICENSE);
    }

    public int stop() {
        return done(ERROR_NONE);
    }
}
