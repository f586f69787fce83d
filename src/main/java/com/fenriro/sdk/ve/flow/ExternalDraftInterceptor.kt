package com.fenriro.sdk.ve.flow

import android.app.Activity
import com.fenriro.sdk.core.data.Draft

/**
 * This allows you to intercept the moment a draft is saved in [activity].
 */
interface ExternalDraftInterceptor {
    /**
     * @param draft the saved draft.
     *
     * @return [Result] with the transmitted data.
     *
     * Caution, [Result] must contain a value of type [Unit]
     */
    suspend fun onDraftSaved(activity: Activity, draft: Draft): Result<Unit>
}
