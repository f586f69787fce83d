/*
 * Frees objects by reflectively calling their _djinni_private_destroy method; RecycleGuard does
 * this on close for try-with-resources.
 */
package com.fenriro.sdk;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;

@Keep
public final class Recycler {
	private Recycler()
	{

	}

	public static <T> T recycle(@Nullable T obj) {
		if (obj != null)
		{
			try
			{
				Method m = obj.getClass().getMethod("_djinni_private_destroy");
				m.invoke(obj);
			}
			catch (Exception e)
			{
				// A missing method and an exception thrown inside it both end here.
				throw new IllegalArgumentException(obj.getClass().getName() + " isn't " +
					"releasable Fenriro SDK class", e);
			}
		}

		// Returning null lets callers write x = Recycler.recycle(x).
		return null;
	}

	public static class RecycleGuard<T> implements AutoCloseable {
		private T mObj;

		public RecycleGuard(T obj)
		{
			mObj = obj;
		}

		@Override
		public void close()
		{
			recycle(mObj);
		}
	}
}
