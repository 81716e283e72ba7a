/*
 * A PKAveTip fixed to the invitation land layout; only the layout differs.
 */
package com.yy.mobile.channelpk.ui.pkavenger.tips

import android.content.Context

import com.yy.mobile.plugin.pluginunionchannelpk.R

class PKAveInvitationLandTip(context: Context) : PKAveTip(context, R.layout.layout_pk_ave_invitation_land_tip)
