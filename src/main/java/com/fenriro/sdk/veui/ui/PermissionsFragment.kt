/*
 * Requests the permissions given to newInstance as soon as its view exists, then pops itself by
 * TAG from the activity's fragment manager. The result goes to a Callback found in onAttach:
 * onPermissionsGranted if every permission was granted, otherwise only the denied names. The
 * callback is cleared in onDetach.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ext.popFragmentByTag

/**
 * Fragment that requests runtime permissions and reports the result through [Callback].
 */
internal class PermissionsFragment : Fragment(R.layout.fragment_permissions) {

    interface Callback {
        fun onPermissionsGranted()
        fun onPermissionDenied(permission: Array<String>)
    }

    companion object {
        const val TAG = "PermissionsFragment"
        private const val EXTRA_PERMISSIONS_TO_REQUEST = "EXTRA_PERMISSIONS_TO_REQUEST"

        /**
         * Throws IllegalStateException on an empty array; the array is kept in arguments so it
         * survives recreation.
         */
        fun newInstance(permissionsToRequest: Array<String>): PermissionsFragment {
            return PermissionsFragment()
                .also { check(permissionsToRequest.isNotEmpty()) { "Permissions must not be empty" } }
                .also {
                    it.arguments =
                        bundleOf(EXTRA_PERMISSIONS_TO_REQUEST to permissionsToRequest)
                }
        }
    }

    private val permissionsToRequest: Array<String> by lazy {
        checkNotNull(arguments?.getStringArray(EXTRA_PERMISSIONS_TO_REQUEST)) {
            "Permissions must be set"
        }
    }

    private var callback: Callback? = null

    /**
     * Registered in a field initializer because a launcher must be registered before the fragment
     * is created.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result: Map<String, Boolean> ->
        if (result.containsValue(false)) {
            // For example, a result of {A: true, B: false} reports only B.
            callback?.onPermissionDenied(result.filterValues { granted -> !granted }.keys.toTypedArray())
        } else {
            callback?.onPermissionsGranted()
        }
        // Runs in both branches, even when no callback was found.
        closeFragment()
    }

    private fun closeFragment() {
        requireActivity().supportFragmentManager.popFragmentByTag(TAG)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment implementing Callback wins over the host context; with neither,
        // callback stays null and results are dropped.
        callback = if (parentFragment is Callback) {
            parentFragment as Callback
        } else if (this.context is Callback) {
            this.context as Callback
        } else {
            Log.wtf(
                this.javaClass.simpleName, if (this.context == null) {
                    "Fragment not attached to host"
                } else {
                    "Can not get ${Callback::class.java.simpleName} callback"
                }
            )
            null
        }
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestPermissionLauncher.launch(permissionsToRequest)
    }
}
