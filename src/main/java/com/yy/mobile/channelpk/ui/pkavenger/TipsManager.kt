/*
 * Shows PK invitation tips as views added straight to the WindowManager, with at most one tracked
 * in mCurTipsView. Each show method first removes the current tip, then builds a portrait or
 * landscape tip. Invitation tips also take a top offset. The method wires the tip's OK button to
 * removeTips, adds it, and records it. addTips and removeTips catch and log any window errors
 * instead of throwing.
 */
package com.yy.mobile.channelpk.ui.pkavenger

import android.content.Context
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager

import com.yy.mobile.channelpk.ui.pkavenger.tips.PKAveBeInvitedLandTip
import com.yy.mobile.channelpk.ui.pkavenger.tips.PKAveBeInvitedTip
import com.yy.mobile.channelpk.ui.pkavenger.tips.PKAveInvitationLandTip
import com.yy.mobile.channelpk.ui.pkavenger.tips.PKAveInvitationTip
import com.yy.mobile.util.log.MLog

class TipsManager(val context: Context) {

    private val TAG = "TipsManager"
    private var mCurTipsView: View? = null
    /**
     * If the system service is null, every show, add and remove call does nothing.
     */
    private var mWindowManager: WindowManager? = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?

    fun showInvitationTips(offset: Float) {
        MLog.debug(TAG, "showInvitationTips offset:$offset")
        // Removing first detaches the earlier overlay before mCurTipsView is overwritten.
        // Otherwise the old view would stay in the window with no reference to it.
        removeTips()
        mWindowManager?.let {
            var tip = PKAveInvitationTip(context)
            tip.setTipTopOffset(offset)
            // Tapping OK removes whichever tip is current when the tap happens.
            tip.setOnOKBtnClickListener {
                removeTips()
            }

            // A failed add is only logged, yet the tip is still recorded. The next removeTips then
            // throws on removal, and that exception is caught.
            addTips(tip)
            mCurTipsView = tip
        }
    }

    fun showInvitationLandTips(offset: Float) {
        MLog.debug(TAG, "showInvitationLandTips offset:$offset")
        removeTips()
        mWindowManager?.let {
            var tip = PKAveInvitationLandTip(context)
            tip.setTipTopOffset(offset)
            tip.setOnOKBtnClickListener {
                removeTips()
            }

            addTips(tip)
            mCurTipsView = tip
        }
    }

    fun showBeInvitedTips() {
        MLog.debug(TAG, "showBeInvitedTips")
        removeTips()
        mWindowManager?.let {
            var tip = PKAveBeInvitedTip(context)
            tip.setOnOKBtnClickListener {
                removeTips()
            }

            addTips(tip)
            mCurTipsView = tip
        }
    }

    fun showBeInvitedLandTips() {
        MLog.debug(TAG, "showBeInvitedLandTips")
        removeTips()
        mWindowManager?.let {
            var tip = PKAveBeInvitedLandTip(context)
            tip.setOnOKBtnClickListener {
                removeTips()
            }

            addTips(tip)
            mCurTipsView = tip
        }
    }

    fun addTips(view: View) {
        mWindowManager?.let {
            try {
                val params = WindowManager.LayoutParams()
                // A transparent pixel format lets the tip's see-through areas show the content
                // underneath. The other window settings keep their defaults.
                params.format = PixelFormat.TRANSPARENT

                it.addView(view, params)
            } catch (e: Exception) {
                e.printStackTrace()
                MLog.debug(TAG, "addTips error ${e.message}")
            }
        }
    }

    fun removeTips() {
        mWindowManager?.let {
            mCurTipsView?.let { view ->
                try {
                    // Detaches the view synchronously. The finally block clears mCurTipsView even
                    // when removal throws, so the same view is not tried again.
                    it.removeViewImmediate(view)
                } catch (e: Exception) {
                    e.printStackTrace()
                    MLog.debug(TAG, "removeTips error ${e.message}")
                } finally {
                    mCurTipsView = null
                }
            }
        }
    }
}
