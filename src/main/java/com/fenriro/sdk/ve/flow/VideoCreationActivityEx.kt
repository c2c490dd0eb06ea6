package com.fenriro.sdk.ve.flow

import androidx.fragment.app.Fragment

import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment

import androidx.appcompat.app.AppCompatActivity

inline fun <reified T : Fragment> AppCompatActivity.fragmentByTag(tag: String): T? =
    findFragmentBy(tag, T::class.java)

/**
 * Class.cast throws ClassCastException if the tagged fragment has another type; it never returns
 * null for that.
 */
fun <T : Fragment> AppCompatActivity.findFragmentBy(tag: String, clazz: Class<T>): T? =
    supportFragmentManager.findFragmentByTag(tag)?.let { clazz.cast(it) }

/**
 * These tags must match the ones RestoreSessionAction uses; editor v2 uses "VideoEditingFragment".
 */
val VideoCreationActivity?.cameraFragment
    get() = this?.fragmentByTag<CameraFragment>("CameraFragment")

val VideoCreationActivity?.editorFragment
    get() = this?.fragmentByTag<EditorFragment>("EditorFragment")

val VideoCreationActivity?.galleryFragment
    get() = this?.fragmentByTag<Fragment>("GalleryContainer")

internal val VideoCreationActivity?.trimmerFragment
    get() = this?.fragmentByTag<VideoTrimmerFragment>("VideoTrimmerFragment")

val VideoCreationActivity?.videoEditorV2Fragment
    get() = this?.fragmentByTag<VideoEditorV2Fragment>("VideoEditingFragment")

/**
 * Returns last fragment in BackStack of FragmentManager if at least one exists
 */
val AppCompatActivity?.currentFragment: Fragment?
    get() {
        val manager = this?.supportFragmentManager
        // With backStackEntryCount at 3 this takes index 2; at 0 or less, or with no activity, it is null.
        return if (manager == null || manager.backStackEntryCount <= 0) null else
            manager.findFragmentByTag(
                manager.getBackStackEntryAt(
                    manager.backStackEntryCount - 1
                ).name
            )
    }

/**
 * Returns second from end fragment in BackStack of FragmentManager if at least two exist
 */
val AppCompatActivity?.previousFragment: Fragment?
    get() {
        val manager = this?.supportFragmentManager
        // Needs backStackEntryCount above 1; with 3 it takes index 1.
        return if (manager == null || manager.backStackEntryCount <= 1) null else
            manager.findFragmentByTag(
                manager.getBackStackEntryAt(
                    manager.backStackEntryCount - 2
                ).name
            )
    }
