package com.yy.mobile.channelpk.coremodule.core;

public interface IChannelPKCore {

    /**
     * The PK info that the PK server's last notify brought; null before any PK.
     */
    ChannelPkInfo getChannelPkInfo();

    void reqPkRevengeInvite(long ruid);
}
