// Stand-in for Google Play Billing's PurchasesUpdatedListener (billing service not rebuilt): hears the end of each purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
