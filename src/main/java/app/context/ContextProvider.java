/*
 * Declares one method that hands an Android Context to whoever needs one.
 */
package app.context;

import android.content.Context;

public interface ContextProvider {
    Context getContext();

}
