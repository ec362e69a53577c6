/*
 * Callbacks for when an abo is acquired and when purchases update.
 */
package com.zenvero.PianoScore;

public interface AboListener {
    void onAboAcquired();
    void onPurchasesUpdated();
}
