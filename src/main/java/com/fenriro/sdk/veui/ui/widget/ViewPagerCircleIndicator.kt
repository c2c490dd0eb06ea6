/*
 * Draws one small circle per ViewPager page in a centred horizontal row and animates the circle of
 * the selected page. setViewPager builds the row from the adapter's count through
 * createIndicators, which snaps every circle to its state with zero-duration animators. It then
 * registers a listener whose onPageSelected drives animateSelection. All four animators are
 * inflated from one themed animator resource: the In pair carries ReverseInterpolator and the
 * instant pair runs with zero duration. lastSelectedPosition is shared by both paths and tells
 * animateSelection which circle gets animatorIn.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ext.stopIfRunning
import com.fenriro.sdk.ve.flow.widget.ReverseInterpolator

class ViewPagerCircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Used for both width and height. The margin equals the size and is split half per side, so
     * neighbours sit one full size apart; for example, 8 px circles get 4 px on each side and an 8
     * px gap between them.
     */
    private val indicatorSize =
        context.resources.getDimensionPixelSize(R.dimen.viewpager_circle_indicator_size)
    private val indicatorMargin: Int = indicatorSize
    private val indicatorBackgroundResId = R.drawable.ic_indicator_circle

    private val animatorOut: Animator
    private val animatorIn: Animator
    private val instantAnimatorOut: Animator
    private val instantAnimatorIn: Animator

    /**
     * -1 means no circle has been selected yet; createIndicators replaces it with the real
     * position.
     */
    private var lastSelectedPosition: Int

    /**
     * Only selection changes matter, so the highlight switches in one step instead of following
     * the drag offset.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            //ignore
        }

        override fun onPageSelected(position: Int) {
            animateSelection(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            //ignore
        }
    }

    init {
        // Each animator is inflated separately so it keeps its own target and running state; one
        // shared instance would be retargeted by every start.
        animatorOut = AnimatorInflater.loadAnimator(context, getAnimatorResId())
        animatorIn = AnimatorInflater.loadAnimator(context, getAnimatorResId()).apply {
            interpolator = ReverseInterpolator
        }
        instantAnimatorOut = AnimatorInflater.loadAnimator(context, getAnimatorResId()).apply {
            duration = 0
        }
        instantAnimatorIn = AnimatorInflater.loadAnimator(context, getAnimatorResId()).apply {
            interpolator = ReverseInterpolator
            duration = 0
        }
        lastSelectedPosition = -1
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * The new circle has no background yet; createIndicators sets it for every child.
     */
    private fun addIndicator() {
        val indicator = View(context)
        val params = generateDefaultLayoutParams().apply {
            height = indicatorSize
            width = indicatorSize
            leftMargin = indicatorMargin / 2
            rightMargin = indicatorMargin / 2
        }
        addView(indicator, params)
    }

    private fun animateSelection(position: Int) {
        // Skips repeats and positions outside the row; for example, position 5 with 3 circles is
        // ignored.
        if (lastSelectedPosition != position && position >= 0 && position < childCount) {
            // Both animators are stopped before retargeting, so a quick second swipe does not
            // leave the previous pair mid-animation.
            animatorIn.stopIfRunning()
            animatorOut.stopIfRunning()

            // The previously selected circle gets the In animator and the newly selected one gets
            // the Out animator, so the Out end state is the selected look.
            animatorIn.apply {
                setTarget(getChildAt(lastSelectedPosition))
                start()
            }
            animatorOut.apply {
                setTarget(getChildAt(position))
                start()
            }
            lastSelectedPosition = position
        }
    }

    /**
     * Existing children are reused. With 5 circles, a count of 3 removes the views at indices 3
     * and 4, and a count of 7 appends 2.
     */
    private fun createIndicators(count: Int, position: Int = 0) {
        instantAnimatorOut.stopIfRunning()
        instantAnimatorIn.stopIfRunning()

        val oldIndicatorCount = childCount
        if (count < oldIndicatorCount) {
            removeViews(count, oldIndicatorCount - count)
        } else if (count > oldIndicatorCount) {
            val addIndicatorCount = count - oldIndicatorCount
            for (i in 0 until addIndicatorCount) {
                addIndicator()
            }
        }

        // Every circle gets its background again, which covers the newly appended ones. The circle
        // at position is snapped to the Out state and the rest to the In state.
        var i = 0
        for (indicator in 0 until count) {
            val indicatorView = getChildAt(i)
            indicatorView.setBackgroundResource(indicatorBackgroundResId)

            if (position == i) {
                instantAnimatorOut.apply {
                    setTarget(indicatorView)
                    start()
                }
            } else {
                instantAnimatorIn.apply {
                    setTarget(indicatorView)
                    start()
                }
            }
            i++
        }

        // Later onPageSelected calls animate away from this circle.
        lastSelectedPosition = position
    }

    /**
     * The animator comes from a theme attribute, so the theme decides how the circles animate.
     */
    private fun getAnimatorResId(): Int {
        return context.getResIdFromAttr(R.attr.editorCircleIndicatorAnimator)
    }

    fun setViewPager(viewPager: ViewPager) {
        // Without an adapter nothing is built and no listener is added.
        val adapter = viewPager.adapter ?: return
        createIndicators(adapter.count, viewPager.currentItem)
        viewPager.addOnPageChangeListener(pageChangeListener)
        pageChangeListener.onPageSelected(viewPager.currentItem)
    }

}
