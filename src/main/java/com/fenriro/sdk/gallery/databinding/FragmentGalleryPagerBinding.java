/*
 * Holds typed references to the fragment_gallery_pager layout: seventeen children looked up by id,
 * plus the root. These include tab and pager widgets, two selection lists and ConstraintLayout
 * helpers. inflate builds the view tree and hands its root to bind. bind resolves the children in
 * a fixed order, stops at the first one that is absent and throws with that id's resource name.
 * The root must be a ConstraintLayout and is also exposed as galleryParentView. Once bind returns,
 * the instance only carries the references; nothing here changes views or looks them up again.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenriro.sdk.gallery.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentGalleryPagerBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView autocutButtonView;

    /**
     * A ConstraintLayout Group is a helper that applies visibility and elevation to the views it
     * references; it does not hold them as children.
     */
    @NonNull
    public final Group autocutGroup;

    @NonNull
    public final TextView autocutNextButtonView;

    /**
     * A Barrier is a ConstraintLayout helper positioned at the outer edge of the views it
     * references; it is not drawn.
     */
    @NonNull
    public final Barrier bottomBarrier;

    @NonNull
    public final Group commonBottomButtonsGroup;

    @NonNull
    public final FrameLayout galleryAlbumsListContainer;

    @NonNull
    public final AppCompatImageView galleryBackView;

    @NonNull
    public final TextView galleryNextButtonView;

    /**
     * Declared as a plain View, so only View methods are available without a cast; bind applies no
     * cast to it.
     */
    @NonNull
    public final View galleryNextParentView;

    /**
     * Same object as rootView; bind assigns it from the root by a cast, not by an id lookup.
     */
    @NonNull
    public final ConstraintLayout galleryParentView;

    @NonNull
    public final TextView gallerySelectionDescription;

    @NonNull
    public final TabLayout galleryTabs;

    @NonNull
    public final ImageView galleryTitleArrowView;

    @NonNull
    public final TextView galleryTitleView;

    @NonNull
    public final LinearLayout galleryTitleViewContainer;

    @NonNull
    public final ViewPager2 galleryViewPager;

    @NonNull
    public final RecyclerView selectedItemsAutoCutRecyclerView;

    @NonNull
    public final RecyclerView selectedItemsRecyclerView;

    /**
     * Private, so instances come only from bind. Several parameters share a type: five TextViews,
     * two Groups, two RecyclerViews and two ConstraintLayouts. A reordered argument list in bind
     * would therefore still compile but wire views to the wrong fields.
     */
    private FragmentGalleryPagerBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull TextView autocutButtonView,
                                        @NonNull Group autocutGroup,
                                        @NonNull TextView autocutNextButtonView,
                                        @NonNull Barrier bottomBarrier,
                                        @NonNull Group commonBottomButtonsGroup,
                                        @NonNull FrameLayout galleryAlbumsListContainer,
                                        @NonNull AppCompatImageView galleryBackView,
                                        @NonNull TextView galleryNextButtonView,
                                        @NonNull View galleryNextParentView,
                                        @NonNull ConstraintLayout galleryParentView,
                                        @NonNull TextView gallerySelectionDescription,
                                        @NonNull TabLayout galleryTabs,
                                        @NonNull ImageView galleryTitleArrowView,
                                        @NonNull TextView galleryTitleView,
                                        @NonNull LinearLayout galleryTitleViewContainer,
                                        @NonNull ViewPager2 galleryViewPager,
                                        @NonNull RecyclerView selectedItemsAutoCutRecyclerView,
                                        @NonNull RecyclerView selectedItemsRecyclerView) {
        this.rootView = rootView;
        this.autocutButtonView = autocutButtonView;
        this.autocutGroup = autocutGroup;
        this.autocutNextButtonView = autocutNextButtonView;
        this.bottomBarrier = bottomBarrier;
        this.commonBottomButtonsGroup = commonBottomButtonsGroup;
        this.galleryAlbumsListContainer = galleryAlbumsListContainer;
        this.galleryBackView = galleryBackView;
        this.galleryNextButtonView = galleryNextButtonView;
        this.galleryNextParentView = galleryNextParentView;
        this.galleryParentView = galleryParentView;
        this.gallerySelectionDescription = gallerySelectionDescription;
        this.galleryTabs = galleryTabs;
        this.galleryTitleArrowView = galleryTitleArrowView;
        this.galleryTitleView = galleryTitleView;
        this.galleryTitleViewContainer = galleryTitleViewContainer;
        this.galleryViewPager = galleryViewPager;
        this.selectedItemsAutoCutRecyclerView = selectedItemsAutoCutRecyclerView;
        this.selectedItemsRecyclerView = selectedItemsRecyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGalleryPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, no parent layout params are applied to the root and the root is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentGalleryPagerBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Attach is false even when attachToParent is true, because inflating with attach true
        // returns the parent rather than the layout root that bind needs.
        View root = inflater.inflate(R.layout.fragment_gallery_pager, parent, false);
        // A true attachToParent with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGalleryPagerBinding bind(@NonNull View rootView) {
        // Holds the id most recently tried; the throw after the block reads it to report which
        // view was missing.
        int id;
        // Lookups run in the order below, and the first missing view breaks out. For example, if
        // galleryTabs and galleryViewPager were both absent, only galleryTabs would be reported.
        missingId:
        {
            id = R.id.autocutButtonView;
            // findChildViewById searches the root's descendants, not the root itself; a view found
            // under this id but of another class makes the cast throw ClassCastException before
            // the null check.
            TextView autocutButtonView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (autocutButtonView == null) {
                break missingId;
            }

            id = R.id.autocutGroup;
            Group autocutGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (autocutGroup == null) {
                break missingId;
            }

            id = R.id.autocutNextButtonView;
            TextView autocutNextButtonView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (autocutNextButtonView == null) {
                break missingId;
            }

            id = R.id.bottomBarrier;
            Barrier bottomBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
            if (bottomBarrier == null) {
                break missingId;
            }

            id = R.id.commonBottomButtonsGroup;
            Group commonBottomButtonsGroup = (Group) ViewBindings.findChildViewById(rootView, id);
            if (commonBottomButtonsGroup == null) {
                break missingId;
            }

            id = R.id.galleryAlbumsListContainer;
            FrameLayout galleryAlbumsListContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (galleryAlbumsListContainer == null) {
                break missingId;
            }

            id = R.id.galleryBackView;
            AppCompatImageView galleryBackView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (galleryBackView == null) {
                break missingId;
            }

            id = R.id.galleryNextButtonView;
            TextView galleryNextButtonView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (galleryNextButtonView == null) {
                break missingId;
            }

            id = R.id.galleryNextParentView;
            // This is the one lookup without a cast, so a view of any type with this id is
            // accepted.
            View galleryNextParentView = ViewBindings.findChildViewById(rootView, id);
            if (galleryNextParentView == null) {
                break missingId;
            }

            // The root is taken directly; a root that is not a ConstraintLayout throws
            // ClassCastException here, after the nine lookups above have already passed.
            ConstraintLayout galleryParentView = (ConstraintLayout) rootView;

            id = R.id.gallerySelectionDescription;
            TextView gallerySelectionDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (gallerySelectionDescription == null) {
                break missingId;
            }

            id = R.id.galleryTabs;
            TabLayout galleryTabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (galleryTabs == null) {
                break missingId;
            }

            id = R.id.galleryTitleArrowView;
            ImageView galleryTitleArrowView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (galleryTitleArrowView == null) {
                break missingId;
            }

            id = R.id.galleryTitleView;
            TextView galleryTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (galleryTitleView == null) {
                break missingId;
            }

            id = R.id.galleryTitleViewContainer;
            LinearLayout galleryTitleViewContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (galleryTitleViewContainer == null) {
                break missingId;
            }

            id = R.id.galleryViewPager;
            // The cast requires the view under this id to be a ViewPager2; any other class throws
            // ClassCastException.
            ViewPager2 galleryViewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (galleryViewPager == null) {
                break missingId;
            }

            id = R.id.selectedItemsAutoCutRecyclerView;
            RecyclerView selectedItemsAutoCutRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (selectedItemsAutoCutRecyclerView == null) {
                break missingId;
            }

            id = R.id.selectedItemsRecyclerView;
            RecyclerView selectedItemsRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (selectedItemsRecyclerView == null) {
                break missingId;
            }

            // rootView is passed twice, once cast as the root and once as galleryParentView, so
            // both fields refer to the same view.
            return new FragmentGalleryPagerBinding((ConstraintLayout) rootView, autocutButtonView,
                    autocutGroup, autocutNextButtonView, bottomBarrier, commonBottomButtonsGroup,
                    galleryAlbumsListContainer, galleryBackView, galleryNextButtonView,
                    galleryNextParentView, galleryParentView, gallerySelectionDescription,
                    galleryTabs, galleryTitleArrowView, galleryTitleView, galleryTitleViewContainer,
                    galleryViewPager, selectedItemsAutoCutRecyclerView, selectedItemsRecyclerView);
        }
        // getResourceName gives the package:type/entry form, for example a name ending in
        // id/bottomBarrier when the barrier was missing.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null keeps both the @NonNull result of bind and the
        // non-null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
