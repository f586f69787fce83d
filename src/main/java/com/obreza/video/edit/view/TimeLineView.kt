package com.obreza.video.edit.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.AttributeSet
import android.util.LongSparseArray
import android.view.View
import app.trimmer.DimensionResources
import app.trimmer2.ThumbnailLoader
import threading.AppExecutors

/**
 * The row of frames under the range bar. Once it knows its width it has ThumbnailLoader take the
 * frames from the video in the background; they arrive in [frames] on the main thread.
 */
class TimeLineView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    lateinit var srcUri: Uri
    val viewHeight: Int = context.resources.getDimensionPixelSize(DimensionResources.frames_video_height)
    var frames: LongSparseArray<Bitmap>? = null

    fun setVideo(uri: Uri) {
        srcUri = uri
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) {
            AppExecutors.background.execute(ThumbnailLoader(this, w))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmaps = frames ?: return
        // The frames stand side by side in key order; keys may have gaps.
        var x = 0f
        for (i in 0 until bitmaps.size()) {
            val bitmap = bitmaps.valueAt(i)
            canvas.drawBitmap(bitmap, x, 0f, null)
            x += bitmap.width
        }
    }
}
