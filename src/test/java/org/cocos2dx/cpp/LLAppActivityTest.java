/*
 * Starts the launcher activity under Robolectric and checks that startup creates the billing
 * helper and the TTS player. It also checks that startup sends the store items to the native side:
 * the first cppStoreJsonList call recorded by NativeSide must hold both product ids from the
 * bundled store config.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.NativeSide;

import org.cocos2dx.TestHelp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LLAppActivityTest {
    @Test
    public void startsFromTheManifestAndSendsTheStoreItems() {
        LLAppActivity activity = TestHelp.start();

        assertEquals("org.cocos2dx.cpp", activity.getPackageName());
        assertNotNull(activity.getBillingHelper());
        assertNotNull(activity.getLLTTSPlayer());
        String list = NativeSide.calls.stream().filter(c -> c.startsWith("cppStoreJsonList(")).findFirst().get();
        assertTrue(list, list.contains("\"id\":\"org.cocos2dx.cpp.full_version\"")
                && list.contains("\"id\":\"org.cocos2dx.cpp.yearly\""));
    }
}
