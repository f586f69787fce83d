/*
 * Tracks through mIsClosed whether close ran. Subclasses must call super.close(), and finalize
 * throws a Throwable naming mTag when an unclosed instance is collected.
 */
package com.fenriro.sdk.player;

import androidx.annotation.CallSuper;

import java.io.Closeable;

/** For debugging: checking release resources. */
public abstract class VerifyCloseable implements Closeable {
	public boolean mIsClosed;
	public final String mTag;

	public VerifyCloseable(String tag) {
		mTag = tag;
		mIsClosed = false;
	}

	@Override
	@CallSuper
	public void close() {
		mIsClosed = true;
	}

	@Override
	public void finalize() throws Throwable {
		if (!mIsClosed) {
			throw new Throwable(mTag + " The " + mTag + ".close() method must be called before destroying");
		}
	}
}
