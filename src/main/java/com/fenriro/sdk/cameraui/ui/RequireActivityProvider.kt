/*
 * Supplies the fragment's activity on each call, throwing if the fragment is unattached.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class RequireActivityProvider(private val fragment: Fragment) : Function0<FragmentActivity> by { fragment.requireActivity() }
