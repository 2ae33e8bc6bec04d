/*
 * Holds the context that SessionManager casts its store to whenever it reaches StoreManagerLite.
 */
package a.a.a.a.b.session;

import android.content.Context;

public class AppContextStore implements SessionStore {
    public final Context appContext;


    public AppContextStore(Context appContext) {
        this.appContext = appContext;
    }
}
