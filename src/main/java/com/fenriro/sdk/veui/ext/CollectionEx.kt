/*
 * Copies timeline entry-position lists element by element, at list, list-of-lists and stack level,
 * so snapshots share no entries, plus small Stack, set and array helpers.
 */
package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import java.util.ArrayList
import java.util.Stack

fun ArrayList<TimeLineEntryPosition>.deepCopy(): ArrayList<TimeLineEntryPosition> {
    val copy: ArrayList<TimeLineEntryPosition> = ArrayList()
    forEach { copy.add(it.copy()) }
    return copy
}

fun List<ArrayList<TimeLineEntryPosition>>.deepCopy(): List<ArrayList<TimeLineEntryPosition>> {
    val copy: ArrayList<ArrayList<TimeLineEntryPosition>> = ArrayList()
    forEach {
        copy.add(it.deepCopy())
    }
    return copy
}

fun Stack<ArrayList<TimeLineEntryPosition>>.deepCopy(): Stack<ArrayList<TimeLineEntryPosition>> {
    // Order is kept: toList lists from bottom to top, and addAll pushes in that order.
    return toList().deepCopy().toStack()
}

fun <T> Stack<T>.peekOrDefault(default: () -> T): T {
    return if (isNotEmpty()) peek() else default()
}

fun <T> List<ArrayList<T>>.toStack(): Stack<ArrayList<T>> {
    val stack = Stack<ArrayList<T>>()
    stack.addAll(this)
    return stack
}

fun <T> MutableSet<T>.replace(value: T) {
    // Removing first swaps an equal element for the new instance, since add alone would keep the
    // old one.
    remove(value)
    add(value)
}

fun <T> Array<T>.plusIf(condition: Boolean, elements: Array<T>): Array<T> =
    if (condition) (this + elements) else (this)
