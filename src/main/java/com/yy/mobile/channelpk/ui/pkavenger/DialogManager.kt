/*
 * Shows one PK dialog at a time through a single FragmentManager. Each show method logs, hides the
 * dialog held in mDialog, builds a new dialog, and stores what show returns as the new mDialog.
 * The invitation variants copy the caller's bundle into the dialog's arguments after setting the
 * invited flag. Callers can switch between dialogs in any order, because every switch goes through
 * the hide step.
 */
package com.yy.mobile.channelpk.ui.pkavenger

import android.os.Bundle
import android.support.v4.app.FragmentManager

import com.yy.mobile.channelpk.ui.pkavenger.dialog.BasePKAveDialog
import com.yy.mobile.channelpk.ui.pkavenger.dialog.PKAveBeInvitedDialog
import com.yy.mobile.channelpk.ui.pkavenger.dialog.PKAveConfirmDialog
import com.yy.mobile.channelpk.ui.pkavenger.dialog.PKAveInvitationDialog
import com.yy.mobile.channelpk.ui.pkavenger.dialog.PKRevComDialog
import com.yy.mobile.util.log.MLog

class DialogManager(private val fragmentManager : FragmentManager) {

    val TAG: String = "RevDialogManager"

    /**
     * Holds the result of the last show call. Every show method hides it before replacing it.
     */
    var mDialog: BasePKAveDialog? = null

    fun showInvitationDialog(bundle: Bundle?) {
        MLog.debug(TAG, "showInvitationDialog")
        mDialog?.hide()
        var dialog = PKAveInvitationDialog.newInstance()
                .invited(false)
        // With a non-null bundle, the invited flag is written into the caller's bundle, and that
        // bundle replaces the dialog's arguments. With null, the dialog keeps whatever arguments
        // it already has.
        bundle?.let {
            it.putBoolean(PKAveInvitationDialog.PARAMS_IS_INVITED, false)
            dialog.arguments?.clear()
            dialog.arguments = bundle
        }

        mDialog = dialog.show(fragmentManager)
    }

    fun showInvitatedDialog(bundle: Bundle?) {
        MLog.debug(TAG, "showInvitatedDialog")
        mDialog?.hide()
        var dialog = PKAveInvitationDialog.newInstance()
                .invited(true)
        bundle?.let {
            // Same as the invitation case, but the flag is set to true.
            it.putBoolean(PKAveInvitationDialog.PARAMS_IS_INVITED, true)
            dialog.arguments?.clear()
            dialog.arguments = bundle
        }
        mDialog = dialog.show(fragmentManager)
    }

    fun showBeInvitedDialog(bundle: Bundle?){
        MLog.debug(TAG, "showBeInvitedDialog")
        mDialog?.hide()
        var dialog = PKAveBeInvitedDialog.newInstance()
        // The bundle is passed through unchanged. No invited flag is added here.
        bundle?.let {
            dialog.arguments?.clear()
            dialog.arguments = bundle
        }
        mDialog = dialog.show(fragmentManager)
    }

    fun showAcceptDialog(){
        MLog.debug(TAG, "showAcceptDialog")
        mDialog?.hide()
        mDialog = PKAveConfirmDialog.newInstance()
                .acceptNow()
                .show(fragmentManager)
    }

    fun showMySelfAcceptDialog(){
        MLog.debug(TAG, "showMySelfAcceptDialog")
        mDialog?.hide()
        mDialog = PKAveConfirmDialog.newInstance()
                .mySelfAcceptNow()
                .show(fragmentManager)
    }

    fun showRefuseDialog(){
        MLog.debug(TAG, "showRefuseDialog")
        mDialog?.hide()
        mDialog = PKAveConfirmDialog.newInstance()
                .refuseNow()
                .show(fragmentManager)
    }

    fun showComDialog(title: String){
        MLog.debug(TAG, "showComDialog : $title")
        mDialog?.hide()
        mDialog = PKRevComDialog.newInstance().title(title).show(fragmentManager)
    }

    /**
     * Hides the dialog but leaves mDialog set, so the next show call hides it again before
     * replacing it.
     */
    fun dismissDialog(){
        mDialog?.hide()
    }
}
