package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A linear layout manager that runs no predictive item animations, so lists swapped wholesale do
 * not animate stale rows.
 */
class NoPredictiveAnimationsLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
