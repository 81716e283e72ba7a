package com.yy.mobile.channelpk.coremodule.event

/** state: one of ChannelPkInfo's STATE_START, STATE_GOING, STATE_END. */
class ChannelPK_OnStateChanged_EventArgs(val state: Int)
