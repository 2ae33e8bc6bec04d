// Stand-in for the maker's core library entry point (com.transsion.core.CoreUtil): keeps the
// application context the other core helpers use.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * The application context given to init, or null before init.
     */
    public static Context getContext() {
        return sContext;
    }
}
