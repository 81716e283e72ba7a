/*
 * Carries no data; posting it on PluginBus marks an invite click.
 */
package com.yy.mobile.channelpk.coremodule.event

class ChannelPK_OnInvitedClick_EventArgs
