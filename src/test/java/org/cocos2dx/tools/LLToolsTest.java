/*
 * Checks the spell checker, permission, audio and lifecycle helpers by the calls they leave in
 * NativeSide. ShadowSpellCheckerSession.knownWords decides which words count as correct, and it is
 * filled before the activity starts. tearDown empties it and the billing registry, both of which
 * are static. Most steps alternate a helper call, idle to run the queued work, and a look at the
 * recorded calls, often after NativeSide.clear so that earlier calls cannot match.
 */
package org.cocos2dx.tools;

import static org.cocos2dx.TestHelp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import host.NativeSide;
import host.ShadowSpellCheckerSession;

import java.util.Arrays;

import org.cocos2dx.TestHelp;
import org.cocos2dx.cpp.LLAppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LLToolsTest {
    @After
    public void tearDown() {
        ShadowSpellCheckerSession.knownWords.clear();
        BillingClient.clearRegistered();
    }

    @Test
    public void spellCheckerAnswersOnceAvailable() {
        ShadowSpellCheckerSession.knownWords.addAll(Arrays.asList("welcome", "cat"));
        LLAppActivity activity = TestHelp.start();
        NativeSide.clear();
        assertTrue(LLSystemHelp.startAutoSpellCheck(activity));
        // Start-up reports status 0 at once; status 1 follows only after idle lets the session's
        // answers arrive.
        assertEquals("[cppSpellCheckerStatus(0)]", NativeSide.calls.toString());
        idle();
        assertTrue(NativeSide.calls.contains("cppSpellCheckerStatus(1)"));
        assertTrue(LLSystemHelp.isSpellCheck(activity));

        NativeSide.clear();
        assertTrue(LLSystemHelp.spellCheck(activity, "cat"));
        assertTrue(LLSystemHelp.spellCheck(activity, "dgo"));
        idle();
        // Results come back after idle, in request order, with 1 for a known word and 0 otherwise.
        assertEquals("[cppSpellCheckerResult(cat,1), cppSpellCheckerResult(dgo,0)]", NativeSide.calls.toString());
        NativeSide.clear();
        // This time the answer for the already checked word is expected without idle.
        assertTrue(LLSystemHelp.spellCheck(activity, "dgo"));
        assertEquals("[cppSpellCheckerResult(dgo,0)]", NativeSide.calls.toString());
    }

    @Test
    public void spellCheckerStaysUnavailableOnAWrongVerdict() {
        // With no known words, or with "welcom" and "cetp" accepted as well, the checker must stay
        // unavailable; spellCheck then returns false and records nothing.
        for (String[] known : new String[][]{{}, {"welcome", "welcom", "cat", "cetp"}}) {
            ShadowSpellCheckerSession.knownWords.addAll(Arrays.asList(known));
            LLAppActivity activity = TestHelp.start();
            LLSystemHelp.startAutoSpellCheck(activity);
            idle();
            assertFalse(NativeSide.calls.contains("cppSpellCheckerStatus(1)"));
            assertFalse(LLSystemHelp.isSpellCheck(activity));
            NativeSide.clear();
            assertFalse(LLSystemHelp.spellCheck(activity, "cat"));
            idle();
            assertTrue(NativeSide.calls.isEmpty());
        }
    }

    /**
     * Builds a reply of one sentence holding one SuggestionsInfo flagged as a likely typo. It has
     * no suggestions, both cookie and sequence are set to cookie, and it covers offset 0 with
     * length 4.
     */
    private static SentenceSuggestionsInfo[] typo(int cookie) {
        SuggestionsInfo info = new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, null, cookie, cookie);
        return new SentenceSuggestionsInfo[]{new SentenceSuggestionsInfo(new SuggestionsInfo[]{info}, new int[]{0}, new int[]{4})};
    }

    @Test
    public void emptyRepliesForTheCorrectWordsTurnOnMuteMode() {
        LLAppActivity activity = TestHelp.start();
        LLSpellChecker checker = new LLSpellChecker();
        checker.doAutoStart(activity, "en");
        SentenceSuggestionsInfo[] empty = {};
        // Replies are fed by hand in this order: empty, a typo reply with cookie 2, empty, then a
        // typo reply with cookie 4. After them the checker must report itself available.
        checker.onGetSentenceSuggestions(empty);
        checker.onGetSentenceSuggestions(typo(2));
        checker.onGetSentenceSuggestions(empty);
        checker.onGetSentenceSuggestions(typo(4));
        assertTrue(checker.isAvailable());

        NativeSide.clear();
        checker.checkCurrentWordsSpelling("dog");
        // Once the checker is available, an empty reply to a checked word reports that word as
        // correct, with 1.
        checker.onGetSentenceSuggestions(empty);
        assertEquals("[cppSpellCheckerResult(dog,1)]", NativeSide.calls.toString());
    }

    @Test
    public void permissionsFollowTheGrant() {
        LLAppActivity activity = TestHelp.start();
        assertFalse(LLPermHelp.isPermissionByInt(activity, LLPermHelp.LL_PERM_RECORD_AUDIO));
        // Asking does not report anything yet; the request code must be LL_PERM_RECORD_AUDIO and
        // the first permission asked must be RECORD_AUDIO.
        LLPermHelp.requestPermission(activity, LLPermHelp.LL_PERM_RECORD_AUDIO);
        assertFalse(NativeSide.calls.toString().contains("cppPermissionResult"));
        assertEquals(LLPermHelp.LL_PERM_RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // Each result is passed on as cppPermissionResult(kind, status): the denial gives (0,0)
        // and the grant (0,1), in the order they are delivered.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(NativeSide.calls.toString().endsWith("cppPermissionResult(0,0), cppPermissionResult(0,1)]"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NativeSide.clear();
        // With the permission already granted, the request reports (2,1) straight away, with no
        // result fed back.
        LLPermHelp.requestPermission(activity, LLPermHelp.LL_PERM_FILE_WRITE);
        assertEquals("[cppPermissionResult(2,1)]", NativeSide.calls.toString());
        assertTrue(LLPermHelp.isPermissionByInt(activity, LLPermHelp.LL_PERM_FILE_WRITE));

        assertTrue(LLSystemHelp.goToAppSettings(activity));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:org.cocos2dx.cpp"), settings.getData());
    }

    @Test
    public void audioHelpersShareOneRecorderAndPool() {
        LLAppActivity activity = TestHelp.start();
        // Two helpers must share one recorder, one recording flag and one player pool: a reset
        // through one helper replaces the recorder the other sees.
        LLAudioHelp first = new LLAudioHelp(activity);
        LLAudioHelp second = new LLAudioHelp(activity);
        MediaRecorder recorder = first.getRecorder();
        assertSame(recorder, second.getRecorder());
        second.resetMediaRecorder();
        assertNotSame(recorder, first.getRecorder());
        first.setIsRecording(true);
        assertTrue(second.getIsRecording());
        assertSame(first.getAudioPlayerPool(), second.getAudioPlayerPool());
    }

    @Test
    public void lifecycleReachesTheNativeSide() throws Exception {
        // A registered product gives resumeSystem a store list to send, which shows up as
        // cppStoreListResponse after idle.
        BillingClient.registerProduct(new ProductDetails("{productId:'org.cocos2dx.cpp.full_version',type:'inapp'}"));
        NativeSide.clear();
        ActivityController<LLAppActivity> controller = Robolectric.buildActivity(LLAppActivity.class).setup();
        LLAppActivity activity = controller.get();
        assertTrue(LLSystemHelp.resumeSystem(activity, 1));
        idle();
        assertTrue(NativeSide.calls.stream().anyMatch(c -> c.startsWith("cppStoreListResponse(")));
        assertFalse(LLSystemHelp.resumeSystem(null, 1));

        // isDeviceSleeping must follow the lifecycle: false while the activity is resumed, true
        // after pause.
        assertFalse(LLSystemHelp.isDeviceSleeping(activity));
        controller.pause();
        assertTrue(LLSystemHelp.isDeviceSleeping(activity));

        // A copy of the current configuration with only the orientation changed.
        // ORIENTATION_LANDSCAPE is 2, hence the expected cppOrientationChanged(2).
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(NativeSide.calls.contains("cppOrientationChanged(2)"));
    }
}
