package com.yy.mobile.channelpk.coremodule

import com.yy.mobile.channelpk.coremodule.core.IChannelPKCore
import com.yymobile.core.ICoreManagerBase

object PKRevengeUtils {
    /**
     * Whether the current PK is a revenge PK, as the core's PK info says.
     */
    @JvmStatic
    fun isRevengeForPkBarInLeftSize(): Boolean =
        ICoreManagerBase.getCore(IChannelPKCore::class.java)?.channelPkInfo?.isRevenge == true
}
