package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.util.Log
import com.fenriro.sdk.core.data.Draft

/**
 * Default implementation of [ExternalDraftInterceptor] that logs the saved draft and returns success.
 */
class DefaultExternalDraftInterceptor : ExternalDraftInterceptor {

    /**
     * Always returns success; the draft is only logged, never changed or stored.
     */
    override suspend fun onDraftSaved(activity: Activity, draft: Draft): Result<Unit> {
        Log.d("DefaultExternalDraftInterceptor", "onDraftSaved $draft")
        return Result.success(Unit)
    }
}
