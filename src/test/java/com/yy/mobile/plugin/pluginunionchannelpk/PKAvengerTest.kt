/*
 * Drives the revenge dialogs and tips through DialogManager and TipsManager in a Robolectric room.
 * It checks their texts, button visibility, PluginBus events, the PK server's requests and the
 * window's tip views. Dialogs are looked up by fragment tag after the main looper runs, since
 * showing and dismissing commit fragment transactions later.
 */
package com.yy.mobile.plugin.pluginunionchannelpk

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.mobile.channelpk.coremodule.core.ChannelPkInfo.STATE_END
import com.yy.mobile.channelpk.coremodule.event.ChannelPK_OnInvitedClick_EventArgs
import com.yy.mobile.channelpk.ui.pkavenger.DialogManager
import com.yy.mobile.channelpk.ui.pkavenger.TipsManager
import com.yy.mobile.channelpk.ui.pkavenger.dialog.PKAveInvitationDialog
import example.pk.PkServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class PKAvengerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh Room, closed in
     * close().
     */
    private val room = Room()
    private val manager = DialogManager(room.activity.supportFragmentManager)
    /**
     * The 12-character name exceeds the 10-character cut, and the ruid 42 is what the invite
     * request must carry.
     */
    private val invitation = Bundle().apply {
        putLong(PKAveInvitationDialog.PARAMS_RUID, 42)
        putString(PKAveInvitationDialog.PARAMS_RNAME, "一二三四五六七八九十十一")
        putInt(PKAveInvitationDialog.PARAMS_NETWINPERCENT, 20)
        putLong(PKAveInvitationDialog.PARAMS_AVGMINTICKET, 1000)
    }

    @After
    fun close() = room.close()

    /** The dialog shown under that tag, after the looper has run; null if none. */
    private fun shown(tag: String): View? {
        // Running the looper first lets pending show and dismiss transactions commit before the
        // lookup.
        idle()
        return room.activity.supportFragmentManager.findFragmentByTag(tag)?.view
    }

    /**
     * The !! make a missing dialog or view fail the test right here.
     */
    private fun text(dialog: View?, id: Int) = dialog!!.findViewById<TextView>(id)!!.text

    private fun highlighted(text: CharSequence): String {
        // single() requires exactly one ForegroundColorSpan, so zero or several highlighted parts
        // fail, as does plain unstyled text through the cast.
        val span = (text as Spanned).getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString()
    }

    private fun click(dialog: View?, id: Int) = dialog!!.findViewById<View>(id)!!.performClick()

    @Test
    fun invitationDialogSendsTheInviteAndHides() {
        // Subscribed before the click, since PluginBus replays nothing; test() records each event.
        val clicks = PluginBus.get().register(ChannelPK_OnInvitedClick_EventArgs::class.java).test()
        manager.showInvitationDialog(invitation)
        val dialog = shown("PKAveInvitationDialog")
        // The 12-character name shows as its first 10 characters plus "...".
        assertEquals("向主播 一二三四五六七八九十... 发起复仇挑战", text(dialog, R.id.title).toString())
        assertEquals("获得1000票且净胜20%以上票数", highlighted(text(dialog, R.id.content)))
        assertEquals(View.VISIBLE, dialog!!.findViewById<View>(R.id.invite_btn)!!.visibility)
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.wait_btn)!!.visibility)

        // One click must send the request with ruid 42, post one click event and close the dialog.
        click(dialog, R.id.invite_btn)
        assertEquals(listOf(PkServer.Request("reqPkRevengeInvite", 42)), room.server.requests)
        clicks.assertValueCount(1)
        assertNull(shown("PKAveInvitationDialog"))
        // PluginBus is a single shared instance, so the subscription is ended here rather than
        // left for later tests.
        clicks.dispose()
    }

    @Test
    fun alreadyInvitedShowsOnlyTheWaitButton() {
        // Same tag as the invitation dialog, but with the invite button hidden and the wait button
        // shown.
        manager.showInvitatedDialog(invitation)
        val dialog = shown("PKAveInvitationDialog")
        assertEquals(View.INVISIBLE, dialog!!.findViewById<View>(R.id.invite_btn)!!.visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.wait_btn)!!.visibility)
    }

    @Test
    fun inviteWhileOfflineShowsTheFailureDialog() {
        // With no active network, the click must show the failure dialog, close the invitation and
        // send nothing.
        shadowOf(room.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        manager.showInvitationDialog(invitation)
        click(shown("PKAveInvitationDialog"), R.id.invite_btn)
        assertEquals("发起复仇挑战失败", text(shown("PKRevComDialog"), R.id.title).toString())
        assertNull(shown("PKAveInvitationDialog"))
        assertTrue(room.server.requests.isEmpty())
    }

    @Test
    fun beInvitedDialogShowsTheInvitationAndOkHides() {
        manager.showBeInvitedDialog(invitation)
        val dialog = shown("PKAveBeInvitedDialog")
        // contains() pins only the cut name and the terms, leaving the rest of the wording free.
        assertTrue(text(dialog, R.id.title).contains("一二三四五六七八九十..."))
        assertTrue(text(dialog, R.id.content).contains("1000票且净胜20%"))
        click(dialog, R.id.ok_btn)
        assertNull(shown("PKAveBeInvitedDialog"))
    }

    @Test
    fun confirmDialogsShowTheTextsOfTheirType() {
        // The confirm dialogs take the opponent's nick from the core's PK info, so a notify sets
        // it first.
        room.server.push(PkServer.Notify(STATE_END, rnick = "对手"))
        manager.showAcceptDialog()
        var dialog = shown("PKAveConfirmDialog")
        assertEquals("对手已接受复仇挑战", text(dialog, R.id.title).toString())
        assertEquals("惩罚时间结束", highlighted(text(dialog, R.id.content)))
        // All three confirm types share one tag, so each lookup finds the latest dialog.
        manager.showMySelfAcceptDialog()
        dialog = shown("PKAveConfirmDialog")
        assertEquals("你已接受复仇挑战", text(dialog, R.id.title).toString())
        manager.showRefuseDialog()
        dialog = shown("PKAveConfirmDialog")
        // The refuse type hides title and puts its text in title1 instead.
        assertEquals(View.INVISIBLE, dialog!!.findViewById<View>(R.id.title)!!.visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.title1)!!.visibility)
        assertEquals("对手拒绝接受复仇挑战", text(dialog, R.id.title1).toString())
    }

    @Test
    fun confirmDialogWithNoPkInfoHides() {
        // With no notify yet, getChannelPkInfo() is null and the dialog closes itself.
        manager.showAcceptDialog()
        assertNull(shown("PKAveConfirmDialog"))
    }

    @Test
    fun comDialogShowsItsTitleAndOkHides() {
        manager.showComDialog("复仇挑战已结束")
        val dialog = shown("PKRevComDialog")
        assertEquals("复仇挑战已结束", text(dialog, R.id.title).toString())
        click(dialog, R.id.ok_btn)
        assertNull(shown("PKRevComDialog"))
    }

    @Test
    fun oneDialogAtATime() {
        // A second dialog replaces the first; dismissDialog() then closes whichever one is shown.
        manager.showComDialog("复仇挑战已结束")
        manager.showBeInvitedDialog(invitation)
        assertNull(shown("PKRevComDialog"))
        assertTrue(shown("PKAveBeInvitedDialog") != null)
        manager.dismissDialog()
        assertNull(shown("PKAveBeInvitedDialog"))
    }

    @Test
    fun tipsShowOneAtATimeAndOkRemovesThem() {
        // Tips go to the window manager, not the fragment manager, so its shadow's views are
        // diffed against those present before.
        val window = Shadow.extract<ShadowWindowManagerImpl>(room.activity.windowManager)
        val tips = TipsManager(room.activity)
        val before = window.views.toList()
        val added = { window.views - before }
        // The offset is expected back as top padding: 120f truncated to 120.
        tips.showInvitationTips(120f)
        val tip = added().single()
        assertEquals(120, tip.paddingTop)
        tip.findViewById<View>(R.id.ok_btn)!!.performClick()
        assertTrue(added().isEmpty())

        tips.showBeInvitedTips()
        val portrait = added().single()
        // single() fails if the first tip stays, so showing the land tip must replace it.
        tips.showBeInvitedLandTips()
        val land = added().single()
        assertTrue(portrait !== land)
        // The two variants differ in the orientation of their layout's first LinearLayout.
        assertEquals(LinearLayout.VERTICAL, ((portrait as ViewGroup).getChildAt(0) as LinearLayout).orientation)
        assertEquals(LinearLayout.HORIZONTAL, ((land as ViewGroup).getChildAt(0) as LinearLayout).orientation)
    }
}
