// Stand-in for Google Play services' PendingResult: the result is delivered once, on the main looper,
// to the callback set last before delivery (a null callback is accepted and receives nothing).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;
    private ResultCallback<? super R> callback;
    private boolean posted;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // A later call replaces the callback; the real one throws instead.
        this.callback = callback;
        if (!posted) {
            posted = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (PendingResult.this.callback != null) {
                        PendingResult.this.callback.onResult(result);
                    }
                }
            });
        }
    }

    // The stand-in answers at once, so the time limit is never reached.
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
