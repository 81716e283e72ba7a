/*
 * Shows a single title set through title(), read back in onViewCreated, and closes when ok is
 * clicked.
 */
package com.yy.mobile.channelpk.ui.pkavenger.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.yy.mobile.plugin.pluginunionchannelpk.R

class PKRevComDialog : BasePKAveDialog() {

    companion object {
        private const val TAG = "PKRevComDialog"
        private const val PARAMS_TITLE = "PARAMS_TITLE"

        fun newInstance(): PKRevComDialog {
            return PKRevComDialog()
        }
    }

    override fun onGetShowTag(): String {
        return TAG
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_pk_rev_com
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.title) as TextView).text = arguments?.getString(PARAMS_TITLE)
        view.findViewById<View>(R.id.ok_btn)?.setOnClickListener {
            hide()
        }
    }

    /**
     * It replaces the whole arguments bundle, so it must come before show(); without it the title
     * reads null and the TextView shows nothing.
     */
    fun title(title: String): PKRevComDialog {
        val bundle = Bundle()
        bundle.putString(PARAMS_TITLE, title)
        arguments = bundle
        return this
    }
}
