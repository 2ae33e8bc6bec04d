// Stand-in for the maker's Palm ID SDK entry point (com.transsion.palmsdk.PalmID): the running
// application's context and the listener type the account provider methods take.
package com.transsion.palmsdk;

import android.content.Context;

public class PalmID {

    private static Context sContext;

    /**
     * Lets the host hand in its context; without it the running application is looked up.
     */
    public static void setContext(Context context) {
        sContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * The context set by the host, else the running application (null when there is none).
     */
    public static Context getContext() {
        if (sContext != null) {
            return sContext;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Listener the account provider's asynchronous calls take; the SDK only passes it along.
     */
    public interface IPalmApiListener<T> {
    }
}
