// Stands in for Google Play services' Task (com.google.android.gms.tasks): a finished task whose
// listeners are called on the main looper, like the real one's.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(null, listener);
    }

    /** A listener tied to an activity is dropped once that activity is finishing or destroyed. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || !(activity.isFinishing() || activity.isDestroyed())) listener.onComplete(this);
        });
        return this;
    }
}
