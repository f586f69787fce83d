/*
 * Maps an integer kind to one flag value read from the com.google.android.gms.internal.measurement
 * classes. The companion holds one shared instance for each kind from 8 to 29, and getFlagValue
 * picks the call to make by switching on kind. From kind 11 on, and in the fallback, each branch
 * evaluates Lists.all before its call. Five branches convert their result with toInt(). The
 * permission, enable and shutdown members from the implemented interfaces do no work, and
 * isEnabled is always true.
 */
package flags

import feature.Flaggable
import handler.PermissionHandler
import listener.PermissionListener
import requester.PermissionRequester
import app.task.dispatch.Lists
import app.task.dispatch.PermissionCallback

import android.os.Looper

import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.internal.measurement.zzpe
import com.google.android.gms.internal.measurement.zzpk
import com.google.android.gms.internal.measurement.zzpw
import com.google.android.gms.internal.measurement.zzql
import com.google.android.gms.internal.measurement.zzrd

/**
 * The constructor is public, so kinds other than the companion's 8 to 29 can be built; those fall
 * to the else branch.
 */
class MeasurementFlags(@JvmField val kind: Int) : PermissionRequester,
    Flaggable, PermissionHandler, PermissionListener, PermissionCallback {
    companion object {

        /**
         * Each constant fixes its kind, so callers choose a flag by instance, not by number.
         */
        @JvmField val FLAG_BOOLEAN_ZZPE = MeasurementFlags(8)
        @JvmField val FLAG_BOOLEAN_ZZPK = MeasurementFlags(9)
        @JvmField val FLAG_BOOLEAN_ZZPW = MeasurementFlags(10)
        @JvmField val FLAG_ZZQL = MeasurementFlags(11)

        @JvmField val FLAG_ZZRD = MeasurementFlags(12)
        @JvmField val FLAG_ZZOY_E = MeasurementFlags(13)
        @JvmField val FLAG_INT_AL = MeasurementFlags(14)
        @JvmField val FLAG_INT_AK = MeasurementFlags(15)

        @JvmField val FLAG_INT_R = MeasurementFlags(16)
        @JvmField val FLAG_N = MeasurementFlags(17)
        @JvmField val FLAG_BIG_N = MeasurementFlags(18)
        @JvmField val FLAG_A = MeasurementFlags(19)

        @JvmField val FLAG_J = MeasurementFlags(20)
        @JvmField val FLAG_INT_K = MeasurementFlags(21)
        @JvmField val FLAG_INT_O = MeasurementFlags(22)
        @JvmField val FLAG_R = MeasurementFlags(23)

        @JvmField val FLAG_I = MeasurementFlags(24)
        @JvmField val FLAG_AF = MeasurementFlags(25)
        @JvmField val FLAG_AH = MeasurementFlags(26)
        @JvmField val FLAG_IV = MeasurementFlags(27)

        @JvmField val FLAG_Y = MeasurementFlags(28)
        /**
         * Kind 29 matches no branch in getFlagValue, so this instance reaches the else branch and
         * zzoy.zzF().
         */
        @JvmField val FLAG_DEFAULT = MeasurementFlags(29)

        /**
         * 检查当前执行线程是否是UI线程。
         *
         * @return 如果是UI线程则返回true，否则返回false。
         */
        @JvmStatic
        val isMainThread: Boolean
            get() = Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * The return type is Any? because branches return different types: some convert to Int, the
     * rest pass through the call's own result.
     */
    override fun getFlagValue(): Any? {
        return when (kind) {
            8 -> {
                zzpe.zza()
            }

            9 -> {
                zzpk.zzb()
            }

            10 -> {
                zzpw.zza()
            }

            11 -> {
                Lists.all
                zzql.zzd()
            }

            12 -> {
                Lists.all
                zzrd.zzb()
            }

            13 -> {
                Lists.all
                zzoy.zze()
            }

            // Kinds 14, 15, 16, 21 and 22 convert with toInt(), so callers get an Int for these
            // kinds.
            14 -> {
                Lists.all
                zzoy.zzal().toInt()
            }

            15 -> {
                Lists.all
                zzoy.zzak().toInt()
            }

            16 -> {
                Lists.all
                zzoy.zzr().toInt()
            }

            17 -> {
                Lists.all
                zzoy.zzn()
            }

            18 -> {
                Lists.all
                zzoy.zzN()
            }

            19 -> {
                Lists.all
                zzoy.zzA()
            }

            20 -> {
                Lists.all
                zzoy.zzJ()
            }

            21 -> {
                Lists.all
                zzoy.zzK().toInt()
            }

            22 -> {
                Lists.all
                zzoy.zzO().toInt()
            }

            23 -> {
                Lists.all
                zzoy.zzR()
            }

            24 -> {
                Lists.all
                zzoy.zzI()
            }

            25 -> {
                Lists.all
                zzoy.zzaf()
            }

            26 -> {
                Lists.all
                zzoy.zzah()
            }

            27 -> {
                Lists.all
                zzoy.zzi()
            }

            28 -> {
                Lists.all
                zzoy.zzy()
            }

            else -> {
                // Reached by kind 29 and by any kind below 8 or above 29.
                Lists.all
                zzoy.zzF()
            }
        }
    }

    /**
     * The permission callbacks take no action for this class.
     */
    override fun onPermissionsNeeded(needPermissions: ArrayList<String?>) {
    }

    /**
     * Every flag reports itself enabled, whatever its kind.
     */
    override fun isEnabled(): Boolean {
        return true
    }

    override fun onPermissionsResult(
        deniedPermissions: ArrayList<String?>,
        grantedPermissions: ArrayList<String?>,
        needPermissions: ArrayList<String?>
    ) {
    }

    /**
     * Nothing is held that needs releasing, so shutdown does nothing.
     */
    override fun shutdown() {
    }
}
