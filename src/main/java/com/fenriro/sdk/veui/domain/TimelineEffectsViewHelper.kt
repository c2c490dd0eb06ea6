/*
 * Edits a list of colored timeline spans while the user drags, and keeps an undo history of
 * finished edits. onTouchDown starts a zero-length span at the touch point, and splits any span
 * that strictly contains that point. onTouchMove only stretches that span forward and trims or
 * drops the spans it overlaps. onTouchUp pushes a deepCopy of the list onto the history stack.
 * Restoring or undoing always reads from that stack. The passed lists are changed in place and
 * then returned.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.veui.ext.deepCopy
import java.util.Stack

internal class TimelineEffectsViewHelper {

    /**
     * The top of the stack is the latest finished edit; an empty stack restores to an empty list.
     */
    var effectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    /**
     * The span being drawn. It is the same object that onTouchDown adds to the list, so widening
     * it in onTouchMove also widens the list entry. The initial 0 to 1 value is used only if
     * onTouchMove runs before any touch down.
     */
    private var newTimeEffect = TimeLineEntryPosition(
        startPosition = 0F,
        endPosition = 1F,
        colorInt = -1
    )

    /**
     * Only the first span found to contain the point is split. The loop exits right after the list
     * changes, so the iterator is never advanced over a changed list. Example: a span from 0.2 to
     * 0.8 and a point of 0.5 give two spans, 0.2 to 0.5 and 0.5 to 0.8. A point that equals a
     * span's edge splits nothing.
     */
    private fun calculateIsNeedToDivideEffect(
        newEffectStartPoint: Float,
        effectsList: ArrayList<TimeLineEntryPosition>
    ) {
        run breaker@{
            effectsList.forEach {entry ->
                if(entry.startPosition < newEffectStartPoint
                    && entry.endPosition > newEffectStartPoint) {
                    effectsList.add(
                        TimeLineEntryPosition(
                            startPosition = entry.startPosition,
                            endPosition = newEffectStartPoint,
                            colorInt = entry.colorInt,
                        )
                    )
                    effectsList.add(
                        TimeLineEntryPosition(
                            startPosition = newEffectStartPoint,
                            endPosition = entry.endPosition,
                            colorInt = entry.colorInt,
                        )
                    )
                    effectsList.remove(entry)
                    return@breaker
                }
            }
        }
    }

    /**
     * Spans are compared by value to skip the one being drawn. Example: if the new span runs from
     * 0.2 to 0.5, an entry from 0.3 to 0.7 becomes 0.5 to 0.7. An entry from 0.3 to 0.4 first has
     * its start moved to 0.5, then passes the cover check and is removed. The loop then stops, so
     * at most one span is removed per call.
     */
    private fun calculateNewTimeEffects(newTimeEffect: TimeLineEntryPosition,
                                    effectsList: ArrayList<TimeLineEntryPosition>
    ): ArrayList<TimeLineEntryPosition> {
        run breaker@{
            effectsList.forEach {entry ->
                if (newTimeEffect.endPosition > entry.startPosition
                    && newTimeEffect.startPosition <= entry.startPosition
                    && entry != newTimeEffect
                ) {
                    entry.startPosition = newTimeEffect.endPosition
                }
                if(newTimeEffect.startPosition <= entry.startPosition
                    && newTimeEffect.endPosition >= entry.endPosition
                    && entry != newTimeEffect
                ) {
                    effectsList.remove(entry)
                    return@breaker
                }
            }
        }
        return effectsList
    }

    fun onTouchDown(percentagePosition: Float,
                    newColor: Int,
                    effectsList: ArrayList<TimeLineEntryPosition>):  ArrayList<TimeLineEntryPosition> {
        newTimeEffect =
            TimeLineEntryPosition(
                startPosition = percentagePosition,
                endPosition = percentagePosition,
                colorInt = newColor,
            )
        calculateIsNeedToDivideEffect(percentagePosition, effectsList)
        effectsList.add(newTimeEffect)
        return effectsList
    }

    /**
     * Moving left or back over the current end changes nothing, so a span can only grow to the
     * right of where the touch started.
     */
    fun onTouchMove(percentagePosition: Float,
                    effectsList: ArrayList<TimeLineEntryPosition>):  ArrayList<TimeLineEntryPosition> {
        if (percentagePosition > newTimeEffect.endPosition) {
            newTimeEffect.endPosition = percentagePosition
            return calculateNewTimeEffects(newTimeEffect, effectsList)
        }
        return effectsList
    }

    fun onTouchUp(effectsList: ArrayList<TimeLineEntryPosition>) {
        effectsHistoryStack.push(effectsList.deepCopy())
    }

    fun restoreTimeEffects(): ArrayList<TimeLineEntryPosition> =
        if (!effectsHistoryStack.empty()) effectsHistoryStack.peek().deepCopy() else ArrayList()

    /**
     * Drops the latest snapshot and returns the one before it; with one or no snapshots the result
     * is an empty list.
     */
    fun undoLastTimeEffect(): ArrayList<TimeLineEntryPosition> {
        if (!effectsHistoryStack.empty()) {
            effectsHistoryStack.pop()
        }
        return restoreTimeEffects()
    }
}
