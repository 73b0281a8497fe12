/*
 * Connects the Cocos C++ store layer to Google Play Billing. The constructor splits the store
 * items from LLStoreInfo into in-app and subscription ID lists and builds a BillingClient;
 * initStore connects it, and a successful setup runs doBasicQueries, which asks for product
 * details (or SkuDetails when the ProductDetails feature is reported unsupported) and for owned
 * purchases. Detail answers are cached and sent to C++ as strings built by LLStoreHelp, while
 * purchase answers pass through processPurchases, which checks signatures, acknowledges completed
 * purchases and reports them. getBillingFlowParamsForSku reads those caches, so it can only find
 * an item after the detail queries have answered, and launchBillingFlow then starts the purchase,
 * whose result returns through onPurchasesUpdated. Lost connections are retried with a growing
 * delay for a limited number of attempts.
 */
package org.cocos2dx.googlebilling;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.billing.LLStoreHelp;
import org.cocos2dx.billing.LLStoreInfo;
import org.cocos2dx.billing.LLStoreItem;
import org.cocos2dx.cpp.ComAppActivity;

/**
 * One instance serves as the listener for every asynchronous billing call, so all results arrive
 * in the overridden callback methods below, and those methods share the fields of this object.
 */
@SuppressWarnings("ALL")
public class GoogleBilling implements
        PurchasesUpdatedListener,
        BillingClientStateListener,
        SkuDetailsResponseListener,
        ProductDetailsResponseListener,
        AcknowledgePurchaseResponseListener,
        PurchasesResponseListener {

    /**
     * Used as the context for BillingClient.newBuilder; when it is null, rebuildBillingClient
     * returns at once and no client is ever created.
     */
    private final ComAppActivity mActivity;

    /**
     * Null until rebuildBillingClient runs. Several methods check for null and rebuild instead of
     * going on, and rebuilding never connects by itself.
     */
    private BillingClient mBillingClient = null;
    private LLStoreInfo mStoreInfo;

    /**
     * Keyed by BillingClient.SkuType.INAPP and SUBS, each holding the item IDs of that type. Only
     * the SkuDetails query path reads it, through getSkus.
     */
    private HashMap<String,List<String>> SKUS;
    /**
     * Query definitions for the ProductDetails path, filled once by initArrays; the in-app list
     * here and the subscription list below mirror the two ID lists in SKUS.
     */
    private List<QueryProductDetailsParams.Product> mProductDefInapp;
    private List<QueryProductDetailsParams.Product> mProductDefSubs;
    /**
     * Cache of every ProductDetails received. getBillingFlowParamsForSku searches it to build
     * purchase parameters, and processPurchases searches it to find the product behind a purchase.
     */
    private List<ProductDetails> mAllPdtDetails;
    /**
     * The last purchase list handled by processPurchases. A later list equal to it is ignored, so
     * the same purchases are not reported twice in a row.
     */
    List<Purchase> mPreviousPurchasesList = new ArrayList<>();

    /**
     * Counts the connection starts made by initStore. onBillingServiceDisconnected stops retrying
     * once it exceeds four, and asyncTimer derives its delay from it.
     */
    private int     mConnectionAttempts = 0;
    /**
     * Reset by queryPurchases and raised once per processPurchases call. With subscriptions
     * supported, queryPurchases sends two queries: the first answer makes it 1 and the second
     * makes it 2, which fires cppBillingAsyncProcessDidEnd.
     */
    private int     mPurchaseAnswers = 0;
    /**
     * True while a startConnection call is waiting for its callback. initStore returns early while
     * it is set, so two connection starts cannot overlap.
     */
    private boolean mIsAttempting = false;
    /**
     * Cleared at the start of each processed purchase list, then set to the cached details of a
     * purchased product. While it is non-null, getBillingFlowParamsForSku builds a subscription
     * update instead of a new subscription purchase.
     */
    private ProductDetails mOldSubProductDetails = null;
    private boolean mPurchaseQueriesLaunched = false;

    private static final String TAG = "cocos2dj::GoogleBilling";
    /**
     * Both flags are compile-time false, so every log guarded by them is skipped. Only the
     * unguarded Log.wtf, Log.w and Log.e calls print.
     */
    private static final boolean debugClass = false;
    private static final boolean debugClassVerbose = false;

    // SkuDetails
    private List <SkuDetails> mAllSkuDetails = new ArrayList<>();

    /**
     * The constructor prepares the ID lists before building the client and does not connect. A
     * caller must call initStore to reach the store.
     */
    public GoogleBilling(ComAppActivity act, @NonNull LLStoreInfo storeInfo) {
        mActivity = act;
        mStoreInfo = storeInfo;

        initArrays();

        /* Rebuild and initialize the billing client */
        rebuildBillingClient();
    }

    /**
     * Sorts the store items into two types: an item whose type equals "non_consumable" becomes an
     * in-app product, and any other type is treated as a subscription. For example, items A
     * ("non_consumable") and B (any other type) give SKUS INAPP [A] and SUBS [B], plus one INAPP
     * product definition for A and one SUBS definition for B.
     */
    private void initArrays() {
        if (debugClass) Log.i(TAG, "initArrays");

        SKUS = new HashMap<>();
        ArrayList<String> skusInapp = new ArrayList<String>();
        ArrayList<String> skusSubs = new ArrayList<String>();
        mProductDefInapp = new ArrayList<>();
        mProductDefSubs = new ArrayList<>();
        mAllPdtDetails = new ArrayList<>();

        // Initialize SKU/PDT arrays
        for(LLStoreItem item : mStoreInfo.getStoreItems()) {
            if(item.getItemType().equals("non_consumable")) {
                // Inapp
                skusInapp.add(item.getItemId());
                mProductDefInapp.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(item.getItemId())
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            } else {
                // Subs
                skusSubs.add(item.getItemId());
                mProductDefSubs.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(item.getItemId())
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }
        }
        // Both keys are stored even when their list is empty, so getSkus returns a list for these
        // two types and querySkuDetailsForV3 can call size() on it.
        SKUS.put(BillingClient.SkuType.INAPP, skusInapp);
        SKUS.put(BillingClient.SkuType.SUBS, skusSubs);

        if(debugClassVerbose) {
            Log.d(TAG, "Inapp (SkuList):");
            for(String sku : skusInapp) Log.d(TAG, sku);

            Log.d(TAG, "Subs (SkuList):");
            for(String sku : skusSubs) Log.d(TAG, sku);

            Log.d(TAG, "Inapp (ProductList):");
            for(QueryProductDetailsParams.Product prod : mProductDefInapp) Log.d(TAG, prod.getProductId());

            Log.d(TAG, "Subs (ProductList):");
            for(QueryProductDetailsParams.Product prod : mProductDefSubs) Log.d(TAG, prod.getProductId());
        }
    }

    /**
     * Ends the old connection only when the old client is ready, then builds a new client with
     * this object as purchase listener and pending purchases enabled. The new client is not
     * connected yet; initStore must follow.
     */
    private void rebuildBillingClient() { // Always rebuild the BillingClient
        if (debugClass) Log.i(TAG, "rebuildBillingClient");

        if(mActivity == null) {
            return;
        }

        /* Check if we have an existing client and end the connection */
        if(mBillingClient != null) {
            if (mBillingClient.isReady()) mBillingClient.endConnection();
            mBillingClient = null;
        }

        /* Initialize the billing client */
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases().build();
    }

    /**
     * Has three outcomes. A missing client is only rebuilt and the method returns, so a second
     * call is needed to connect. While a connection is pending, nothing happens. Otherwise it
     * either starts a connection or, when already connected, reruns the detail and purchase
     * queries.
     */
    public void initStore() {
        if (debugClass) Log.i(TAG, "initStore");

        // Rebuilding here does not go on to connect; the next initStore call, for example from the
        // retry timer or launchBillingFlow, does that.
        if(mBillingClient == null) {
            rebuildBillingClient();
            return;
        }

        // Abort if we are already trying a connection
        if(mIsAttempting) {
            if (debugClassVerbose) Log.d(TAG, "- abort; is already attempting.");
            return;
        }

        // Only start the connection itself if the client isn't ready
        if (!mBillingClient.isReady()) {
            if (debugClassVerbose) Log.d(TAG, "- billingclient is not ready; starting connection");
            // The counter rises before startConnection, so the retry limit and the retry delay
            // both count this attempt. startConnection is asynchronous, and its answer clears
            // mIsAttempting in onBillingSetupFinished or onBillingServiceDisconnected.
            mConnectionAttempts += 1;
            mBillingClient.startConnection(this);
            mIsAttempting = true;
        } else {
            // Otherwise, directly perform a few requests
            if (debugClassVerbose) Log.d(TAG, "- billingclient is ready; requesting basic queries");
            // On a connected client, calling initStore again works as a refresh of product details
            // and purchases.
            doBasicQueries();
        }
    }

    /**
     * Ends the connection and drops the client only when the client reports ready; a client that
     * is not ready is left in place.
     */
    public void destroy() {
        if (debugClass) Log.i(TAG, "destroy");

        // Basic cleaning up
        if ((mBillingClient != null) && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Clears mIsAttempting first, so the initStore call in the disconnected branch is not blocked
     * by the flag. An OK result runs the basic queries, SERVICE_DISCONNECTED retries at once
     * without delay, and any other code is only logged with no retry.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (debugClass) Log.i(TAG, "onBillingSetupFinished");

        mIsAttempting = false;

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        if (responseCode == OK) {
            if (debugClassVerbose) Log.d(TAG, "- requesting basic queries");
            doBasicQueries();
        }
        else if(responseCode == SERVICE_DISCONNECTED) {
            // Retry, rebuilding the client if it is gone
            if (debugClassVerbose) Log.d(TAG, "- service disconnected, retrying since it's probably a connection problem");
            if(mBillingClient == null) rebuildBillingClient();
            // Each immediate retry goes through initStore and so also raises mConnectionAttempts.
            this.initStore();
        }
        else {
            if (debugClassVerbose) Log.d(TAG, "- error - responseCode: "+responseCode+" | "+getReadableError(responseCode)+"!");
        }
    }

    /**
     * Retries until mConnectionAttempts exceeds four. The delay is twice the attempt count in
     * seconds: after the first start the retry waits 2 s, then 4, 6 and 8 s; after the fifth start
     * the counter is 5 and retrying stops, so at most five starts are made along this path.
     */
    @Override
    public void onBillingServiceDisconnected() {
        if (debugClass) Log.i(TAG, "onBillingServiceDisconnected");

        mIsAttempting = false;

        if(mConnectionAttempts > 4) { // Don't retry more than that
            if (debugClassVerbose) Log.e(TAG, "- couldn't connect to the playstore after five attempts... something is up.");
            return;
        }

        // Attempt again in a while, increasing the delay every time
        try {
            asyncTimer(mConnectionAttempts);
        }
        catch (Exception e) {
            if (debugClassVerbose) Log.e(TAG, "- something bad happened");
        }
    }

    /**
     * Schedules one delayed call to initStore on a new ScheduledThreadPoolExecutor, so the retry
     * runs on a thread of that pool and not on the caller's thread. A missing client is rebuilt
     * first so that initStore can start a connection.
     */
    private void asyncTimer(int attempt) {
        if (debugClass) Log.i(TAG, "asyncTimer");

        // The delay is in seconds, for example attempt 3 gives 6 seconds.
        int delay = attempt * 2;
        try {
            new ScheduledThreadPoolExecutor(5).schedule(new Runnable() {
                @Override
                public void run() {
                    if (mBillingClient == null) rebuildBillingClient();
                    initStore();
                }
            }, delay, TimeUnit.SECONDS);
        }
        catch (Exception e) {
            if (debugClassVerbose) Log.e(TAG, "- something bad happened in the timer function");
        }
    }

    /**
     * Chooses the ProductDetails query when that feature is supported and the SkuDetails query
     * otherwise, then asks for owned purchases. Both are asynchronous, so their answers can arrive
     * in any order. A missing client is only rebuilt and nothing is queried.
     */
    private void doBasicQueries() {
        if (debugClass) Log.i(TAG, "doBasicQueries");

        if(mBillingClient != null) {
            // SKUDetails
            if (areProductDetailsSupported()) queryProductDetails();
            else querySkuDetailsForV3();

            // Purchases
            queryPurchases();
        } else {
            rebuildBillingClient();
        }
    }

    /**
     * Returns the ID list stored for INAPP or SUBS; any other key returns null, as HashMap.get
     * does for an absent key.
     */
    public List<String> getSkus(@BillingClient.SkuType final String type) {
        if (debugClass) Log.i(TAG, "getSkus");

        return SKUS.get(type);
    }

    /**
     * Query sku details for billing library V3.
     */

    public void querySkuDetailsForV3() {
        if (debugClass) Log.i(TAG, "querySkuDetailsForV3");

        try {
            // Each type is queried only when its list is non-empty, and subscriptions only when
            // the feature is supported. Each query answers separately in onSkuDetailsResponse, so
            // that callback can run twice per call. Exceptions are only logged.
            List<String> inappSkus = getSkus(BillingClient.SkuType.INAPP);
            if(inappSkus.size() > 0) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP).setSkusList(inappSkus).build();
                if(debugClassVerbose) Log.d(TAG, "- calling BillingClient.querySkuDetailsAsync inapps");
                mBillingClient.querySkuDetailsAsync(params, this);
            }
            List<String> subskuList = getSkus(BillingClient.SkuType.SUBS);
            if (areSubscriptionsSupported() && subskuList.size() > 0) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.SUBS).setSkusList(subskuList).build();
                if(debugClassVerbose) Log.d(TAG, "- calling BillingClient.querySkuDetailsAsync subs");
                mBillingClient.querySkuDetailsAsync(params, this);
            }
        }
        catch(Exception e) {
            if(debugClassVerbose) Log.e(TAG, "Something bad happened in querySkuDetailsForV3");
        }
    }

    /**
     * Builds one string from all returned items and passes it to C++ in a single call, and caches
     * each SkuDetails once for getBillingFlowParamsForSku. An error code or a null list is only
     * logged, and exceptions inside are discarded.
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        if (debugClassVerbose) Log.d(TAG, "onSkuDetailsResponse: ");
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            if (responseCode == OK && skuDetailsList != null) {
                StringBuilder sBuff = new StringBuilder();
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    String title = skuDetails.getTitle();
                    String price = skuDetails.getPrice();
                    String description = skuDetails.getDescription();
                    String product_type = skuDetails.getType();
                    // The price in micros is the price times one million, so a price of 0.99 gives
                    // the string "990000".
                    String amount_micros = "" + skuDetails.getPriceAmountMicros();
                    String currencyCode = skuDetails.getPriceCurrencyCode();

                    // JSON
                    sBuff.append(LLStoreHelp.stringWithDetails(sku, title, price, description, product_type, amount_micros, currencyCode));

                    // Update mAllSkuDetails
                    if (!mAllSkuDetails.contains(skuDetails)) {
                        mAllSkuDetails.add(skuDetails);
                    }
                }
                String str = sBuff.toString();
                // An empty result list builds an empty string, and then nothing is sent to C++.
                if (!str.equals("")) {
                    LLStoreHelp.cppStoreListResponse(str);
                }
            } else {
                //handle error
                if (debugClassVerbose) {
                    Log.e(TAG, "onSkuDetailsResponse - responseCode: " + responseCode +
                            " | " + getReadableError(responseCode) + " | "+ debugMessage);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Query product details (ProductDetails API).
     */

    public void queryProductDetails() {
        if (debugClass) Log.i(TAG, "queryProductDetails");

        try {
            // Same pattern as the SkuDetails path, but with the Product definitions built in
            // initArrays. The subscription query is sent only when subscriptions are supported,
            // and each query answers separately in onProductDetailsResponse.
            if(mProductDefInapp.size() > 0) {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(mProductDefInapp).build();
                if (debugClassVerbose) Log.d(TAG, "- calling BillingClient.queryProductDetailsAsync inapps");
                mBillingClient.queryProductDetailsAsync(params, this);
            }
            if (areSubscriptionsSupported()) {
                if(mProductDefSubs.size() > 0) {
                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(mProductDefSubs).build();
                    if (debugClassVerbose) Log.d(TAG, "- calling BillingClient.queryProductDetailsAsync subs");
                    mBillingClient.queryProductDetailsAsync(params, this);
                }
            }
        }
        catch(Exception e) {
            if(debugClassVerbose) Log.e(TAG, "Something bad happened in queryProductDetails");
        }
    }

    /**
     * Formats each product through LLStoreHelp.stringWithDetails and sends all of them in one C++
     * call. The price, micros and currency come from the helpers below, which return "" when no
     * matching offer is found, so a product can be sent with empty price fields.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> pdtDetailsList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onProductDetailsResponse: null BillingResult");
            return;
        }

        if (debugClassVerbose) Log.d(TAG, "onProductDetailsResponse: ");
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            if (responseCode == OK && pdtDetailsList != null) {
                StringBuilder sBuff = new StringBuilder();
                for (ProductDetails pdtDetails : pdtDetailsList) {
                    if(debugClassVerbose) debugProductDetails(pdtDetails);

                    String price = getProductDetailsPrice(pdtDetails);
                    String amount_micros = getProductDetailsAmountMicro(pdtDetails);
                    String currencyCode = getProductDetailsCurrency(pdtDetails);

                    sBuff.append(LLStoreHelp.stringWithDetails(pdtDetails.getProductId(),
                            pdtDetails.getTitle(),
                            price, pdtDetails.getDescription(), pdtDetails.getProductType(),
                            amount_micros, currencyCode));

                    // Update mAllPdtDetails
                    if (!mAllPdtDetails.contains(pdtDetails)) {
                        mAllPdtDetails.add(pdtDetails);
                    }
                }
                String str = sBuff.toString();
                if (!str.equals("")) {
                    LLStoreHelp.cppStoreListResponse(str);
                }
            } else {
                //handle error
                if (debugClassVerbose) {
                    Log.e(TAG, "onProductDetailsResponse - responseCode: " + responseCode +
                            " | " + getReadableError(responseCode) + " | "+ debugMessage);
                }
            }
        } catch (Exception e) {
            if (debugClassVerbose) Log.e(TAG, "error: " + e.toString());
        }
    }

    /**
     * For in-app products the price comes from the one-time offer. For subscriptions only the
     * first offer is read, and the price is that of its first pricing phase with a billing cycle
     * count of 0, which the library uses for the recurring phase that has no end. For example,
     * phases with counts 1 then 0 return the second phase's price and skip the introductory one.
     * Any other case returns "".
     */
    private String getProductDetailsPrice(ProductDetails pdtDetails) {
        if (debugClassVerbose) Log.d(TAG, "getProductDetailsPrice");
        if (pdtDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails otpOffD = pdtDetails.getOneTimePurchaseOfferDetails();
            if (otpOffD != null) {
                return otpOffD.getFormattedPrice();
            }
        } else if (pdtDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subsOffDetList = pdtDetails.getSubscriptionOfferDetails();
            if (subsOffDetList != null) {
                ProductDetails.PricingPhases subsOffPricingPhases = subsOffDetList.get(0).getPricingPhases();
                List<ProductDetails.PricingPhase> pricingPhaseList = subsOffPricingPhases.getPricingPhaseList();
                for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                    long billingCycleCount = pricingPhase.getBillingCycleCount();
                    if (billingCycleCount == 0) {
                        String price = pricingPhase.getFormattedPrice();
                        return ""+price;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Selects the offer and phase the same way as getProductDetailsPrice and returns that phase's
     * micros as a decimal string, or "" when none matches.
     */
    private String getProductDetailsAmountMicro(ProductDetails pdtDetails) {
        if (debugClassVerbose) Log.d(TAG, "getProductDetailsAmountMicro");
        if (pdtDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails otpOffD = pdtDetails.getOneTimePurchaseOfferDetails();
            if (otpOffD != null) {
                return ""+otpOffD.getPriceAmountMicros();
            }
        } else if (pdtDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subsOffDetList = pdtDetails.getSubscriptionOfferDetails();
            if (subsOffDetList != null) {
                ProductDetails.PricingPhases subsOffPricingPhases = subsOffDetList.get(0).getPricingPhases();
                List<ProductDetails.PricingPhase> pricingPhaseList = subsOffPricingPhases.getPricingPhaseList();
                for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                    long billingCycleCount = pricingPhase.getBillingCycleCount();
                    if (billingCycleCount == 0) {
                        long priceAmountMicros = pricingPhase.getPriceAmountMicros();
                        return ""+priceAmountMicros;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Selects the offer and phase as the two helpers above do and returns the currency code, so
     * the price, micros and currency sent together always come from the same phase.
     */
    private String getProductDetailsCurrency(ProductDetails pdtDetails) {
        if (debugClassVerbose) Log.d(TAG, "getProductDetailsCurrency");
        if (pdtDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
            ProductDetails.OneTimePurchaseOfferDetails otpOffD = pdtDetails.getOneTimePurchaseOfferDetails();
            if (otpOffD != null) {
                return otpOffD.getPriceCurrencyCode();
            }
        } else if (pdtDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subsOffDetList = pdtDetails.getSubscriptionOfferDetails();
            if (subsOffDetList != null) {
                ProductDetails.PricingPhases subsOffPricingPhases = subsOffDetList.get(0).getPricingPhases();
                List<ProductDetails.PricingPhase> pricingPhaseList = subsOffPricingPhases.getPricingPhaseList();
                for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                    long billingCycleCount = pricingPhase.getBillingCycleCount();
                    if (billingCycleCount == 0) {
                        String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                        return ""+priceCurrencyCode;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the offer token of the first subscription offer, or "" for non-subscriptions or when
     * there are no offers. getBillingFlowParamsForSku uses it for both new purchases and
     * subscription updates.
     */
    private String getSubsOfferToken(ProductDetails pdtDetails) {
        if (debugClassVerbose) Log.d(TAG, "getSubsOfferToken");
        if (pdtDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> subsOffDetList = pdtDetails.getSubscriptionOfferDetails();
            if (subsOffDetList != null) {
                return subsOffDetList.get(0).getOfferToken();
            }
        }
        return "";
    }

    public void queryPurchases() {
        if (debugClass) Log.i(TAG, "queryPurchases");

        // The counter is reset before the queries go out, so processPurchases counts the answers
        // of this round from zero.
        mPurchaseAnswers = 0;

        try {
            // A missing client is only rebuilt and no purchase query is sent.
            if (mBillingClient == null) {
                rebuildBillingClient();
                return;
            }
            boolean isReady = mBillingClient.isReady();
            if (debugClassVerbose) Log.d(TAG, "- isReady: "+isReady);

            if (debugClassVerbose) Log.d(TAG, "- calling mBillingClient.queryPurchasesAsync");
            // Each query answers separately through onQueryPurchasesResponse, which is why
            // processPurchases counts answers.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
            if (areSubscriptionsSupported()) {
                if (debugClassVerbose) Log.d(TAG, "- calling mBillingClient.queryPurchasesAsync subs");
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
            }
        }
        catch(Exception e) {
            if(debugClassVerbose) Log.e(TAG, e.toString());
        }
    }

    /**
     * Passes the list on without checking the response code.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
        if (debugClass) Log.i(TAG, "onQueryPurchasesResponse");
        processPurchases(purchasesList);
    }

    /**
     * Only an OK result reaches processPurchases. A user cancel and other errors are only logged,
     * and C++ gets no notice of them. Each call that does reach processPurchases also raises
     * mPurchaseAnswers.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        if (debugClass) Log.i(TAG, "onPurchasesUpdated");

        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        if (responseCode == OK) {
            if (purchases == null) {
                if (debugClassVerbose) Log.d(TAG, "- no problem, but purchases is null.");
                processPurchases(null);
            } else {
                if (debugClassVerbose) Log.d(TAG, "- no problem and got purchases! calling processPurchases");
                processPurchases(purchases);
            }
        } else {
            if (responseCode == USER_CANCELED) { // caught USER_CANCELED
                if (debugClassVerbose) Log.e(TAG, "- user canceled, no problem: responseCode " + responseCode
                        + " | " + getReadableError(responseCode) + " | "+ debugMessage);
            } else { // error
                if (debugClassVerbose) Log.e(TAG, "- got some other error: responseCode " + responseCode
                        + " | " + getReadableError(responseCode) + " | "+ debugMessage);
            }
        }
    }

    /**
     * Handles the answers from both purchase queries and from purchase updates. It skips a list
     * equal to the previous one, then for each purchase checks the signature, skips purchases that
     * are not completed, starts an acknowledgement when needed, and adds the purchase to one
     * string for C++. After the loop it decides whether the purchase round has ended.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (debugClass) Log.i(TAG, "processPurchases");

        mPurchaseAnswers += 1;

        try {
            // Safety: ensure purchase list has been updated
            if(isUnchangedPurchaseList(purchasesList)) {
                if (debugClassVerbose) Log.e(TAG, "- Error: purchases are the same, aborting");
                return;
            }
            // Otherwise update the list
            mPreviousPurchasesList = purchasesList;
            mOldSubProductDetails = null;

            StringBuilder pSku = new StringBuilder();
            for (Purchase purchase : purchasesList) {
                // Check for valid purchase signature
                String purchasesOriginalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                // The check uses the store key from LLStoreInfo with the purchase's original JSON
                // and signature. A failed check is logged even with debugging off, and the
                // purchase is not reported.
                boolean isValid = verifyValidSignature(purchasesOriginalJson, signature);
                if (!isValid) {
                    Log.w(TAG, "- got a bad purchase: " + purchase + "; signature is bad. skipping...");
                    continue;
                }

                // Only completed purchases are reported; pending ones arrive again once paid
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    if (debugClassVerbose) Log.d(TAG, "- purchase is not completed yet (state " + purchase.getPurchaseState() + "); skipping...");
                    continue;
                }

                // Manage ProductPurchaseAcknowledgement
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        if (debugClassVerbose) Log.d(TAG, "- you didn't acknowledge that purchase");

                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // Acknowledgement is asynchronous and its result is only logged in
                        // onAcknowledgePurchaseResponse. The purchase is reported to C++ whatever
                        // that result is.
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                    }
                }

                debugPurchase(purchase);

                // Build pSku return string and set up possible old sub
                String sku = purchase.getSkus().get(0);
                pSku.append(LLStoreHelp.stringWithPurchase(sku, /*txn_date*/purchase.getOrderId(), /*state*/ "OK",
                        /*restored*/ "" + purchase.isAutoRenewing(),
                        /*pdt_date*/ "" + purchase.getPurchaseTime()));

                // Matches on product ID only, so any purchased product found in the cache sets
                // mOldSubProductDetails, and when several purchases match, the last one wins.
                for (ProductDetails pdt : mAllPdtDetails) {
                    if (pdt.getProductId().equals(sku)) { // if old productDetails Sub then store
                        //noinspection UnusedAssignment
                        mOldSubProductDetails = pdt;
                    }
                }
            }

            // Send purchases to Cocos
            String iStr = "";
            iStr = pSku.toString();
            // All valid completed purchases go to C++ in one call; nothing is sent when none
            // passed the checks.
            if (!iStr.equals("")) LLStoreHelp.cppPurchasedSku(iStr);

            // Inform Cocos of the process end
            if (mPurchaseAnswers == 2 && areSubscriptionsSupported()) {
                LLStoreHelp.cppBillingAsyncProcessDidEnd();
            } else if (mPurchaseAnswers == 1 && !areSubscriptionsSupported()) {
                LLStoreHelp.cppBillingAsyncProcessDidEnd();
            } else {
                if (debugClassVerbose) Log.d(TAG, "- I did not call cppBillingAsyncProcessDidEnd because both cases are 'no'");
            }
        } catch (Exception e) {
            if (debugClassVerbose) Log.e(TAG, "processPurchases error: " + e.toString());
        }
    }

// verification
//======================================================================

    private boolean isUnchangedPurchaseList(List<Purchase> oPurchasesList) {
        // A null new list, a missing previous list, or an exception from equals all count as
        // changed. Only an element-by-element equal list counts as unchanged.
        if(oPurchasesList == null) {
            return false;
        }

        if(mPreviousPurchasesList == null) {
            return false;
        }

        try {
            if(mPreviousPurchasesList.equals(oPurchasesList)) {
                if (debugClassVerbose) Log.d(TAG, "- purchase lists are the same.");
                return true;
            }
        } catch(Exception e) {
            if (debugClassVerbose) Log.e(TAG, "- error while checking purchase list.");
        }
        return false;
    }

    /**
     * Returns null when the SKU is not in the cache of the active path, so the caller must check
     * before launching. The ProductDetails or SkuDetails path is chosen by asking the client for
     * feature support at call time, so it must match the path that filled the caches.
     */
    public BillingFlowParams getBillingFlowParamsForSku(String sku) {
        if (debugClass) Log.i(TAG, "getBillingFlowParamsForSku: "+sku);

        if (areProductDetailsSupported()) {
            // Items support ProductDetails:
            for (ProductDetails productDetails : mAllPdtDetails) {
                if (sku.equals(productDetails.getProductId())) {
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails).build());
                        // Get the BillingFlow Params
                        return BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                    } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                        // The choice depends on mOldSubProductDetails from the last processed
                        // purchase list. With none, a plain subscription purchase is built with
                        // the first offer's token.
                        if (mOldSubProductDetails == null) {
                            // New Subscription Purchase
                            if (debugClassVerbose) Log.d(TAG, "- getBFparams: new object for sub");
                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(getSubsOfferToken(productDetails)).build());
                            return BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();
                        } else {
                            // Subscription Updating
                            if (debugClassVerbose) Log.d(TAG, "- getBFparams: need mOldSub");
                            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(getSubsOfferToken(productDetails)).build());
                            // The update path adds SubscriptionUpdateParams with DEFERRED
                            // proration, under which the replacement takes effect at the next
                            // renewal. The old token is taken through getSubsOfferToken from the
                            // cached details of the previously purchased product.
                            return BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setSubscriptionUpdateParams(
                                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                                    .setOldSkuPurchaseToken(getSubsOfferToken(mOldSubProductDetails))
                                                    .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
                                                    .build())
                                    .build();
                        }
                    }
                }
            }
        } else {
            // Items support SkuDetails only
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();

            // Returns the first cached SkuDetails whose SKU matches.
            for (SkuDetails sku_detail : mAllSkuDetails) {
                if (sku.equals(sku_detail.getSku())) {
                    return builder
                            .setSkuDetails(sku_detail)
                            .build();
                }
            }
        }

        if(debugClassVerbose) Log.e(TAG, "wtf, none of this!!");
        return null;
    }

    /**
     * Returns the response code of the launch, and OK only means the purchase screen was launched;
     * the purchase result arrives later through onPurchasesUpdated. A client that is not ready
     * triggers initStore and returns SERVICE_DISCONNECTED without launching, and any exception,
     * including a null client, also returns SERVICE_DISCONNECTED.
     */
    public int launchBillingFlow(ComAppActivity activity, BillingFlowParams flowParams) {
        if (debugClass) Log.i(TAG, "launchBillingFlow");

        try {
            // Check if billingClient is valid
            if (!(mBillingClient.isReady())) {
                Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
                this.initStore();
                return SERVICE_DISCONNECTED;
            }
            // Launch the billing flow
            BillingResult billingResult = mBillingClient.launchBillingFlow(activity, flowParams);
            // Query the response code
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            if (responseCode == OK) {
                // yay the purchase flow is being launched.
                if (debugClassVerbose) Log.d(TAG, "- launch flow success: " + responseCode +
                        " | " + getReadableError(responseCode) + " | "+ debugMessage);
            } else {
                if (debugClassVerbose) Log.e(TAG, "- launch flow: " + responseCode +
                        " | " + getReadableError(responseCode)+ " | "+ debugMessage);
            }
            return responseCode;
        }catch(Exception e) {
            if (debugClassVerbose) Log.e(TAG, "- launch flow failed!");
        }
        return SERVICE_DISCONNECTED;
    }

    /**
     * Only logs the acknowledgement result; nothing is retried or reported to C++.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (debugClass) Log.i(TAG, "onAcknowledgePurchaseResponse");
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String ackRes = responseCode + " | "+ debugMessage;
        if (debugClassVerbose) Log.d(TAG, "- acknowledge response: " + ackRes);
    }

                /*
                Employ this for verifying purchases
                 */
    private boolean verifyValidSignature(String signedData, String signature) {
        if (debugClass) Log.i(TAG, "verifyValidSignature");

        String resSuc = "Google says yay!";
        String resFail = "Google says nay!";
        // The result depends only on Security.verifyPurchase, called with the store key, the
        // signed purchase JSON and its signature.
        boolean fres = Security.verifyPurchase(mStoreInfo.getStoreKey(), signedData, signature);
        if (debugClassVerbose) Log.d(TAG, "- "+ (fres ? resSuc : resFail));

        return fres;
    }

    /**
     * Asks the client on every call, and calls it directly, so a client must exist.
     * processPurchases calls it again when deciding whether the purchase round has ended.
     */
    public boolean areSubscriptionsSupported() {
        if (debugClass) Log.i(TAG, "areSubscriptionsSupported");

        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != OK) {
            if (debugClassVerbose) Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode
                    + " | " + getReadableError(responseCode));
        }
        else {
            if (debugClass) Log.d(TAG, "- response code area subs: " + getReadableError(responseCode));
        }
        return responseCode == OK;
    }

    /**
     * OK selects the ProductDetails path everywhere; any other code makes the class fall back to
     * the SkuDetails path.
     */
    public boolean areProductDetailsSupported() {
        if (debugClass) Log.i(TAG, "areProductDetailsSupported");

        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != OK) {
            if (debugClassVerbose) Log.d(TAG, "areProductDetailsSupported() got an error response: " + responseCode
                    + " | " + getReadableError(responseCode) +", meaning we are in libv3");
        }
        else {
            if (debugClass) Log.d(TAG, "- we are most likely in v4, because resp code is: " + getReadableError(responseCode));
        }
        return responseCode == OK;
    }

// responses
//======================================================================

    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        if (debugClass) Log.i(TAG, "logAcknowledgementStatus");

        if (purchasesList == null) return;
        if (debugClassVerbose) Log.d(TAG, "logAcknowledgementStatus: ");
        // Counts acknowledged and unacknowledged purchases in the list, only to log the two
        // totals; a null list returns before counting.
        int ack_yes = 0;
        int ack_no = 0;
        for(Purchase purchase: purchasesList) {
            if (purchase.isAcknowledged()){
                ack_yes++;
            }
            else {
                ack_no++;
            }
        }
        if (debugClassVerbose) Log.d(TAG, "- acknowledge, Yes:" + ack_yes + ", No:" + ack_no);
    }

    /**
     * Every line is guarded by the verbose flag, so nothing prints unless it is turned on; it
     * reuses the same price, micros and currency helpers that build the C++ string.
     */
    private void debugProductDetails(ProductDetails pdtDetails) {
        if (debugClassVerbose) Log.d(TAG, "======START=======");
        if (debugClassVerbose) Log.d(TAG, "productId: " + pdtDetails.getProductId());
        if (debugClassVerbose) Log.d(TAG, "title: " + pdtDetails.getTitle());
        if (debugClassVerbose) Log.d(TAG, "description: " + pdtDetails.getDescription());
        if (debugClassVerbose) Log.d(TAG, "product_type: " + pdtDetails.getProductType());
        if (debugClassVerbose) Log.d(TAG, "product_price: " + getProductDetailsPrice(pdtDetails));
        if (debugClassVerbose) Log.d(TAG, "amount_micros: " + getProductDetailsAmountMicro(pdtDetails));
        if (debugClassVerbose) Log.d(TAG, "currency_code: " + getProductDetailsCurrency(pdtDetails));
        if (debugClassVerbose) Log.d(TAG, "=======END=======");
    }

    /**
     * Called for each purchase that passes the checks in processPurchases; every line is guarded
     * by the verbose flag.
     */
    private void debugPurchase(Purchase purchase) {
        if (debugClassVerbose) Log.d(TAG, "======START=======");
        if (debugClassVerbose) Log.d(TAG, "(purchase_orderId): " + purchase.getOrderId());
        if (debugClassVerbose) Log.d(TAG, "(purchase_skus): " + purchase.getSkus());
        if (debugClassVerbose) Log.d(TAG, "isAcknowledged: " + purchase.isAcknowledged());
        if (debugClassVerbose) Log.d(TAG, "isAutoRenewing: " + purchase.isAutoRenewing());
        if (debugClassVerbose) Log.d(TAG, "(originalJSON): " + purchase.getOriginalJson());
        if (debugClassVerbose) Log.d(TAG, "(PDT DATE): " + purchase.getPurchaseTime());
        if (debugClassVerbose) Log.d(TAG, "(RESTORED): " + purchase.isAutoRenewing());
        if (debugClassVerbose) Log.d(TAG, "(state): " + purchase.getPurchaseState());
        if (debugClassVerbose) Log.d(TAG, "=======END=======");
    }

    /**
     * Maps a billing response code to its constant name for log messages; codes not listed return
     * "UNDEFINED ERROR!".
     */
    private String getReadableError(int responseCode) {

        switch(responseCode) {
            case FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case OK:
                return "OK";
            case USER_CANCELED:
                return "USER_CANCELED";
            case SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case ERROR:
                return "ERROR";
            case ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
        }
        return "UNDEFINED ERROR!";
    }

}
