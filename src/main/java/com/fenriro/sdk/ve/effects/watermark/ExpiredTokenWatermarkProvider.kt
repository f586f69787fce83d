/*
 * Provides the watermark by decoding one fixed drawable resource through the context.
 * BitmapFactory returns null if decoding fails.
 */
package com.fenriro.sdk.ve.effects.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.fenriro.sdk.ve.R

class ExpiredTokenWatermarkProvider(private val context: Context) : WatermarkProvider {

    override fun getWatermarkBitmap(): Bitmap? =
        BitmapFactory.decodeResource(context.resources, R.drawable.df_fsfw)
}
