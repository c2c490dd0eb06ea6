package com.fenriro.sdk.core.ui.ext

import android.os.Parcelable
import androidx.fragment.app.Fragment

/**
 * Extension to get parcelable data from Fragment
 */
fun <T : Parcelable> Fragment.parcelableOrException(key: String): T = requireArguments()
        .getParcelable<T>(key)
        ?: throw IllegalArgumentException("'parcelable' data must be set!")
