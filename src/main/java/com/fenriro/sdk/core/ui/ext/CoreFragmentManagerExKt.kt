package com.fenriro.sdk.core.ui.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.fenriro.sdk.core.ui.InfoAlertDialogFragment

fun FragmentManager.addFragment(fragment: Fragment, tag: String, containerId: Int, addToBackStack: Boolean = false) {
    val transaction = this.beginTransaction()
        .add(containerId, fragment, tag)

    if (addToBackStack) {
        transaction.addToBackStack(tag)
    }

    // commit is asynchronous and throws if called after the host's state was saved.
    transaction.commit()
}

fun FragmentManager.removeAllFragmentsImmediate() {
    val tr = this.beginTransaction()
    for (fragment in this.fragments) {
        tr.remove(fragment)
    }
    // commitNow runs synchronously and cannot be combined with a back stack; every fragment,
    // including shown dialogs, is removed.
    tr.commitNow()
}

fun FragmentManager.replaceFragment(
    fragment: Fragment,
    tag: String,
    containerId: Int,
    addToBackStack: Boolean = false,
    allowStateLoss: Boolean = false
) {
    val transaction = this.beginTransaction()
        .replace(containerId, fragment, tag)
        .setReorderingAllowed(true)

    if (addToBackStack) {
        transaction.addToBackStack(tag)
    }

    // Skips the saved-state check, so the replace may be lost if the activity is recreated.
    if (allowStateLoss) {
        transaction.commitAllowingStateLoss()
    } else {
        transaction.commit()
    }
}

fun FragmentManager.showInfoAlertDialog(
    msg: String,
    btnTitle: String,
    canceledOnTouchOutside: Boolean = true,
    onBtnClick: () -> Unit,
    onBack: () -> Unit = { }
) {
    val idf = InfoAlertDialogFragment()
    idf.setMessage(msg)
    idf.setAllowButtonTitle(btnTitle)
    idf.setAllowButtonAction(onBtnClick)
    idf.setActionOnBack(onBack)
    idf.setCanceledOnTouchOutside(canceledOnTouchOutside)
    // The fixed tag is shared by every dialog shown this way.
    idf.show(this, "InfoAlertDialogFragment")
}
