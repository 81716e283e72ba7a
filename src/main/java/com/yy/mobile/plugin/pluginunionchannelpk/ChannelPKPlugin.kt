/*
 * start() registers a ChannelPKCoreImpl under IChannelPKCore and attaches the rank module to the
 * host's root. It then routes each state event from PluginBus to the module's start, going or end
 * hook, and any other state is ignored. stop() drops that subscription and destroys the module.
 */
package com.yy.mobile.plugin.pluginunionchannelpk

import android.support.v4.app.FragmentActivity
import android.view.View
import com.yy.mobile.channelpk.coremodule.core.ChannelPKCoreImpl
import com.yy.mobile.channelpk.coremodule.core.ChannelPkInfo
import com.yy.mobile.channelpk.coremodule.core.IChannelPKCore
import com.yy.mobile.channelpk.coremodule.event.ChannelPK_OnStateChanged_EventArgs
import com.yy.mobile.channelpk.ui.module.PKRankSvgaV2Module
import com.yymobile.core.ICoreManagerBase
import example.pk.PkServer
import io.reactivex.disposables.CompositeDisposable

/**
 * The plug-in's entry: the host starts it with its live room's activity and root view, and stops it
 * when the room closes.
 */
class ChannelPKPlugin(private val server: PkServer) {
    private val mModule = PKRankSvgaV2Module()
    private val mDisposables = CompositeDisposable()

    fun start(activity: FragmentActivity, root: View) {
        ICoreManagerBase.addCore(IChannelPKCore::class.java, ChannelPKCoreImpl(server))
        mModule.attach(activity.layoutInflater, root)
        // PublishSubject replays nothing, so a state posted before this subscription never reaches
        // the module.
        mDisposables.add(PluginBus.get().register(ChannelPK_OnStateChanged_EventArgs::class.java).subscribe {
            when (it.state) {
                ChannelPkInfo.STATE_START -> mModule.onPkStart()
                ChannelPkInfo.STATE_GOING -> mModule.onPkGoing()
                ChannelPkInfo.STATE_END -> mModule.onPkEnd()
            }
        })
    }

    fun stop() {
        // clear() disposes the subscription but leaves the container usable, so a later start()
        // can add to it again.
        mDisposables.clear()
        mModule.onDestroy()
    }
}
