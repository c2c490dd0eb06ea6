/*
 * Tracks which two pointer ids a two-finger gesture follows, for subclasses that read
 * activePointerIdFirst and activePointerIdSecond. ACTION_DOWN records the first pointer. The first
 * ACTION_POINTER_DOWN picks the second pointer and sets isInProgress. Each later
 * ACTION_POINTER_DOWN keeps the newer of the tracked pair and replaces the older one with the new
 * finger, using isFirstPointerActiveRecently to tell which is newer. ACTION_UP and ACTION_CANCEL
 * clear the pair through the open reset, so a subclass override of reset also runs from
 * rearrangePointers.
 */
package com.fenriro.sdk.core.ui.gestures

import android.view.MotionEvent

abstract class AbstractGestureDetector {

    companion object {
        @JvmStatic
        val MOVE_THRESHOLD: Int = 5
    }

    /**
     * True when activePointerIdFirst is the more recently assigned id of the pair;
     * rearrangePointers keeps whichever id is newer and replaces the other.
     */
    var isFirstPointerActiveRecently = false
    var isInProgress = false
    var activePointerIdFirst = MotionEvent.INVALID_POINTER_ID
    var activePointerIdSecond = MotionEvent.INVALID_POINTER_ID

    private fun onFirstPointerDown(event: MotionEvent) {
        activePointerIdFirst = event.getPointerId(0)
        isFirstPointerActiveRecently = true
    }

    private fun onSecondPointerDown(event: MotionEvent) {
        val pointerIndexFirst = event.findPointerIndex(activePointerIdFirst)
        val actionIndex = event.actionIndex

        activePointerIdSecond = event.getPointerId(event.actionIndex)

        // find another index in case if the first pointer is down right now
        if (pointerIndexFirst < 0 || pointerIndexFirst == actionIndex) {
            activePointerIdFirst = event.getPointerId(
                findNewActivePointerIndex(
                    event,
                    activePointerIdSecond,
                    -1
                )
            )
        }

        isFirstPointerActiveRecently = false
        isInProgress = true
    }

    private fun rearrangePointers(event: MotionEvent) {
        val oldFirstId = activePointerIdFirst
        val oldSecondId = activePointerIdSecond

        // reset() is open, so this also clears any subclass state before the ids are reassigned.
        reset()

        activePointerIdFirst = if (isFirstPointerActiveRecently) {
            oldFirstId
        } else {
            oldSecondId
        }

        activePointerIdSecond = event.getPointerId(event.actionIndex)
        isFirstPointerActiveRecently = false

        // find another index in case if the pointer is down right now
        if (event.findPointerIndex(activePointerIdFirst) < 0 || activePointerIdFirst == activePointerIdSecond) {
            activePointerIdFirst = event.getPointerId(
                findNewActivePointerIndex(
                    event,
                    activePointerIdSecond,
                    -1
                )
            )
        }

        isInProgress = true
    }

    fun findNewActivePointerIndex(
        event: MotionEvent,
        otherActiveId: Int,
        removedPointerIndex: Int,
    ): Int {
        val pointersCount = event.pointerCount
        var newPointerIndex = -1

        // find new pointer which is not other finger and which is not removed
        val otherActiveIndex = event.findPointerIndex(otherActiveId)
        // The loop returns the lowest index that is neither the removed one nor the other tracked
        // pointer, or -1 when none is left; with three pointers, the other at index 0 and removed
        // 1, the result is 2.
        for (i in 0 until pointersCount) {
            if (i != removedPointerIndex && i != otherActiveIndex) {
                newPointerIndex = i
                break
            }
        }

        return newPointerIndex
    }

    open fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onFirstPointerDown(event)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (isInProgress) {
                    rearrangePointers(event)
                } else {
                    onSecondPointerDown(event)
                }
            }
            // ACTION_MOVE and ACTION_POINTER_UP are not handled here and are left to subclasses.
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP,
            -> {
                reset()
            }
        }
    }

    open fun reset() {
        isInProgress = false
        activePointerIdFirst = MotionEvent.INVALID_POINTER_ID
        activePointerIdSecond = MotionEvent.INVALID_POINTER_ID
    }
}
