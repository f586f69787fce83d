/*
 * Remote call that, when run against a client, takes the client's service as zzf and passes it the
 * stored InitRequest, with a zzk that completes the given task.
 */
package com.google.android.gms.internal.recaptchabase

import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.recaptchabase.InitRequest
import com.google.android.gms.recaptchabase.InitResult
import com.google.android.gms.tasks.TaskCompletionSource

class zzh(@JvmField val zza: InitRequest) : RemoteCall<zzm, InitResult?> {
    override fun accept(client: zzm, taskCompletion: TaskCompletionSource<InitResult?>) {
        (client.getService() as zzf).zzd(zzk(taskCompletion), zza)
    }
}
