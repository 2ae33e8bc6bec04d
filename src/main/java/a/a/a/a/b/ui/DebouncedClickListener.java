/*
 * Passes a click to onDebouncedClick only when more than intervalMillis (1000 by default) have
 * passed since the last passed click. Time is measured on the elapsedRealtime clock, which keeps
 * counting during sleep.
 */
package a.a.a.a.b.ui;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public Long lastClickTime = 0L;

    public Long intervalMillis = 1000L; // 设置防抖时间间隔

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        long difference = currentTime - lastClickTime;
        if (difference > intervalMillis) {
            onDebouncedClick(v);
            // The timestamp moves only on passed clicks, so a steady stream of taps still fires
            // about once per interval.
            lastClickTime = currentTime;
        }
        // Runs on every click, including the ones that were passed on.
        onFastClick(v);
    }

    public void onFastClick(View v) {
        Log.d("CustomClickListener", "onFastClick");
    }
}
