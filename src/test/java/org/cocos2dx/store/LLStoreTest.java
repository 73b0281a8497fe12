/*
 * Checks the store bridge of LLSystemHelp against a BillingClient whose products and purchases are
 * registered statically, and judges each step by the calls recorded in NativeSide. setUp clears
 * that registry, then registers a one-time FULL product, a YEARLY subscription with a free first
 * phase followed by a paid one, and one FULL purchase, all before the activity starts. tearDown
 * clears the registry and the review failure flag again, because both are static and would leak
 * into later tests. idle runs posted work before assertions, and detailsOf reads one product's
 * JSON back out of a recorded list.
 */
package org.cocos2dx.store;

import static org.cocos2dx.TestHelp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.play.core.review.ReviewManagerFactory;

import host.NativeSide;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.cocos2dx.TestHelp;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.googlebilling.Security;
import org.cocos2dx.tools.LLSystemHelp;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LLStoreTest {
    private static final String FULL = "org.cocos2dx.cpp.full_version";
    private static final String YEARLY = "org.cocos2dx.cpp.yearly";
    private LLAppActivity activity;

    @Before
    public void setUp() throws Exception {
        BillingClient.clearRegistered();
        BillingClient.registerProduct(new ProductDetails("{productId:'" + FULL + "',type:'inapp',title:'Full',"
                + "description:'All levels',oneTimePurchaseOfferDetails:{formattedPrice:'9.99 EUR',"
                + "priceAmountMicros:9990000,priceCurrencyCode:'EUR'}}"));
        BillingClient.registerProduct(new ProductDetails("{productId:'" + YEARLY + "',type:'subs',title:'Year',"
                + "description:'One year',subscriptionOfferDetails:[{offerToken:'t',pricingPhases:["
                + "{formattedPrice:'Free',priceAmountMicros:0,priceCurrencyCode:'EUR',billingCycleCount:1},"
                + "{formattedPrice:'4.99 EUR',priceAmountMicros:4990000,priceCurrencyCode:'EUR',billingCycleCount:0}]}]}"));
        // A purchaseState of 1 is PURCHASED in Play Billing. The same signature string fails
        // Security.verifyPurchase in the last test of this class.
        BillingClient.registerPurchase(BillingClient.SkuType.INAPP, new Purchase("{orderId:'GPA.1',productIds:['"
                + FULL + "'],purchaseToken:'token1',purchaseState:1}", "c2lnbmF0dXJl"));
        activity = TestHelp.start();
    }

    @After
    public void tearDown() {
        BillingClient.clearRegistered();
        ReviewManagerFactory.setRequestsFail(false);
    }

    /**
     * Scans every recorded cppStoreListResponse call: substring(21, length - 1) strips the
     * 21-character "cppStoreListResponse(" prefix and the closing parenthesis, and the rest is
     * split on the "<||>" separator. The first item that merely contains id wins, which works here
     * because neither product id contains the other. If no item matches, the test fails with the
     * whole call list.
     */
    private JSONObject detailsOf(String id) throws Exception {
        for (String call : NativeSide.calls) {
            if (!call.startsWith("cppStoreListResponse(")) continue;
            for (String item : call.substring(21, call.length() - 1).split("<\\|\\|>")) {
                if (item.contains(id)) return new JSONObject(item);
            }
        }
        throw new AssertionError("no details of " + id + " in " + NativeSide.calls);
    }

    @Test
    public void storeInfoSendsTheRegisteredProducts() throws Exception {
        assertTrue(LLSystemHelp.updateStoreInfo(activity));
        idle();
        JSONObject full = detailsOf(FULL);
        assertEquals("Full", full.getString("title"));
        assertEquals("9.99 EUR", full.getString("price"));
        assertEquals("All levels", full.getString("description"));
        assertEquals("inapp", full.getString("product_type"));
        assertEquals("9990000", full.getString("amount_micros"));
        assertEquals("EUR", full.getString("currencyCode"));
        JSONObject yearly = detailsOf(YEARLY);
        // For the subscription, the paid 4.99 EUR phase is expected, not the free first phase.
        assertEquals("4.99 EUR", yearly.getString("price"));
        assertEquals("4990000", yearly.getString("amount_micros"));
        assertTrue(NativeSide.calls.contains("cppBillingAsyncProcessDidEnd()"));

        // Cleared so that detailsOf below can only find the list sent by sendInfoFromStore.
        NativeSide.clear();
        assertTrue(LLSystemHelp.sendInfoFromStore(activity));
        idle();
        assertEquals("Year", detailsOf(YEARLY).getString("title"));
    }

    @Test
    public void restoreSkipsAPurchaseWhoseSignatureFails() {
        // Restore must still end with cppBillingAsyncProcessDidEnd, while acknowledging no token
        // and reporting no cppPurchasedSku for the registered FULL purchase.
        LLSystemHelp.updateStoreInfo(activity);
        idle();
        NativeSide.clear();
        assertTrue(LLSystemHelp.getRestoreAction(activity));
        idle();
        assertTrue(NativeSide.calls.contains("cppBillingAsyncProcessDidEnd()"));
        assertTrue(BillingClient.getAcknowledgedTokens().isEmpty());
        assertFalse(NativeSide.calls.stream().anyMatch(c -> c.startsWith("cppPurchasedSku")));
    }

    @Test
    public void purchaseLaunchesTheFlowAndTheUnpaidAnswerReportsNothing() {
        LLSystemHelp.updateStoreInfo(activity);
        idle();
        NativeSide.clear();
        assertTrue(LLSystemHelp.purchase(activity, YEARLY));
        idle();
        assertTrue(NativeSide.calls.stream().noneMatch(c -> c.startsWith("cppPurchasedSku")));
    }

    @Test
    public void nullActivityGivesFalse() {
        // Every entry point is expected to return false for a null activity rather than throw.
        assertFalse(LLSystemHelp.updateStoreInfo(null));
        assertFalse(LLSystemHelp.sendInfoFromStore(null));
        assertFalse(LLSystemHelp.getRestoreAction(null));
        assertFalse(LLSystemHelp.purchase(null, FULL));
    }

    @Test
    public void rateEndsInSuccessOrFailure() {
        assertTrue(LLSystemHelp.doNativeRateApp(activity));
        assertTrue(NativeSide.calls.contains("cppLLnotify(RATE_DID_END_SUCCESS)"));
        // NativeSide is not cleared in between, so only the FAILED notify tells the second run
        // apart; tearDown turns the failure flag back off.
        ReviewManagerFactory.setRequestsFail(true);
        LLSystemHelp.doNativeRateApp(activity);
        assertTrue(NativeSide.calls.contains("cppLLnotify(RATE_DID_END_FAILED)"));
    }

    @Test
    public void verifyPurchaseChecksTheSignatureAgainstTheKey() throws Exception {
        // A fresh RSA key pair is made on each run. The public key is passed as Base64 without
        // line breaks, in its X.509 encoding, and the JSON is signed with SHA1withRSA so that a
        // genuine signature exists to test against.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"orderId\":\"GPA.1\"}".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, "{\"orderId\":\"GPA.1\"}", signature));
        // Only the exact signed data with its own signature verifies. Altered data, a foreign
        // signature, an empty key or signature, and a string that is not a key all give false
        // without throwing.
        assertFalse(Security.verifyPurchase(key, "{\"orderId\":\"GPA.2\"}", signature));
        assertFalse(Security.verifyPurchase(key, "{\"orderId\":\"GPA.1\"}", "c2lnbmF0dXJl"));
        assertFalse(Security.verifyPurchase("", "{\"orderId\":\"GPA.1\"}", signature));
        assertFalse(Security.verifyPurchase(key, "{\"orderId\":\"GPA.1\"}", ""));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", "{\"orderId\":\"GPA.1\"}", signature));
    }
}
