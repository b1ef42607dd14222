/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): the channel's
 * extension functions. Share (108) hands on to Android's share chooser; the real-name check (105)
 * exists only when a test adds it, with the reply it gives.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

import com.quicksdk.entity.ShareInfo;

import org.json.JSONObject;

public class Extend {
    public static final int CHANNEL_TYPE = 1;
    public static final int FUNC_REAL_NAME = 105;
    public static final int FUNC_SHARE = 108;
    private static final Extend INSTANCE = new Extend();

    private boolean realNameSupported;
    private JSONObject realNameReply;

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }

    /** For tests only: adds (or removes) function 105; a null reply makes it fail. */
    public void setRealNameCheck(boolean supported, JSONObject reply) {
        realNameSupported = supported;
        realNameReply = reply;
    }

    public boolean isFunctionSupported(int funcType) {
        return funcType == FUNC_SHARE || (funcType == FUNC_REAL_NAME && realNameSupported);
    }

    public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack) {
        if (funcType == FUNC_REAL_NAME && realNameSupported && realNameReply != null) {
            callBack.onSuccess(realNameReply);
        } else {
            callBack.onFailed("function " + funcType + " failed");
        }
    }

    public void callFunctionWithParams(Activity activity, int funcType, Object... params) {
        if (funcType == FUNC_SHARE && params.length > 0 && params[0] instanceof ShareInfo) {
            ShareInfo shareInfo = (ShareInfo) params[0];
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, shareInfo.getContent() + " " + shareInfo.getUrl());
            activity.startActivity(Intent.createChooser(send, shareInfo.getTitle()));
        }
    }
}
