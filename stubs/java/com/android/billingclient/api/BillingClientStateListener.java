/*
 * Part of the billing stand-in for Google Play Billing (a billing service that is not rebuilt
 * here; see BillingClient): listener of the connection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
