/*
 * Holds one shared Handler on the main Looper so that response callbacks can post work to the UI
 * thread.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public Handler handler = new Handler(Looper.getMainLooper());

    public static class Holder{
        public static MainThread instance = new MainThread();
    }
    public MainThread(){

    }
}
