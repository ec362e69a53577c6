// Stand-in for Google Play Billing's BillingClientStateListener (billing service not rebuilt):
// hears the connection's setup and loss.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
