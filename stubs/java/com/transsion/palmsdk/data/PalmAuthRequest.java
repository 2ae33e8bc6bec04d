// Stand-in for the maker's Palm ID SDK auth request (com.transsion.palmsdk.data.PalmAuthRequest):
// one app's pending sign-in request, which keeps the result bundle or the cancel it is given.
package com.transsion.palmsdk.data;

import android.os.Bundle;

public class PalmAuthRequest {

    private final String authRequestId;
    private final AuthParam authParam;
    private volatile Bundle result;
    private volatile boolean cancelled;

    public PalmAuthRequest(String authRequestId, String appid) {
        this.authRequestId = authRequestId;
        this.authParam = new AuthParam(appid);
    }

    public String getAuthRequestId() {
        return authRequestId;
    }

    public AuthParam getAuthParam() {
        return authParam;
    }

    public void setResult(Bundle result) {
        this.result = result;
    }

    public void onCancel() {
        this.cancelled = true;
    }

    /**
     * The bundle given to setResult, or null.
     */
    public Bundle getResult() {
        return result;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The asking app's parameters.
     */
    public static class AuthParam {

        private final String appid;

        AuthParam(String appid) {
            this.appid = appid;
        }

        public String getAppid() {
            return appid;
        }
    }
}
