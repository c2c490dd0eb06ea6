/*
 * Shows a bottom sheet with two lists for picture-in-picture settings: the layout options and the
 * actions offered by the checked layout. Both lists are filled from the shared camera view model's
 * layout settings, and choosing a layout passes it to selectPipSettings. When the settings data
 * changes, the observer rebuilds both lists.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.os.Bundle
import android.view.View
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentPipSettingsBinding
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.core.ui.ext.nonNull
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PipSettingsDialog : BottomSheetDialogFragment(R.layout.fragment_pip_settings) {
    companion object {
        const val TAG = "PipSettingsDialog"

        fun newInstance() = PipSettingsDialog()
    }

    private val binding: FragmentPipSettingsBinding by viewBinding(FragmentPipSettingsBinding::bind)

    private val cameraViewModel: CameraViewModel by sharedViewModel()

    private val layoutAdapter = PipLayoutAdapter {
        cameraViewModel.selectPipSettings(it)
    }

    /**
     * Lazy because its width reads binding margins, which exist only after the view is created. It
     * is first touched in initView.
     */
    private val actionAdapter by lazy<PipActionAdapter> {
        PipActionAdapter(
            allowedActionsWidth,
            cameraViewModel::handlePipAction
        )
    }

    // Screen width minus the horizontal margins of the actions list
    private val allowedActionsWidth by lazy {
        with(resources.displayMetrics) {
            widthPixels.minus(binding.pipSettingActionsRecyclerView.marginStart)
                .minus(binding.pipSettingActionsRecyclerView.marginEnd)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs each time the sheet's view is torn down, not only when the dialog is dismissed for
        // good.
        cameraViewModel.resetState()
    }

    private fun initView() {
        binding.pipSettingActionsRecyclerView.adapter = actionAdapter
        binding.pipSettingActionsRecyclerView.itemAnimator = null
        binding.pipSettingLayoutRecyclerView.adapter = layoutAdapter
        binding.pipSettingLayoutRecyclerView.itemAnimator = null
    }

    private fun observeData() {
        cameraViewModel.pipLayoutSettingsData.nonNull().observe(viewLifecycleOwner) {
            // The first checked setting supplies the actions. If no setting is checked, or its
            // data or actions are null, the actions list is emptied.
            val actions = it.firstOrNull { setting -> setting.checked }?.data?.availableActions?.toList() ?: emptyList()
            actionAdapter.submitList(actions)
            // toList hands the adapter a new list instance, so the adapter never holds the same
            // list object that the view model owns.
            layoutAdapter.submitList(it.toList())
        }
    }
}
