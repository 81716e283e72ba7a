/*
 * Shows a dialog that lets the user send a revenge challenge invite to the opposing anchor, or a
 * waiting state when an invite already exists. Its values come from fragment arguments, read once
 * in onCreate. onViewCreated binds the views and writes the title and the ticket and percent
 * condition. It highlights that condition and subscribes to invite clicks through a
 * CompositeDisposable, which onDestroyView clears. A click that passes isNetworkAvailable sends
 * reqPkRevengeInvite for mRUid and posts ChannelPK_OnInvitedClick_EventArgs on PluginBus. A click
 * that fails the check shows a failure dialog instead.
 */
package com.yy.mobile.channelpk.ui.pkavenger.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.yy.mobile.channelpk.coremodule.core.IChannelPKCore
import com.yy.mobile.channelpk.coremodule.event.ChannelPK_OnInvitedClick_EventArgs
import com.yy.mobile.channelpk.utils.RxViewUtlis
import com.yy.mobile.channelpk.utils.TextUtils
import com.yy.mobile.plugin.pluginunionchannelpk.PluginBus
import com.yy.mobile.plugin.pluginunionchannelpk.R
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase
import com.yyproto.utils.FP

import io.reactivex.disposables.CompositeDisposable

class PKAveInvitationDialog : BasePKAveDialog() {

    private var mInviteBtn: View? = null
    private var mWaitBtn: View? = null
    private var mContent: TextView? = null
    private var mTitle: TextView? = null
    private var mIsInvited = false
    private var mRUid = 0L
    private var mRName: String = ""
    private var mNetWinPercent = 0
    private var mAvgMinTicket = 0L
    /**
     * Holds the invite-click subscription. It is cleared in onDestroyView so the handler does not
     * outlive the view.
     */
    private var mCompositeDisposable = CompositeDisposable()

    companion object {
        // Of these argument keys, only PARAMS_IS_INVITED is written by this class, through
        // invited. All of them are read in onCreate.
        val PARAMS_IS_INVITED = "PARAMS_IS_INVITED"
        val PARAMS_RUID = "PARAMS_RUID"
        val PARAMS_RNAME = "PARAMS_RNAME"
        val PARAMS_NETWINPERCENT = "PARAMS_NETWINPERCENT"
        val PARAMS_AVGMINTICKET = "PARAMS_AVGMINTICKET"

        private const val START_HOLDER = "获得"
        private const val END_HOLDER = "票数"
        private const val TAG = "PKAveInvitationDialog"

        fun newInstance(): PKAveInvitationDialog {
            return PKAveInvitationDialog()
        }
    }

    override fun onGetShowTag(): String {
        return TAG
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_pk_ave_invitation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing keys fall back to false, 0 or an empty string.
            mIsInvited = it.getBoolean(PARAMS_IS_INVITED, false)
            mRUid = it.getLong(PARAMS_RUID, 0)
            mRName = it.getString(PARAMS_RNAME, "")
            mNetWinPercent = it.getInt(PARAMS_NETWINPERCENT, 0)
            mAvgMinTicket = it.getLong(PARAMS_AVGMINTICKET, 0)
        }
        MLog.debug(TAG, "mIsInvited： ${mIsInvited} mRUid: ${mRUid} mRName: ${mRName} percent: ${mNetWinPercent} minTicket: $mAvgMinTicket")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mInviteBtn = view.findViewById<View>(R.id.invite_btn) as View
        mContent = view.findViewById<View>(R.id.content) as TextView
        mTitle = view.findViewById<View>(R.id.title) as TextView
        // The wait button starts hidden. The mIsInvited check further down sets its final
        // visibility.
        mWaitBtn = (view.findViewById<View>(R.id.wait_btn) as View).apply {
            visibility = View.INVISIBLE
        }
        // RxViewUtlis.clicks is given the invite button and 500L, and each click it emits runs the
        // handler below.
        mCompositeDisposable.add(RxViewUtlis.clicks(mInviteBtn, 500L).subscribe({
            if (isNetworkAvailable()) {
                ICoreManagerBase.getCore(IChannelPKCore::class.java).reqPkRevengeInvite(mRUid)
                PluginBus.get().post(ChannelPK_OnInvitedClick_EventArgs())
            } else {
                // fragmentManager is null once the fragment is detached, and in that case no
                // failure dialog is shown.
                fragmentManager?.let {
                    PKRevComDialog.newInstance().title("发起复仇挑战失败").show(it)
                }
            }
            // hide runs after both branches, so the dialog closes whether or not the invite was
            // sent.
            hide()
        }, {
            // Stream errors are only logged, and nothing is shown to the user.
            MLog.info(TAG, "invite click error: ${it.message}")
        }))

        mContent?.apply {
            // Worked example: mAvgMinTicket 100 and mNetWinPercent 20 give "…你获得100票且净胜20%以上票数…".
            // The percent sign is appended to the argument here, not written in the format string.
            text = String.format("下一场欢乐斗你获得%s票且净胜%s以上票数，即复仇成功，将获得复仇勋章",
                    mAvgMinTicket.toString(), mNetWinPercent.toString() + "%")
        }

        mTitle?.let {
            it.text = String.format("向主播 %s 发起复仇挑战", TextUtils.handleMaxText(mRName, 10))
        }

        // 主播已邀请
        if (mIsInvited) {
            // When already invited, the wait button takes the invite button's place, and an
            // INVISIBLE invite button receives no clicks.
            mInviteBtn?.visibility = View.INVISIBLE
            mWaitBtn?.visibility = View.VISIBLE
        } else {
            mInviteBtn?.visibility = View.VISIBLE
            mWaitBtn?.visibility = View.INVISIBLE
        }
        updateContentSpan()
    }

    private fun updateContentSpan() {
        this.mContent?.let {
            val str = it.text
            if (!FP.empty(str)) {
                val msp = SpannableStringBuilder(str)
                // Both markers appear in the format text above. With the example values, the span
                // runs from the first 获得 through the end of the first 票数, covering
                // "获得100票且净胜20%以上票数".
                val indexStart = msp.indexOf(START_HOLDER)
                val indexEnd = msp.indexOf(END_HOLDER)
                msp.setSpan(
                    ForegroundColorSpan(Color.parseColor("#ffdd00")), indexStart, indexEnd + END_HOLDER.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                it.text = msp
            }
        }
    }

    /**
     * Replaces the arguments with a bundle that holds only the invited flag. Call it before the
     * dialog is shown, because onCreate reads the arguments once.
     */
    fun invited(isInvited: Boolean): PKAveInvitationDialog {
        MLog.debug(TAG, "put invited ${isInvited}")
        arguments?.clear()
        val bundle = Bundle()
        bundle.putBoolean(PARAMS_IS_INVITED, isInvited)
        arguments = bundle
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the current subscription but leaves the container usable, so a recreated
        // view can add a new one.
        mCompositeDisposable.clear()
    }
}
