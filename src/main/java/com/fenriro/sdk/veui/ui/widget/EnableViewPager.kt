package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class EnableViewPager @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : ViewPager(context, attr) {
    /**
     * While disabled, every touch is consumed here. Neither paging nor the page's children react
     * to it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (isEnabled) {
            super.dispatchTouchEvent(ev)
        } else {
            true
        }
    }
}
