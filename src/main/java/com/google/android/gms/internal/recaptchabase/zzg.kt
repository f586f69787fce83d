/*
 * Remote call that, when run against a client, takes the client's service as zzf and passes it the
 * stored ExecuteRequest, with a zzj that completes the given task.
 */
package com.google.android.gms.internal.recaptchabase

import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.recaptchabase.ExecuteRequest
import com.google.android.gms.recaptchabase.ExecuteResult
import com.google.android.gms.tasks.TaskCompletionSource

class zzg(@JvmField val zza: ExecuteRequest) : RemoteCall<zzm, ExecuteResult?> {
    override fun accept(client: zzm, taskCompletion: TaskCompletionSource<ExecuteResult?>) {
        (client.getService() as zzf).zzc(zzj(taskCompletion), zza)
    }
}
