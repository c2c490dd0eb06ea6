/*
 * Supplies ViewPager2 with one gallery fragment per entry in mediaTypes, in list order. Each page
 * gets GalleryArgs with the shared open mode and the GalleryMediaType that matches its media type.
 * Multi-choice is left at its default.
 */
package com.fenriro.sdk.gallery.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.media.MediaType

class GalleryPagerAdapter(
    private val mode: OpenGalleryMode,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val mediaTypes: List<MediaType>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Video maps to VIDEO, Image to IMAGE and All to MIX; for example, mediaTypes [Image, All]
     * gives an image page at position 0 and a mixed page at position 1.
     */
    override fun createFragment(position: Int): Fragment =
        when (mediaTypes[position]) {
            MediaType.Video -> GalleryFragment.newInstance(
                GalleryArgs(
                    mode,
                    galleryMediaType = GalleryMediaType.VIDEO
                )
            )
            MediaType.Image -> GalleryFragment.newInstance(
                GalleryArgs(
                    mode,
                    galleryMediaType = GalleryMediaType.IMAGE
                )
            )
            MediaType.All -> GalleryFragment.newInstance(
                GalleryArgs(
                    mode,
                    galleryMediaType = GalleryMediaType.MIX
                )
            )
        }

    /**
     * The page count equals the list size, which keeps every position passed to createFragment
     * within bounds.
     */
    override fun getItemCount(): Int = mediaTypes.size


}
