/*
 * Requests runtime permissions as soon as its view is created, reports the result to a Callback
 * taken from its parent fragment or host context, and then pops itself by TAG. The permissions
 * travel in the arguments, so instances must come from newInstance. The launcher is registered
 * when the fragment is constructed, as the Activity Result API requires before the fragment is
 * started.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ext.popFragmentByTag
import androidx.core.os.bundleOf
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions

internal class PermissionsFragment : Fragment(R.layout.fragment_permissions) {

    interface Callback {
        fun onPermissionDenied(permission: Array<String>)

        fun onPermissionsGranted()
    }

    companion object {
        const val TAG = "PermissionsFragment"
        private const val EXTRA_PERMISSIONS_TO_REQUEST = "EXTRA_PERMISSIONS_TO_REQUEST"

        fun newInstance(permissionsToRequest: Array<String>): PermissionsFragment {
            return PermissionsFragment().apply {
                if (permissionsToRequest.isEmpty()) {
                    throw IllegalStateException("Permissions must not be empty")
                }

                arguments = bundleOf(
                    EXTRA_PERMISSIONS_TO_REQUEST to permissionsToRequest
                )
            }
        }
    }

    /**
     * Read on first use, once arguments exist; throws if the fragment was built without
     * newInstance.
     */
    private val permissionsToRequest by lazy {
        arguments?.getStringArray(EXTRA_PERMISSIONS_TO_REQUEST)
            ?: throw IllegalStateException("Permissions must be set")
    }

    private var callback: Callback? = null

    private val requestPermissionLauncher =
        registerForActivityResult(RequestMultiplePermissions()) { permissions ->
            if (permissions.isEmpty()) {
                callback?.onPermissionDenied(permissionsToRequest)
                closeFragment()
            } else if (permissions.containsValue(false)) {
                // Only the permissions mapped to false are passed on; e.g. {CAMERA=true,
                // RECORD_AUDIO=false} reports just RECORD_AUDIO.
                callback?.onPermissionDenied(permissions.filterValues { !it }.keys.toTypedArray())
                closeFragment()
            } else {
                callback?.onPermissionsGranted()
                closeFragment()
            }
        }

    private fun closeFragment() {
        requireActivity().supportFragmentManager.popFragmentByTag(TAG)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Callback takes precedence over the context. If neither
        // implements it, callback stays null, and results still close the fragment without being
        // reported.
        callback = when {
            parentFragment is Callback -> parentFragment as Callback
            this.context is Callback -> this.context as Callback
            this.context == null -> {
                SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                null
            }
            else -> {
                SdkLogger.error(
                    this::class.java.simpleName,
                    "Can not get ${Callback::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onDetach() {
        // Cleared so that a result arriving after detach does not reach the old host.
        callback = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so a recreated view asks again.
        requestPermissionLauncher.launch(permissionsToRequest)
    }
}
