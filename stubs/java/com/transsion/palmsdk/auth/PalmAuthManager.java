// Stand-in for the maker's Palm ID SDK auth manager (com.transsion.palmsdk.auth.PalmAuthManager):
// keeps the pending auth requests of the application by id; the host hands them in.
package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.HashMap;
import java.util.Map;

public class PalmAuthManager {

    private static PalmAuthManager sInstance;

    private final Context appContext;
    private final Map<String, PalmAuthRequest> requests = new HashMap<>();

    private PalmAuthManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * One manager per application.
     */
    public static synchronized PalmAuthManager getInstance(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (sInstance == null || sInstance.appContext != app) {
            sInstance = new PalmAuthManager(app);
        }
        return sInstance;
    }

    /**
     * Registers a pending request under its id.
     */
    public synchronized void addAuthRequest(PalmAuthRequest request) {
        requests.put(request.getAuthRequestId(), request);
    }

    /**
     * The request registered under id while it has neither a result nor a cancel; null for a null
     * or unknown id.
     */
    public synchronized PalmAuthRequest getAuthRequest(String id) {
        if (id == null) {
            return null;
        }
        PalmAuthRequest request = requests.get(id);
        if (request == null || request.getResult() != null || request.isCancelled()) {
            return null;
        }
        return request;
    }
}
