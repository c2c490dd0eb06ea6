package com.fenriro.sdk.core.ui.ext

import android.app.Dialog
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Receiver forms of the [showSnackbar] functions: a snackbar in this view or dialog.
 */
fun View.showSnackbar(@StringRes resId: Int) = showSnackbar(this, resId)

fun View.showSnackbar(text: CharSequence) = showSnackbar(this, text)

fun View.showSnackbar(anchor: View, text: CharSequence, length: Int = Snackbar.LENGTH_SHORT) =
    showSnackbar(this, anchor, text, length)

fun Dialog?.showSnackbar(anchor: View, text: String) = showSnackbar(this, anchor, text)
