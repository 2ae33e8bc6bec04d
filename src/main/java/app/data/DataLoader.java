package app.data;

import android.content.Context;

import app.net.ResponseCallback;

/**
 * Loads locally kept data and hands it to the callback as if it were a network result.
 */
public interface DataLoader {

    void load(Context context, ResponseCallback callback);
}
