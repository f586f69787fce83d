/*
 * An Android Handler that holds its work thread only weakly, so the handler alone does not keep
 * that thread reachable.
 */
package com.fenriro.sdk.internal;

import android.os.Handler;

import com.fenriro.sdk.core.threads.BaseWorkThread;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class WeakHandler<WT extends BaseWorkThread<?>> extends Handler {

    private final WeakReference<WT> mWeakThread;

    public WeakHandler(WT workThread) {
        mWeakThread = new WeakReference<>(workThread);
    }

    @Nullable
    public WT getThread() {
        // Returns null once the thread has been garbage collected.
        return mWeakThread.get();
    }
}
