/*
 * Billing stand-in for Google Play Billing, a billing service that can't be had here and is not
 * rebuilt: only the members this project calls. It answers unpaid. startConnection reports OK on
 * the main looper; subscriptions and product details are supported; product and SKU details
 * exist only for products that a test's own call registered (registerProduct,
 * registerSkuDetails); queryPurchasesAsync answers only purchases that a test's own call
 * registered (registerPurchase); launchBillingFlow returns OK and then reports USER_CANCELED with
 * no purchase. Every answer comes on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "productDetails";
    }

    private static final List<ProductDetails> sProducts = new ArrayList<>();
    private static final List<SkuDetails> sSkuDetails = new ArrayList<>();
    private static final Map<String, List<Purchase>> sPurchases = new HashMap<>();
    private static final List<String> sAcknowledgedTokens = new ArrayList<>();

    /** For a test's own call: makes the product's details known to the store. */
    public static void registerProduct(ProductDetails productDetails) {
        sProducts.add(productDetails);
    }

    /** For a test's own call: makes the SKU's details known to the store. */
    public static void registerSkuDetails(SkuDetails skuDetails) {
        sSkuDetails.add(skuDetails);
    }

    /** For a test's own call: makes the store answer this purchase for its type. */
    public static void registerPurchase(String type, Purchase purchase) {
        if (!sPurchases.containsKey(type)) {
            sPurchases.put(type, new ArrayList<>());
        }
        sPurchases.get(type).add(purchase);
    }

    /** The tokens of the purchases acknowledged so far. */
    public static List<String> getAcknowledgedTokens() {
        return sAcknowledgedTokens;
    }

    /** Forgets what was registered and acknowledged. */
    public static void clearRegistered() {
        sProducts.clear();
        sSkuDetails.clear();
        sPurchases.clear();
        sAcknowledgedTokens.clear();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        mMainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mReady = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported = FeatureType.SUBSCRIPTIONS.equals(feature)
                || FeatureType.PRODUCT_DETAILS.equals(feature);
        return result(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProductList) {
            for (ProductDetails details : sProducts) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.mProductType)) {
                    found.add(details);
                }
            }
        }
        mMainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : sSkuDetails) {
            if (params.mSkusList.contains(details.getSku()) && details.getType().equals(params.mType)) {
                found.add(details);
            }
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        if (sPurchases.containsKey(skuType)) {
            found.addAll(sPurchases.get(skuType));
        }
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        sAcknowledgedTokens.add(params.getPurchaseToken());
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // unpaid: the user leaves the flow without buying
        mMainHandler.post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }
}
