/*
 * Part of the billing stand-in for Google Play Billing (a billing service that is not rebuilt
 * here; see BillingClient): a product's details, read from its JSON
 * (productId, type, title, description; oneTimePurchaseOfferDetails {formattedPrice,
 * priceAmountMicros, priceCurrencyCode}; subscriptionOfferDetails [{offerToken, pricingPhases
 * [{formattedPrice, priceAmountMicros, priceCurrencyCode, billingCycleCount}]}]).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final JSONObject mJson;

    public ProductDetails(String jsonProductDetails) throws JSONException {
        mJson = new JSONObject(jsonProductDetails);
    }

    public String getProductId() {
        return mJson.optString("productId");
    }

    public String getProductType() {
        return mJson.optString("type");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = mJson.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = mJson.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            return null;
        }
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        }
        return list;
    }

    /** The price members that a one-time offer and a pricing phase share. */
    public static class Price {
        final JSONObject mJson;

        Price(JSONObject json) {
            mJson = json;
        }

        public String getFormattedPrice() {
            return mJson.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return mJson.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return mJson.optString("priceCurrencyCode");
        }
    }

    /**
     * The library's OneTimePurchaseOfferDetails and PricingPhase are separate classes with no
     * shared base, so the Price base used here does not exist there, and code that names Price
     * builds against this stub only.
     */
    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject json) {
            super(json);
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject mJson;

        SubscriptionOfferDetails(JSONObject json) {
            mJson = json;
        }

        public String getOfferToken() {
            return mJson.optString("offerToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(mJson.optJSONArray("pricingPhases"));
        }
    }

    public static final class PricingPhases {
        private final JSONArray mPhases;

        PricingPhases(JSONArray phases) {
            mPhases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            List<PricingPhase> list = new ArrayList<>();
            for (int i = 0; mPhases != null && i < mPhases.length(); i++) {
                list.add(new PricingPhase(mPhases.optJSONObject(i)));
            }
            return list;
        }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(JSONObject json) {
            super(json);
        }

        public int getBillingCycleCount() {
            return mJson.optInt("billingCycleCount");
        }
    }
}
