package ly.img.android.pesdk.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

/** Bitmap decoding helpers. */
object BitmapFactoryUtils {
    /** A 1x1 transparent bitmap for "no image". */
    @JvmField
    val NOTHING_BITMAP: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /** The drawable resource as a bitmap; non-bitmap drawables are drawn at their intrinsic size. */
    @JvmStatic
    fun decodeResource(resources: Resources, @DrawableRes resId: Int): Bitmap {
        BitmapFactory.decodeResource(resources, resId)?.let { return it }
        val drawable = ResourcesCompat.getDrawable(resources, resId, null) ?: return NOTHING_BITMAP
        val bitmap = Bitmap.createBitmap(maxOf(drawable.intrinsicWidth, 1), maxOf(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
