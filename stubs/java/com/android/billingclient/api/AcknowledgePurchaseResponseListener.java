/*
 * Part of the billing stand-in for Google Play Billing (a billing service that is not rebuilt
 * here; see BillingClient): listener of acknowledgements.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
