/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): told when the player confirmed leaving the game.
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
