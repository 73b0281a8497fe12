/*
 * Part of the billing stand-in for Google Play Billing (a billing service that is not rebuilt
 * here; see BillingClient): what a purchase flow is launched for.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> mProductDetailsParamsList;
    final SubscriptionUpdateParams mSubscriptionUpdateParams;
    final SkuDetails mSkuDetails;

    private BillingFlowParams(Builder builder) {
        mProductDetailsParamsList = builder.mProductDetailsParamsList;
        mSubscriptionUpdateParams = builder.mSubscriptionUpdateParams;
        mSkuDetails = builder.mSkuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> mProductDetailsParamsList;
        private SubscriptionUpdateParams mSubscriptionUpdateParams;
        private SkuDetails mSkuDetails;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            mProductDetailsParamsList = list;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            mSubscriptionUpdateParams = params;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        /**
         * Builds with no checks, so a flow with neither product details nor SKU details set goes
         * through; Play Billing's build throws IllegalArgumentException for that.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails mProductDetails;
        final String mOfferToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            mProductDetails = productDetails;
            mOfferToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mProductDetails;
            private String mOfferToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                mOfferToken = offerToken;
                return this;
            }

            /**
             * No check that product details were set, where Play Billing's build rejects a missing
             * ProductDetails.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams(mProductDetails, mOfferToken);
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        final String mOldPurchaseToken;
        final int mProrationMode;

        private SubscriptionUpdateParams(String oldPurchaseToken, int prorationMode) {
            mOldPurchaseToken = oldPurchaseToken;
            mProrationMode = prorationMode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mOldPurchaseToken;
            private int mProrationMode;

            public Builder setOldSkuPurchaseToken(String purchaseToken) {
                mOldPurchaseToken = purchaseToken;
                return this;
            }

            public Builder setReplaceSkusProrationMode(int prorationMode) {
                mProrationMode = prorationMode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(mOldPurchaseToken, mProrationMode);
            }
        }
    }

    /**
     * Only DEFERRED is declared, where Play Billing's ProrationMode has more values.
     */
    public @interface ProrationMode {
        int DEFERRED = 4;
    }
}
