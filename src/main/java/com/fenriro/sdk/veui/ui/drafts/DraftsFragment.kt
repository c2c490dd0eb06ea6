/*
 * Shows saved drafts in a grid and passes draft picks and removals between the list, a view model
 * and the host. The adapter reports item taps and options taps, and both call into the view model.
 * The view model answers through two observed streams: one carries the draft list and one carries
 * single actions. A removal request opens a confirmation dialog before the view model removes the
 * draft. A changed current draft goes to the result handler found at attach time, and it is
 * skipped whenever that handler is null.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getColumnsNumber
import com.fenriro.sdk.core.ui.EqualGridSpacingDecoration
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentDraftsBinding
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

class DraftsFragment : SdkBaseFragment(R.layout.fragment_drafts) {
    private val binding by viewBinding(FragmentDraftsBinding::bind)
    /**
     * The activity is passed as an injection parameter, and requireActivity throws when detached.
     * First access therefore has to happen while attached, which the adapter's creation in
     * initView satisfies.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity())
    }
    private val confirmationDialogProvider: ConfirmationDialogProvider by inject()

    private val viewModel: DraftsViewModel by viewModel()

    /**
     * Built on first access from initView on the main thread, so no locking is needed. It reads
     * durationFormatter and draftNameProvider, declared below, which works because those delegates
     * resolve only when read.
     */
    private val draftsAdapter: DraftAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DraftAdapter(
            imageLoader = imageLoader,
            durationFormatter = durationFormatter,
            draftNameProvider = draftNameProvider,
            onItemClicked = ::onDraftClicked,
            onOptionsClicked = ::onDraftOptionsClicked,
        )
    }

    private val durationFormatter: DurationFormatter by inject(named("draftDurationFormatter"))
    private val draftNameProvider: DraftNameGenerator by inject()

    /**
     * Set in onAttach and cleared in onDetach. It stays null when neither the parent fragment nor
     * the context implements the callback.
     */
    private var resultHandler: OnDraftResultHandler? = null

    override fun getViewsToApplyInsets(): Sequence<View> = sequenceOf(binding.draftsTitleView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked first. When this fragment is nested inside one that
        // implements the callback, that fragment gets results even if the activity implements it
        // too.
        resultHandler = if (parentFragment is OnDraftResultHandler) {
            parentFragment as OnDraftResultHandler
        } else if (getContext() is OnDraftResultHandler) {
            getContext() as OnDraftResultHandler
        } else {
            // Both branches only log and leave the handler null. Later current-draft changes are
            // then silently skipped.
            if (getContext() == null) {
                SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
            } else {
                SdkLogger.error(
                    javaClass.simpleName,
                    "Can not get ${OnDraftResultHandler::class.java.simpleName} callback"
                )
            }
            null
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps a detached fragment from holding on to its former host.
        resultHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        observeData()
    }

    companion object {
        const val TAG = "DraftsFragment"

        @JvmStatic
        fun newInstance(): DraftsFragment {
            return DraftsFragment()
        }
    }

    private fun initView() {
        with(binding) {
            // The click listener ignores repeated taps within an interval, so one back press is
            // sent per burst.
            draftsBackView.setOneFirePerIntervalClickListener { activity?.onBackPressed() }
            with(draftsRecyclerView) {
                // The column count comes from a theme attribute, so hosts can change the grid
                // width through styling.
                val columnsNumber = context.getColumnsNumber(R.attr.draftColumnsNumber)
                layoutManager = GridLayoutManager(context, columnsNumber)
                addItemDecoration(
                    EqualGridSpacingDecoration(
                        edgeSpacing = resources.getDimensionPixelSize(R.dimen.grid_spacing)
                    )
                )
                adapter = draftsAdapter
            }
        }
    }

    private fun observeData() {
        // An empty list shows the empty description and hides the grid. A list of three drafts
        // does the reverse.
        viewModel.draftsData.nonNull().observe(viewLifecycleOwner) { draft ->
            draftsAdapter.submitList(draft)
            binding.draftsEmptyDescriptionView.isVisible = draft.isEmpty()
            binding.draftsRecyclerView.isGone = draft.isEmpty()
        }

        // Each action is read through contentIfNotHandled, and nothing happens when that yields
        // null.
        viewModel.draftActionData.nonNull().observe(viewLifecycleOwner, Observer { event ->
            event?.contentIfNotHandled?.let { action ->
                when (action) {
                    is DraftsViewModel.DraftAction.RemoveIntent ->
                        confirmDraftRemoval(action.draft)
                    is DraftsViewModel.DraftAction.CurrentChanged ->
                        resultHandler?.handleCurrentDraftChanged(action.draft)
                    DraftsViewModel.DraftAction.Error ->
                        binding.draftsParentView.showSnackbar(R.string.error_open_draft)
                }
            }
        })
    }

    private fun confirmDraftRemoval(draft: Draft) {
        // The dialog uses the child fragment manager and only a weak reference to the context. The
        // draft is removed only on the positive answer, and cancelling just logs.
        confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = DraftAlertType.REMOVE,
            doOnPositive = {
                SdkLogger.debug(TAG, "Remove draft: $draft")
                viewModel.removeDraft(draft)
            },
            doOnNegative = {
                SdkLogger.debug(TAG, "Cancel draft removal: $draft")
            },
        )
    }

    private fun onDraftClicked(draft: Draft) {
        SdkLogger.debug(TAG, "Draft clicked: $draft")
        viewModel.setCurrentDraft(draft)
    }

    /**
     * The first option makes the draft current. The second sends a removal intent to the view
     * model rather than removing the draft directly.
     */
    private fun onDraftOptionsClicked(draft: Draft, anchor: View) {
        SdkLogger.debug(TAG, "Draft options clicked: $draft")
        viewModel.draftOptionsDialogProvider.show(
            parent = requireView(),
            anchor = anchor,
            doOnFirstAction = { viewModel.setCurrentDraft(draft) },
            doOnSecondAction = { viewModel.sendDraftRemoveIntentEvent(draft) },
        )
    }
}
