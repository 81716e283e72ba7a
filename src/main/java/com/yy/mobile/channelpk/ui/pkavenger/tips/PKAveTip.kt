package com.yy.mobile.channelpk.ui.pkavenger.tips

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.FrameLayout

import com.yy.mobile.plugin.pluginunionchannelpk.R

/** A revenge-challenge tip: its layout, with an ok button, placed at a top offset. */
open class PKAveTip(context: Context, @LayoutRes layoutResId: Int) : FrameLayout(context) {

    init {
        View.inflate(context, layoutResId, this)
    }

    fun setOnOKBtnClickListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.ok_btn)?.setOnClickListener(listener)
    }

    fun setTipTopOffset(offset: Float) {
        setPadding(0, offset.toInt(), 0, 0)
    }
}
