/*
 * Part of the billing stand-in for Google Play Billing (a billing service that is not rebuilt
 * here; see BillingClient): the SKUs of a details query.
 */
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    final String mType;
    final List<String> mSkusList;

    private SkuDetailsParams(String type, List<String> skusList) {
        mType = type;
        mSkusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mType;
        private List<String> mSkusList;

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mType, mSkusList);
        }
    }
}
