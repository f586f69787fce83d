package ly.img.android.pesdk.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.ImageSize;

/**
 * A helper class that holds recycled Bitmaps.
 */
public class UnusedBitmapPool {
  private final static UnusedBitmapPool instance = new UnusedBitmapPool();
  private static final Lock lock = new ReentrantLock();

  /**
   * The budget is a tenth of the maximum heap, capped below Integer.MAX_VALUE; for example, a 512
   * MiB heap gives about 51 MiB.
   */
  private LruCache<ImageSize, LinkedHashSet<Bitmap>> bitmapSizePool = new LruCache<ImageSize, LinkedHashSet<Bitmap>>(Math.min((int) (Runtime.getRuntime().maxMemory() / 10), Integer.MAX_VALUE - 1)) {
    @Override
    public int sizeOf(ImageSize key, @NonNull LinkedHashSet<Bitmap> value) {
      // Each set weighs 4 bytes per pixel for every bitmap it holds, whatever the config; for
      // example, two 100x50 bitmaps weigh 100*50*4*2 = 40,000.
      return key.height * key.width * 4 * value.size();
    }
  };

  private void add(ImageSize key, Bitmap bitmap) {
    LinkedHashSet<Bitmap> bitmapSet = bitmapSizePool.get(key);
    if (bitmapSet == null) {
      bitmapSet = new LinkedHashSet<>();
    }
    bitmapSet.add(bitmap);
    bitmapSizePool.remove(key);
  }

  private UnusedBitmapPool() {
  }

  @AnyThread
  public static UnusedBitmapPool get() {
    return instance;
  }

  /**
   * Gets a bitmap from the pool or create a new one
   */
  @AnyThread
  @NonNull
  public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
    return createBitmap(new ImageSize(width, height, config));
  }

  /**
   * Gets a bitmap from the pool or returns <code>null</code>
   */
  @AnyThread
  @Nullable
  public Bitmap getBitmap(ImageSize key) {
    // The pool is currently not used, so no bitmap is ever returned.
    return null;
  }

  @AnyThread
  @NonNull
  public Bitmap createBitmap(@NonNull ImageSize key) {
    Bitmap bitmap = getBitmap(key);
    if (bitmap == null) {
      // Bitmap.createBitmap throws for a width or height of zero or less, so a 1x1 ALPHA_8 bitmap
      // is returned instead and the result is never null.
      if (key.width <= 0 || key.height <= 0) {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
      } else {
        bitmap = Bitmap.createBitmap(key.width, key.height, key.config);
      }
    } else {
      // A reused bitmap still holds its old pixels, so it is cleared to transparent before it is
      // handed out.
      bitmap.eraseColor(0);
    }
    return bitmap;
  }

  /**
   * Gets a bitmap from the pool or returns <code>null</code>
   */
  @AnyThread
  @Nullable
  public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
    return getBitmap(new ImageSize(width, height, config));
  }

  /**
   * Currently leaves the bitmap untouched and does not add it to the pool.
   */
  @AnyThread
  public UnusedBitmapPool recycle(Bitmap bitmap) {
    return this;
  }
}
