/*
 * Wraps FragmentManager transactions for adding, replacing and clearing fragments, and builds and
 * shows an InfoAlertDialogFragment. Each helper opens and commits its own transaction, so callers
 * never handle transactions.
 */
package com.fenriro.sdk.core.ui.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.fenriro.sdk.core.ui.InfoAlertDialogFragment

fun FragmentManager.addFragment(fragment: Fragment, tag: String, containerId: Int, addToBackStack: Boolean = false) {
    val transaction = this.beginTransaction()
        .add(containerId, fragment, tag)

    // The back-stack entry reuses the fragment's tag as its name, so it can later be popped by
    // that name.
    if (addToBackStack) {
        transaction.addToBackStack(tag)
    }

    transaction.commit()
}

fun FragmentManager.removeAllFragmentsImmediate() {
    val transaction = this.beginTransaction()
    for (fragment in this.fragments) {
        transaction.remove(fragment)
    }
    // commitNow applies the removals synchronously instead of scheduling them as commit() does.
    transaction.commitNow()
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

    // This lets the commit run after the host's state is saved, where commit() would throw.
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
    val dialog = InfoAlertDialogFragment()
    dialog.setMessage(msg)
    dialog.setAllowButtonTitle(btnTitle)
    dialog.setAllowButtonAction(onBtnClick)
    dialog.setActionOnBack(onBack)
    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    dialog.show(this, "InfoAlertDialogFragment")
}
