/*
 * Inflates the layout id returned by onGetLayoutResId into the given container, attaches it and
 * keeps it as mRootView. Subclasses override the layout id and attach target. The PK start, going
 * and end hooks do nothing here.
 */
package com.yy.mobile.channelpk.ui.module.base

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.yy.mobile.channelpk.ui.PKModule

open class LayoutModule : PKModule() {

    /**
     * 返回module渲染到哪一部分
     */
    override fun onViewAttach(): Int {
        return -1
    }

    /**
     * 渲染到当前视图的layout id
     */
    @LayoutRes
    open fun onGetLayoutResId(): Int {
        return -1
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        // Inflating with attachToRoot false and then calling addView returns the inflated view
        // itself rather than the container, so it can be stored. A null inflater throws.
        mRootView = inflater!!.inflate(onGetLayoutResId(), container, false)?.also {
            container?.addView(it)
        }

        return mRootView
    }

    override fun onPkStart() {
        
    }

    override fun onPkGoing() {
        
    }

    override fun onPkEnd() {
        
    }
}
