/*
 * Builds both texts in onViewCreated from the arguments, which the caller fills under
 * PKAveInvitationDialog's keys, and its ok button only dismisses.
 */
package com.yy.mobile.channelpk.ui.pkavenger.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.yy.mobile.channelpk.utils.TextUtils
import com.yy.mobile.plugin.pluginunionchannelpk.R

/**
 * Tells the anchor of a revenge challenge: the inviter and the terms, under PKAveInvitationDialog's
 * keys.
 */
class PKAveBeInvitedDialog : BasePKAveDialog() {

    companion object {
        private const val TAG = "PKAveBeInvitedDialog"

        fun newInstance(): PKAveBeInvitedDialog {
            return PKAveBeInvitedDialog()
        }
    }

    override fun onGetShowTag(): String {
        return TAG
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_pk_ave_be_invited
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to an empty bundle, so the name is empty and both numbers
        // show 0; the net-win percent gets "%" appended, so 20 shows as 20%.
        val args = arguments ?: Bundle()
        // A name over 10 characters is cut: a 12-character name shows its first 10 plus "...".
        val rName = TextUtils.handleMaxText(args.getString(PKAveInvitationDialog.PARAMS_RNAME, ""), 10)
        (view.findViewById<View>(R.id.title) as TextView).text = String.format("主播 %s 向你发起复仇挑战", rName)
        (view.findViewById<View>(R.id.content) as TextView).text = String.format(
            "下一场欢乐斗对方获得%s票且净胜%s以上票数，即复仇成功",
            args.getLong(PKAveInvitationDialog.PARAMS_AVGMINTICKET, 0).toString(),
            args.getInt(PKAveInvitationDialog.PARAMS_NETWINPERCENT, 0).toString() + "%"
        )
        // The ?. leaves the dialog without an ok listener when the layout has no ok_btn.
        view.findViewById<View>(R.id.ok_btn)?.setOnClickListener {
            hide()
        }
    }
}
