/*
 * Checks the TTS helpers: copying voices out of the APK, progress reports, placing the exception
 * dictionary, choosing voices and rates, and turning speech events into native calls. setUp starts
 * the activity and points voices at files/tts/voices/v1. It also resets LLTTSPlayer's static
 * m_currentVoice to "" so that one test's voice does not carry into the next. playerField opens
 * LLTTSPlayer's private static fields by reflection for these reads and writes.
 */
package org.cocos2dx.tts;

import static org.cocos2dx.TestHelp.read;
import static org.cocos2dx.TestHelp.waitFor;
import static org.cocos2dx.TestHelp.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.NativeSide;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.TestHelp;
import org.cocos2dx.cpp.LLAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LLTTSTest {
    private LLAppActivity activity;
    private File voices;

    @Before
    public void setUp() throws Exception {
        activity = TestHelp.start();
        voices = new File(activity.getFilesDir(), "tts/voices/v1");
        playerField("m_currentVoice").set(null, "");
    }

    private static Field playerField(String name) throws Exception {
        Field field = LLTTSPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void voiceCopyBringsTheVoicesOutOfTheApk() throws Exception {
        // A zip written as the APK: two voice entries under assets/voices/v1/Claire, one of them
        // under NLP, plus one unrelated asset that must not be copied.
        File apk = new File(activity.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            String[][] entries = {{"assets/voices/v1/Claire/claire.dat", "voice data"},
                    {"assets/voices/v1/Claire/NLP/rules.dat", "rules"}, {"assets/other.txt", "other"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes());
            }
        }
        // A file elsewhere under tts must be gone after the copy.
        File old = write(new File(activity.getFilesDir(), "tts/old/voice.dat"), "old");
        activity.getApplicationInfo().sourceDir = apk.getPath();

        assertTrue(LLTTSHelper.startVoiceCopy(activity));
        waitFor("cppAssetsCopyDone(1)");
        // Entries under assets/voices/v1 land under files/tts/voices/v1 with their sub-paths kept.
        assertEquals("voice data", read(new File(voices, "Claire/claire.dat")));
        assertEquals("rules", read(new File(voices, "Claire/NLP/rules.dat")));
        assertFalse(old.exists());
        assertFalse(new File(voices, "other.txt").exists());
        // The 50% and 100% reports match one and then both of the two voice entries.
        assertTrue(NativeSide.calls.contains("cppUpdateLoadingIndicator(50%)"));
        assertTrue(NativeSide.calls.contains("cppUpdateLoadingIndicator(100%)"));
        assertFalse(TestHelp.isOpen(apk));
        assertFalse(TestHelp.isOpen(new File(voices, "Claire/claire.dat")));

        // An APK path that does not exist ends the copy with cppAssetsCopyDone(0).
        activity.getApplicationInfo().sourceDir = new File(activity.getCacheDir(), "none.apk").getPath();
        LLTTSHelper.startVoiceCopy(activity);
        waitFor("cppAssetsCopyDone(0)");
    }

    @Test
    public void progressIsAPercentOfTheCount() {
        NativeSide.clear();
        LLAssetHelper helper = new LLAssetHelper();
        // Only (1, 3) reports, as 33%; a done count of zero, a total of zero and the one-argument
        // form all leave no call.
        helper.myProgressUpdate(1, 3);
        helper.myProgressUpdate(0, 3);
        helper.myProgressUpdate(2, 0);
        helper.myProgressUpdate(2);
        assertEquals("[cppUpdateLoadingIndicator(33%)]", NativeSide.calls.toString());
    }

    @Test
    public void dictionaryGoesIntoEveryNlpFolder() throws Exception {
        File dico = write(new File(activity.getCacheDir(), "dico.txt"), "exceptions");
        new File(voices, "Claire/NLP").mkdirs();
        new File(voices, "Alice/deep/NLP").mkdirs();
        new File(voices, "Alice/Other").mkdirs();

        // The dictionary goes, named user.dic, into every folder named NLP at any depth below
        // voices, and nowhere else.
        assertTrue(LLTTSHelper.updateAndroidExceptionsFiles(dico.getPath(), "user.dic"));
        assertEquals("exceptions", read(new File(voices, "Claire/NLP/user.dic")));
        assertEquals("exceptions", read(new File(voices, "Alice/deep/NLP/user.dic")));
        assertFalse(new File(voices, "Alice/Other/user.dic").exists());
    }

    @Test
    public void playerLoadsTheLastListedVoice() throws Exception {
        assertFalse(LLTTSHelper.createTTSPlayer(activity));
        assertFalse(LLTTSHelper.reloadVoices(activity));
        new File(voices, "Alice").mkdirs();
        new File(voices, "Claire").mkdirs();

        // With Alice and Claire present, Claire is chosen as the last listed voice, and the flat
        // list puts the separator before each name.
        assertTrue(LLTTSHelper.createTTSPlayer(activity));
        assertEquals("Claire", activity.getLLTTSPlayer().getCurrentVoice());
        assertEquals("<||>Alice<||>Claire", activity.getLLTTSPlayer().getFlatVoiceList());
        assertTrue(LLTTSHelper.reloadVoices(activity));
        assertEquals("init", LLTTSHelper.getState(activity));
        // An activity that is only built, never set up, must give the string "null".
        assertEquals("null", LLTTSHelper.getState(Robolectric.buildActivity(LLAppActivity.class).get()));

        // The same rate of 150 is stored as 90f with Claire and as 100f after switching to Alice,
        // so the stored rate depends on the voice.
        assertTrue(LLTTSHelper.setVoiceRate(activity, 150));
        assertEquals(90f, playerField("m_rate").get(null));
        assertTrue(LLTTSHelper.setSpeakerName(activity, "Alice"));
        LLTTSHelper.setVoiceRate(activity, 150);
        assertEquals(100f, playerField("m_rate").get(null));
        assertEquals("Alice", activity.getLLTTSPlayer().getCurrentVoice());
    }

    @Test
    public void speechIsRefusedForWantOfALicence() throws Exception {
        new File(voices, "Claire").mkdirs();
        LLTTSHelper.createTTSPlayer(activity);
        NativeSide.clear();

        // speak still returns true but leaves m_err at 1, and neither speak nor startSpeakingText
        // may produce a will-speak or finish call.
        assertTrue(LLTTSHelper.speak(activity, "hello"));
        assertEquals(1, playerField("m_err").get(null));
        assertTrue(LLTTSHelper.startSpeakingText(activity, "hello"));
        assertTrue(NativeSide.calls.stream().noneMatch(c -> c.startsWith("cppWillSpeak") || c.startsWith("cppDidFinish")));

        assertTrue(LLTTSHelper.stopSpeaking(activity));
        assertTrue(NativeSide.calls.contains("cppDidFinishSpeaking(1)"));

        NativeSide.clear();
        // Event kind 2 reports its second argument as the location, kind 1 reports a finish of 1,
        // and kind 7 reports nothing.
        activity.getLLTTSPlayer().ttsevents(2, 7, 5, 0, 0);
        activity.getLLTTSPlayer().ttsevents(1, 0, 0, 0, 0);
        activity.getLLTTSPlayer().ttsevents(7, 0, 0, 0, 0);
        assertEquals("[cppWillSpeakAtLocation(7), cppDidFinishSpeaking(1)]", NativeSide.calls.toString());
    }
}
