/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): told how a payment ended.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String trace);
}
