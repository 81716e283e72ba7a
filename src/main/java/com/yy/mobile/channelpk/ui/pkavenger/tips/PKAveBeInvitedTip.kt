/*
 * A PKAveTip fixed to the be-invited layout; only the layout differs.
 */
package com.yy.mobile.channelpk.ui.pkavenger.tips

import android.content.Context

import com.yy.mobile.plugin.pluginunionchannelpk.R

class PKAveBeInvitedTip(context: Context) : PKAveTip(context, R.layout.layout_pk_ave_be_invited_tip)
