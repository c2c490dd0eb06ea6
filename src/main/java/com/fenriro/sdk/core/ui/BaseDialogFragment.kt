package com.fenriro.sdk.core.ui

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/**
 * Base of the SDK's dialog screens.
 */
abstract class BaseDialogFragment(@LayoutRes layoutId: Int) : DialogFragment(layoutId)
