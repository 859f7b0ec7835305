/*
 * Two-callback contract for reacting after a purchase and when the item is already owned.
 */
package com.taldalio.msmanager.billing;

public interface BillerManagerListener {

    void afterPurchase();

    void hasPurchased();
}
