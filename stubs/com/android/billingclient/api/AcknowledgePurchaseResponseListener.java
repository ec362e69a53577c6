// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (billing service not rebuilt): hears an acknowledgement's result.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
