package com.fenriro.sdk.veui.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.ui.editor.EditorFragment

/**
 * Searches the specified [tag] in the FragmentManager and returns the Fragment or null if no
 * such Fragment is currently in the manager's state.
 */
fun <T : Fragment> FragmentManager.findFragmentBy(tag: String, clazz: Class<T>): T? =
    findFragmentByTag(tag)?.let { clazz.cast(it) }

/**
 * Returns null when no fragment has this tag; a fragment of another type under the tag makes the
 * cast throw ClassCastException.
 */
fun FragmentManager.getEditorFragment(): EditorFragment? =
    findFragmentBy("EditorFragment", EditorFragment::class.java)

/**
 * Pops every entry above the one with this tag and that entry too, synchronously. Returns false
 * when nothing was popped.
 */
fun FragmentManager.popFragmentByTag(tag: String) =
    popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)

/**
 * Does nothing when fragment is null.
 */
inline fun FragmentManager.removeFragment(fragment: Fragment?) =
    fragment?.let { beginTransaction().remove(it).commit() }
