/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): billing is not
 * rebuilt, so every payment answers unpaid unless a test's own call says otherwise.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment INSTANCE = new Payment();

    private boolean answersPaid;
    private int sdkOrders;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** For tests only: no start, setting or run of the app calls it. */
    public void setAnswersPaid(boolean answersPaid) {
        this.answersPaid = answersPaid;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        // Answers at once with no payment screen; QuickSDK's pay opens the channel's billing and
        // reports to the pay notifier later.
        if (answersPaid) {
            QuickSDK.getInstance().getPayNotifier().onSuccess("sdk-" + (++sdkOrders),
                    orderInfo.getCpOrderID(), orderInfo.getExternalParams());
        } else {
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(),
                    "unpaid: no billing service", "");
        }
    }
}
