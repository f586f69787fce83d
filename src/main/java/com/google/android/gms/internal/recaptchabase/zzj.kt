/*
 * Callback for execute calls: zzb completes the wrapped task from the status and ExecuteResult
 * through Utils.setTaskResult, while init results that arrive at zzc are dropped.
 */
package com.google.android.gms.internal.recaptchabase

import com.google.android.gms.common.api.Status
import com.google.android.gms.recaptchabase.ExecuteResult
import com.google.android.gms.recaptchabase.InitResult
import com.google.android.gms.tasks.TaskCompletionSource
import util.Utils

class zzj(private val zza: TaskCompletionSource<ExecuteResult?>?) : zzd() {
    override fun zzc(status: Status, result: InitResult?) {}
    override fun zzb(status: Status, result: ExecuteResult?) {
        Utils.setTaskResult(status, result, zza)
    }
}
