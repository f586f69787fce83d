/*
 * Implements VibrationManager with the platform Vibrator: it plays one vibration of the given
 * length in milliseconds and does nothing on devices without a vibrator.
 */
package com.fenriro.sdk.core.domain

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class AndroidVibrationManager(context: Context): VibrationManager {

    private val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    override fun vibrate(duration: Long) {
        if (vibrator.hasVibrator().not()) {
            return
        }

        // From API 29 the call takes a one-shot effect at default amplitude; below that, the
        // duration-only overload is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val effect = VibrationEffect.createOneShot(duration,VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(effect)
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(duration)
        }
    }
}
