/*
 * Gives the revenge-challenge dialogs a shared frame. Each subclass names a layout, which is
 * inflated without attaching to the container. It also names a tag, under which show() adds the
 * fragment and returns the dialog for chaining.
 */
package com.yy.mobile.channelpk.ui.pkavenger.dialog

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A revenge-challenge dialog, showing the layout that onGetLayoutResId() names. */
abstract class BasePKAveDialog : DialogFragment() {

    abstract fun onGetShowTag(): String

    @LayoutRes
    abstract fun onGetLayoutResId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(onGetLayoutResId(), container, false)

    fun show(manager: FragmentManager): BasePKAveDialog {
        show(manager, onGetShowTag())
        return this
    }

    fun hide() {
        // Allowing state loss lets hide() dismiss even after the host has saved its state, instead
        // of throwing.
        dismissAllowingStateLoss()
    }

    fun isNetworkAvailable(): Boolean {
        // context is null once the dialog is detached, so the check then gives false instead of
        // throwing.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
