package com.yy.mobile.channelpk.coremodule.core

import com.yy.mobile.channelpk.coremodule.event.ChannelPK_OnStateChanged_EventArgs
import com.yy.mobile.plugin.pluginunionchannelpk.PluginBus
import example.pk.PkServer

/**
 * Keeps the PK info that the PK server's notifies bring, tells PluginBus of each state, and sends
 * the requests to the PK server.
 */
class ChannelPKCoreImpl(private val server: PkServer) : IChannelPKCore {
    private var mInfo: ChannelPkInfo? = null

    init {
        server.connect(::onNotify)
    }

    override fun getChannelPkInfo(): ChannelPkInfo? = mInfo

    override fun reqPkRevengeInvite(ruid: Long) {
        server.send(PkServer.Request("reqPkRevengeInvite", ruid))
    }

    private fun onNotify(notify: PkServer.Notify) {
        val info = mInfo ?: ChannelPkInfo().also { mInfo = it }
        info.state = notify.state
        info.lDivision = notify.division
        info.lPhase = notify.phase
        info.effectTypeV2 = notify.effectTypeV2
        info.lgrowthValue = notify.growthValue
        info.rnick = notify.rnick
        info.isRevenge = notify.revenge
        PluginBus.get().post(ChannelPK_OnStateChanged_EventArgs(notify.state))
    }
}
