package com.fenriro.sdk.core.threads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * A thread with a Looper and a Handler of its own. preRunInit runs on the thread before its loop,
 * postRunClear after the loop ends (shutdown quits it). startAndGetHandler starts the thread and
 * waits until the handler exists.
 */
public abstract class BaseWorkThread<H extends Handler> extends Thread {
    private final Object mStartLock = new Object();
    protected volatile boolean mReady = false;
    /** What made preRunInit fail; the thread then ends without a loop. */
    private volatile RuntimeException mStartFailure;
    protected H mHandler;

    public BaseWorkThread(@NonNull String threadName) {
        super(threadName);
    }

    /** Makes the handler; runs on this thread, after its Looper is prepared. */
    @NonNull
    protected abstract H constructHandler();

    /** Runs on this thread before the loop starts. */
    protected void preRunInit() {
    }

    /** Runs on this thread after the loop ends. */
    protected void postRunClear() {
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = constructHandler();
        try {
            preRunInit();
        } catch (RuntimeException e) {
            synchronized (mStartLock) {
                mStartFailure = e;
                mStartLock.notifyAll();
            }
            throw e;
        }
        synchronized (mStartLock) {
            mReady = true;
            mStartLock.notifyAll();
        }
        Looper.loop();
        postRunClear();
        synchronized (mStartLock) {
            mReady = false;
        }
    }

    /**
     * Blocks until the thread has built its handler and run preRunInit; throws
     * IllegalStateException when preRunInit failed.
     */
    public void waitUntilReady() {
        synchronized (mStartLock) {
            while (!mReady) {
                if (mStartFailure != null) {
                    throw new IllegalStateException(getName() + " failed to start", mStartFailure);
                }
                try {
                    mStartLock.wait();
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @NonNull
    public H startAndGetHandler() {
        start();
        waitUntilReady();
        return mHandler;
    }

    public H getHandler() {
        return mHandler;
    }

    /** Drops what is still queued for the handler, and the handler. */
    protected void releaseHandler() {
        final H handler = mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /** Ends the loop; postRunClear then runs on this thread. */
    public void shutdown() {
        final H handler = mHandler;
        if (handler != null) {
            handler.getLooper().quit();
        }
    }
}
