package com.fenriro.sdk.core.ui

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import com.fenriro.sdk.core.ui.databinding.FragmentDialogAlertBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The alert dialog's layout, built by aapt2 from res/, inflates through its binding class. */
@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {

    @Test
    fun alertDialogLayoutInflatesThroughItsBinding() {
        val context = ContextThemeWrapper(
            RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar
        )
        val binding = FragmentDialogAlertBinding.inflate(LayoutInflater.from(context))

        assertSame(binding.root, binding.alertParentView)
        assertSame(binding.alertTitleText, binding.root.findViewById(R.id.alertTitleText))
        // The single OK button starts hidden; the dialog shows the buttons its alert type uses.
        assertEquals(View.GONE, binding.alertOkayButton.visibility)
        assertEquals(6, binding.root.childCount)
    }
}
