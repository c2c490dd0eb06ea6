package com.fenriro.sdk.core

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.ve.flow.FlowTesting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.lang.ref.WeakReference

/** Job 7: the confirmation dialog shows the alert's texts and answers with the chosen action. */
@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {

    @Before
    fun setUp() = TestLicense.place()

    @After
    fun tearDown() = TestLicense.clear()

    @Test
    fun draftDialog_showsItsTexts_andRunsThePositiveAction() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var positive = 0
        var negative = 0
        val provider = EditorConfirmationDialogProvider()

        provider.show(WeakReference(activity), activity.supportFragmentManager, DraftAlertType.SAVE,
            doOnPositive = { positive++ }, doOnNegative = { negative++ })
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment") as EditorAlertDialogFragment
        val root = dialog.requireView()
        assertEquals(activity.getString(R.string.alert_draft_save_message), root.findViewById<TextView>(R.id.alertTitleText).text.toString())
        assertEquals(activity.getString(R.string.alert_draft_save_negative), root.findViewById<TextView>(R.id.alertNegativeButton).text.toString())

        FlowTesting.tap(root.findViewById<View>(R.id.alertPositiveButton))
        assertEquals(1, positive)
        assertEquals(0, negative)
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment"))

        // A finger on Cancel cancels.
        provider.show(WeakReference(activity), activity.supportFragmentManager, DraftAlertType.REMOVE,
            doOnPositive = { positive++ }, doOnNegative = { negative++ })
        shadowOf(Looper.getMainLooper()).idle()
        val cancel = (activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment") as EditorAlertDialogFragment)
            .requireView().findViewById<View>(R.id.alertNegativeButton)
        FlowTesting.tap(cancel)
        assertEquals(1, positive)
        assertEquals(1, negative)

        // A collected context shows nothing.
        provider.show(WeakReference(null), activity.supportFragmentManager, DraftAlertType.REMOVE)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment"))
    }

    @Test
    fun sharedWidget_inflatesInTheSdkTheme() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = TitledImageView(activity)
        view.setDescription("Speed")
        assertEquals("Speed", view.getDescription().toString())
        assertTrue(view.childCount > 0)
    }
}
