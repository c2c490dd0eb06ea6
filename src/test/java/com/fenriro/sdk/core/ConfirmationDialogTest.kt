/*
 * Robolectric tests of shared editor UI, each on a bare AppCompatActivity built and set up per
 * test. The confirmation test drives EditorConfirmationDialogProvider and finds its
 * EditorAlertDialogFragment by tag, counting which callback runs. The widget test lays out effect
 * items and the search view in a real window, then taps them through FlowTesting. The two NATIVE
 * graphics tests draw a ColorView and a RoundedConstraintLayout into bitmaps and read single
 * pixels back. Main-looper idling sits between each show, layout or animation and its check,
 * because those steps are posted rather than run at once.
 */
package com.fenriro.sdk.core

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.alert.EditorAlertDialogFragment
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.widget.CheckableArEffectView
import com.fenriro.sdk.core.ui.widget.CheckableEffectView
import com.fenriro.sdk.core.ui.widget.ColorView
import com.fenriro.sdk.core.ui.widget.EditorSearchView
import com.fenriro.sdk.core.ui.widget.RoundedConstraintLayout
import com.fenriro.sdk.core.ui.widget.TitledImageView
import com.fenriro.sdk.testing.TestLicense
import com.fenriro.sdk.ve.flow.FlowTesting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.lang.ref.WeakReference
import java.time.Duration

/** Job 7: the confirmation dialog shows the alert's texts and answers with the chosen action. */
@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {

    /**
     * Each test starts with a license placed, and the tear-down clears it, so no test leaves one
     * behind for the next.
     */
    @Before
    fun setUp() = TestLicense.place()

    @After
    fun tearDown() = TestLicense.clear()

    @Test
    fun draftDialog_showsItsTexts_andRunsThePositiveAction() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // These counters record how many times each callback ran, so the assertions show both
        // which action fired and that it fired only once.
        var positive = 0
        var negative = 0
        val provider = EditorConfirmationDialogProvider()

        provider.show(WeakReference(activity), activity.supportFragmentManager, DraftAlertType.SAVE,
            doOnPositive = { positive++ }, doOnNegative = { negative++ })
        // The dialog fragment is committed through a posted transaction, so the looper must run
        // before the fragment, and its view, can be found by tag.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment") as EditorAlertDialogFragment
        val root = dialog.requireView()
        // The title and negative button carry the SAVE type's own strings, which shows the texts
        // come from the alert type passed to show.
        assertEquals(activity.getString(R.string.alert_draft_save_message), root.findViewById<TextView>(R.id.alertTitleText).text.toString())
        assertEquals(activity.getString(R.string.alert_draft_save_negative), root.findViewById<TextView>(R.id.alertNegativeButton).text.toString())

        FlowTesting.click(root.findViewById<View>(R.id.alertPositiveButton))
        assertEquals(1, positive)
        assertEquals(0, negative)
        // Null here means the positive tap also dismissed the dialog, so the next show's lookup by
        // the same tag finds only the new one.
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment"))

        // A finger on Cancel cancels.
        provider.show(WeakReference(activity), activity.supportFragmentManager, DraftAlertType.REMOVE,
            doOnPositive = { positive++ }, doOnNegative = { negative++ })
        shadowOf(Looper.getMainLooper()).idle()
        val cancel = (activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment") as EditorAlertDialogFragment)
            .requireView().findViewById<View>(R.id.alertNegativeButton)
        FlowTesting.click(cancel)
        assertEquals(1, positive)
        // positive is still 1, so the Cancel tap ran only the negative callback.
        assertEquals(1, negative)

        // A collected context shows nothing.
        provider.show(WeakReference(null), activity.supportFragmentManager, DraftAlertType.REMOVE)
        // Passing WeakReference(null) leaves the provider no context. After idling, no fragment
        // exists under the tag. The callbacks are omitted, so the call relies on their defaults.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment"))
    }

    @Test
    fun sharedWidgets_showTheirParts_andTakeAFinger() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = TitledImageView(activity)
        view.setDescription("Speed")
        assertEquals("Speed", view.getDescription().toString())
        assertTrue(view.childCount > 0)

        val row = LinearLayout(activity)
        // Making the row the content view attaches it to a window, which layout needs before
        // widths and isShown can hold.
        activity.setContentView(row)
        // A mask or colour filter as the camera's and editor's lists show it, and a voice effect of the music editor:
        // each its preview with its name under it.
        var picked = 0
        val mask = activity.layoutInflater.inflate(R.layout.item_camera_effect, row, false) as CheckableArEffectView
        mask.effect = CheckableArEffect(ArEffect(name = "Hipster_v2"), checked = true)
        mask.setOnClickListener { picked++ }
        val voice = activity.layoutInflater.inflate(R.layout.item_equalizer_effect, row, false)
        voice.findViewById<CheckableEffectView>(R.id.equalizerItemEffectView).effect = CheckableEffect(Effect("Robot", 2004), false)
        val search = EditorSearchView(activity)
        row.addView(mask)
        row.addView(voice)
        // A width of 0 with weight 1 gives the search view whatever width is left after the two
        // effect items.
        row.addView(search, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        FlowTesting.idle()
        for ((item, name) in listOf(mask to "Hipster_v2", voice to "Robot")) {
            val image = item.findViewById<View>(R.id.effectImageView)
            val title = item.findViewById<TextView>(R.id.effectTitleView)
            assertEquals(name, title.text.toString())
            // A nonzero image width shows the preview was laid out. A title top at or below the
            // image's bottom shows the name sits under the preview.
            assertTrue(image.width > 0 && title.isShown && title.top >= image.bottom)
        }
        FlowTesting.click(mask)
        assertEquals(1, picked)

        // A finger on the search field shows Cancel with its word; Cancel clears the query.
        val cancel = search.findViewById<TextView>(R.id.editorSearchCancelButton)
        // Before the search field is tapped, Cancel is not visible.
        assertFalse(cancel.isShown)
        FlowTesting.click(search.findViewById(R.id.editorSearchTextView))
        assertEquals("Cancel", cancel.hint.toString())
        search.setText("cats")
        assertTrue(search.findViewById<View>(R.id.editorSearchClearButton).isShown)
        FlowTesting.click(cancel)
        assertEquals("", search.getText())
        assertFalse(cancel.isShown)

        // The one-animator slide runs its end block when it ends (the gallery's album list closes there).
        var ended = 0
        // The 400 ms idle on the shadowed main looper passes the 250 ms duration, so the animator
        // reaches its end. ended equal to 1 means the end block ran exactly once.
        ValueAnimator.ofFloat(0f, 1f).animate(250L, {}, { ended++ })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(1, ended)
    }

    /** A colour swatch that its list marks selected draws the frame of its selected look. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun colorSwatch_drawsItsFrameWhenSelected() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // NATIVE graphics mode makes draw rasterize real pixels, so getPixel reads what the view
        // painted.
        val swatch = ColorView(activity).apply { color = Color.BLUE }
        activity.setContentView(FrameLayout(activity).apply { addView(swatch, 96, 96) })
        FlowTesting.idle()

        swatch.isSelected = true
        val picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        swatch.draw(Canvas(picture))
        // Pixel (1,1) near the edge holds the expected frame colour rather than the blue fill,
        // which only holds while isSelected is true.
        assertEquals(0xFFFFC800.toInt(), picture.getPixel(1, 1))
    }

    /** A rounded container given its corner radius once it has its size cuts its content's corners to it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun roundedContainer_cutsItsCornersToARadiusSetAfterLayout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = RoundedConstraintLayout(activity)
        container.addView(View(activity).apply { setBackgroundColor(Color.RED) }, ConstraintLayout.LayoutParams(100, 100))
        // The container gets its 100×100 size in this pass, before the radius is set, which is the
        // order the test covers.
        activity.setContentView(FrameLayout(activity).apply { addView(container, 100, 100) })
        FlowTesting.idle()

        container.cornerRadius = 50
        // Idling lets any work posted by the radius change run before the container is drawn.
        FlowTesting.idle()
        val picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        container.draw(Canvas(picture))
        // A radius of 50 on a 100 px square rounds each corner fully. Pixel (2,2) is about 67.9 px
        // from the arc centre at (50,50), since √(48²+48²) ≈ 67.9, which is outside 50, so it is
        // transparent. The centre pixel keeps the child's red.
        assertEquals(Color.TRANSPARENT, picture.getPixel(2, 2))
        assertEquals(Color.RED, picture.getPixel(50, 50))
    }
}
