/*
 * Splits a list of color items into ViewPager pages of countOnPage each and builds every page in
 * code as a ConstraintLayout holding a horizontal chain of CheckableColorView items. Subclasses
 * only style each view through setupPickerAppearance. Selection is one index into the full list; a
 * click or a check call updates it and calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, the pager then rebuilds its pages, so each view's activated state is recomputed.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.CheckableColorView
import kotlin.math.ceil
import kotlin.math.min
import androidx.viewpager.widget.PagerAdapter

abstract class AbstractColorPickerAdapter<T : Any>(
    colors: List<T>,
    private val countOnPage: Int,
) : PagerAdapter() {

    abstract fun setupPickerAppearance(view: CheckableColorView, params: T)

    var onColorPickerClicked: (T) -> Unit = { }

    /**
     * This is an index into the whole list, not the page. The value -1 means nothing is checked,
     * which is also what indexOf returns for an item not in the list.
     */
    private var checkedIndex = -1

    private val colors: List<T> = colors

    private val onColorClickListener = View.OnClickListener { v ->
        val colorPicker = v.tag as T
        // The tag was set to the item when the view was built. indexOf picks the first equal item,
        // so with duplicates the first one is marked.
        checkedIndex = colors.indexOf(colorPicker)
        notifyDataSetChanged()
        onColorPickerClicked(colorPicker)
    }

    fun check(colorPicker: T) {
        checkedIndex = colors.indexOf(colorPicker)
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, objView: Any) {
        container.removeView(objView as View)
    }

    /**
     * Rounds up so a partial last page is kept; for example, 10 colors with 4 per page gives 3
     * pages.
     */
    override fun getCount(): Int = ceil(colors.size.toDouble() / countOnPage).toInt()

    override fun getItemPosition(obj: Any): Int {
        // Always reports the page as changed
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): ConstraintLayout {
        val constraintLayout = ConstraintLayout(container.context).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        }

        val first = countOnPage * position
        // Clamps to the last index for a short final page: with 10 colors and 4 per page, page 2
        // has first 8 and last min(11, 9) = 9, so it holds two views.
        val last = min(first + countOnPage - 1, colors.lastIndex)

        val checkableColorViews = colors.slice(first..last).mapIndexed { colorIndex, colorPicker ->
            CheckableColorView(constraintLayout.context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.editor_text_color_item_size),
                    resources.getDimensionPixelSize(R.dimen.editor_text_color_item_size)
                )

                // ConstraintSet addresses views by id, so each view needs a unique one before
                // constraints are set.
                id = View.generateViewId()
                tag = colorPicker
                setupPickerAppearance(this, colorPicker)
                setOnClickListener(onColorClickListener)

                // Adds the page offset to turn the page-local index back into a list index for
                // comparison with checkedIndex.
                isActivated = colorIndex + first == checkedIndex
            }
        }

        for (checkableColorView in checkableColorViews) {
            constraintLayout.addView(checkableColorView)
        }

        // Layout Checkables for current page inside ConstraintLayout

        val constraintSet = ConstraintSet().apply {
            clone(constraintLayout)

            val ids = checkableColorViews.map { checkableColorView -> checkableColorView.id }

            connectToLeftSide(ids.first())
            connectToRightSide(ids.last())

            ids.zip(ids.drop(1)).forEach { (leftItem, rightItem) ->
                connectBetween(leftId = leftItem, rightId = rightItem)
            }

            // The outer items are pinned to the parent edges and neighbours are linked, and the
            // spread chain then spaces them evenly across the width.
            createHorizontalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                ids.toIntArray(),
                null,
                ConstraintSet.CHAIN_SPREAD
            )
        }

        constraintSet.applyTo(constraintLayout)

        constraintLayout.run {
            val horizontalPadding =
                context.resources.getDimensionPixelSize(R.dimen.editor_text_viewpager_horizontal_padding)
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
        }

        container.addView(constraintLayout)

        return constraintLayout
    }

    private fun ConstraintSet.connectBetween(leftId: Int, rightId: Int) {
        connect(rightId, ConstraintSet.LEFT, leftId, ConstraintSet.RIGHT)
    }

    private fun ConstraintSet.connectToLeftSide(id: Int) {
        connect(
            id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
    }

    private fun ConstraintSet.connectToRightSide(id: Int) {
        connect(
            id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
    }

}
