/*
 * Shows a one-button result dialog for a revenge challenge and picks its wording from a type
 * stored in the fragment arguments. A caller sets that type with acceptNow, mySelfAcceptNow or
 * refuseNow before showing the dialog, and onCreate reads it back once. onViewCreated then fetches
 * the current PK info from the channel PK core, fills the title and content views, and colors part
 * of the content. If no PK info is available, the dialog hides itself before any view is bound.
 */
package com.yy.mobile.channelpk.ui.pkavenger.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.yy.mobile.channelpk.coremodule.core.IChannelPKCore
import com.yy.mobile.channelpk.utils.TextUtils
import com.yy.mobile.plugin.pluginunionchannelpk.R
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yyproto.utils.FP

class PKAveConfirmDialog : BasePKAveDialog() {

    private var mTitle1: TextView? = null
    private var mTitle2: TextView? = null
    private var mContent: TextView? = null
    private var mDialogType = 0 // 0: 对方接受，1：本人接受，2：拒绝

    companion object {

        private const val TAG = "PKAveConfirmDialog"
        private var PARAMS_DIALOG_TYPE = "PARAMS_DIALOG_TYPE"

        fun newInstance(): PKAveConfirmDialog {
            return PKAveConfirmDialog()
        }
    }

    override fun onGetShowTag(): String {
        return TAG
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_pk_ave_confirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing type falls back to 0, so a dialog shown without a builder call shows the
            // opponent-accepted wording.
            mDialogType = it.getInt(PARAMS_DIALOG_TYPE, 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Taps outside the window do not dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channelPkNotifyInfo = ICoreManagerBase.getCore(IChannelPKCore::class.java).getChannelPkInfo()
        if (channelPkNotifyInfo == null) {
            MLog.info(TAG, "channelPkNotifyInfo = null")
            // Without PK info there is no opponent nickname to show, so the dialog hides before
            // binding any view.
            hide()
            return
        }

        mTitle1 = view.findViewById<View>(R.id.title) as TextView
        mTitle2 = view.findViewById<View>(R.id.title1) as TextView
        mContent = view.findViewById<View>(R.id.content) as TextView

        (view.findViewById<View>(R.id.ok_btn) as View).setOnClickListener {
            hide()
        }

        // The nickname is shortened by handleMaxText with a limit of 10 and shared by both titles.
        val rname = TextUtils.handleMaxText(channelPkNotifyInfo.rnick, 10) // 对方昵称
        mTitle1?.let {
            // Types 0 and 1 share this view with different text. Type 2 leaves it INVISIBLE, still
            // taking layout space, and shows mTitle2 instead.
            it.visibility = if (mDialogType == 0 || mDialogType == 1) View.VISIBLE else View.INVISIBLE
            if (mDialogType == 0) it.text = "${rname}已接受复仇挑战"
            else it.text = "你已接受复仇挑战"
        }
        mTitle2?.let {
            it.visibility = if (mDialogType == 2) View.VISIBLE else View.INVISIBLE
            it.text = "${rname}拒绝接受复仇挑战"
        }
        mContent?.let {
            // The content text is set for every type, but only types 0 and 1 make it visible.
            it.visibility = if (mDialogType == 0 || mDialogType == 1) View.VISIBLE else View.INVISIBLE
            it.text = "本场欢乐斗惩罚时间结束后，将自动与对方主播开启欢乐斗复仇挑战"
        }

        // This must run after the content text is set, because the span is built from the view's
        // current text.
        updateContentSpan()
    }

    private fun updateContentSpan() {
        mContent?.let {
            val conStr = it.text
            if (!FP.empty(conStr)) {
                val msp = SpannableStringBuilder(conStr)
                val startIndex = msp.indexOf("惩罚")
                // highlights "惩罚时间结束"
                val endIndex = startIndex + 6
                msp.setSpan(ForegroundColorSpan(Color.parseColor("#ffdd00")),
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Replacing the text with the spanned copy shows that range in #ffdd00.
                it.text = msp
            }
        }
    }

    /**
     * Each builder replaces the arguments with a bundle that holds only the type. It has to run
     * before onCreate reads the arguments.
     */
    fun acceptNow(): PKAveConfirmDialog {
        arguments?.clear()
        val bundle = Bundle()
        bundle.putInt(PARAMS_DIALOG_TYPE, 0)
        arguments = bundle
        return this
    }

    fun mySelfAcceptNow(): PKAveConfirmDialog {
        arguments?.clear()
        val bundle = Bundle()
        bundle.putInt(PARAMS_DIALOG_TYPE, 1)
        arguments = bundle
        return this
    }

    fun refuseNow(): PKAveConfirmDialog {
        arguments?.clear()
        val bundle = Bundle()
        bundle.putInt(PARAMS_DIALOG_TYPE, 2)
        arguments = bundle
        return this
    }
}
