// Stand-in for the maker's custom analytics event (com.transsion.athenacust.AthenaCust): the event
// is written to the log (tag "Athena") when submitted.
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

/**
 * submit logs the event, tid and both bundles as {key=value, ...}, or "null" for a bundle that
 * trackCommon has not set.
 */
public class AthenaCust {

    private final String event;
    private final int tid;
    private Bundle params;
    private Bundle extras;

    public AthenaCust(String event, int tid) {
        this.event = event;
        this.tid = tid;
    }

    public AthenaCust trackCommon(Bundle params, Bundle extras) {
        this.params = params;
        this.extras = extras;
        return this;
    }

    public void submit() {
        Log.d("Athena", event + " tid=" + tid + " params=" + describe(params) + " extras=" + describe(extras));
    }

    @SuppressWarnings("deprecation")
    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(bundle.get(key));
        }
        return text.append('}').toString();
    }
}
