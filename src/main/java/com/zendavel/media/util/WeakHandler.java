package com.zendavel.media.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler on the creating thread's looper that holds its owner weakly, so pending messages do not
 * keep the owner alive; getOwner returns null once the owner is gone.
 */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
