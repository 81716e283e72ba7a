/*
 * Runs the plug-in end to end under Robolectric and prints each step instead of asserting. It
 * starts ChannelPKPlugin on an activity whose content is the rank module's container and pushes a
 * start and an end notify. It then samples the module while the animation plays, and shows each
 * dialog and tip in turn. The main looper advances only through run(), so what prints depends on
 * the time each step grants.
 */
package com.yy.mobile.plugin.pluginunionchannelpk

import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.yy.mobile.channelpk.coremodule.core.ChannelPkInfo
import com.yy.mobile.channelpk.coremodule.event.ChannelPK_OnInvitedClick_EventArgs
import com.yy.mobile.channelpk.ui.pkavenger.DialogManager
import com.yy.mobile.channelpk.ui.pkavenger.TipsManager
import com.yy.mobile.channelpk.ui.pkavenger.dialog.PKAveInvitationDialog
import com.yy.mobile.channelpk.ui.view.RankNumView
import example.assets.AssetServer
import example.pk.PkServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/**
 * The host's part, run under Robolectric: a live room's activity with the container, the plug-in's
 * entry, a PK from the PK server stand-in, then the revenge dialogs and tips. Prints what shows.
 */
@RunWith(RobolectricTestRunner::class)
class PluginExample {
    private lateinit var activity: FragmentActivity

    /**
     * Advances the main looper's clock by ms and runs the tasks due in that span.
     */
    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Prints one line per added fragment that has a view, with its visible texts, or a "no dialog"
     * line.
     */
    private fun shown(step: String) {
        run(100)
        val dialogs = activity.supportFragmentManager.fragments.filter { it.isAdded && it.view != null }
        for (dialog in dialogs) {
            val texts = ArrayList<String>()
            collect(dialog.view!!, texts)
            println("$step: ${dialog.javaClass.simpleName} $texts")
        }
        if (dialogs.isEmpty()) println("$step: no dialog")
    }

    private fun collect(view: View, out: MutableList<String>) {
        // Walks depth-first, so texts print in layout order; hidden or empty TextViews are
        // skipped.
        if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out
        // setup() drives the activity to resumed, so fragment transactions can commit.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The content view carries the container id that the rank module is put into.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.module_pk_rank_svga })
        AssetServer.install(activity)
        val server = PkServer()
        val plugin = ChannelPKPlugin(server)
        plugin.start(activity, activity.findViewById<View>(android.R.id.content)!!)

        // These are the values of RankResultTest's end test: type 1 plays the result and then the
        // upgrade, with 120 as the number.
        server.push(PkServer.Notify(ChannelPkInfo.STATE_START, division = 2, phase = 3, rnick = "对面的主播"))
        server.push(PkServer.Notify(ChannelPkInfo.STATE_END, effectTypeV2 = 1, division = 3, phase = 1, growthValue = 120, rnick = "对面的主播"))
        val module = activity.findViewById<ViewGroup>(R.id.module_pk_rank_svga)!!.getChildAt(0)
        val num = module.findViewById<RankNumView>(R.id.num_view)!!
        var last = ""
        var played = false
        // Runs at most 100 steps of 50 ms of looper time, 5 s in all, printing only changed states
        // and stopping once the module hides after having shown.
        for (i in 0 until 100) {
            val now = "module ${if (module.visibility == View.VISIBLE) "shown" else "hidden"}, number '${num.text}' alpha ${num.alpha}"
            if (now != last) println("t=${i * 50}ms $now")
            last = now
            if (module.visibility == View.VISIBLE) played = true
            else if (played) break
            // The short real sleep gives work on other threads, such as the asset loads, time to
            // deliver.
            Thread.sleep(20)
            run(50)
        }
        // Keys are sorted so the printed order stays the same from run to run.
        for (id in listOf(R.id.result_view, R.id.upgrade_view)) {
            val drawable = module.findViewById<SVGAImageView>(id)!!.drawable as SVGADrawable
            println("${activity.resources.getResourceEntryName(id)}: ${drawable.videoItem.frames} frames, images ${drawable.dynamicItem.dynamicImage.keys.sorted()}")
        }

        PluginBus.get().register(ChannelPK_OnInvitedClick_EventArgs::class.java).subscribe { println("PluginBus: invite clicked") }
        val dialogs = DialogManager(activity.supportFragmentManager)
        val invitation = Bundle().apply {
            putLong(PKAveInvitationDialog.PARAMS_RUID, 10086)
            putString(PKAveInvitationDialog.PARAMS_RNAME, "对面的主播")
            putInt(PKAveInvitationDialog.PARAMS_NETWINPERCENT, 20)
            putLong(PKAveInvitationDialog.PARAMS_AVGMINTICKET, 1000)
        }
        // Each show gets its own copy of the bundle, so no two dialogs share one arguments
        // instance.
        dialogs.showInvitationDialog(Bundle(invitation))
        shown("showInvitationDialog")
        // Clicking invite here should print the bus line and put the request into server.requests.
        dialogs.mDialog!!.view!!.findViewById<View>(R.id.invite_btn)!!.performClick()
        shown("invite clicked")
        println("PK server received: ${server.requests}")
        dialogs.showInvitatedDialog(Bundle(invitation))
        shown("showInvitatedDialog")
        dialogs.showBeInvitedDialog(Bundle(invitation))
        shown("showBeInvitedDialog")
        // The confirm dialogs take the nick from the end notify pushed above.
        dialogs.showAcceptDialog()
        shown("showAcceptDialog")
        dialogs.showMySelfAcceptDialog()
        shown("showMySelfAcceptDialog")
        dialogs.showRefuseDialog()
        shown("showRefuseDialog")
        dialogs.showComDialog("复仇挑战已结束")
        shown("showComDialog")
        dialogs.dismissDialog()
        shown("dismissDialog")

        val tips = TipsManager(activity)
        val shows = listOf<Pair<String, () -> Unit>>(
            "showInvitationTips" to { tips.showInvitationTips(120f) },
            "showInvitationLandTips" to { tips.showInvitationLandTips(60f) },
            "showBeInvitedTips" to { tips.showBeInvitedTips() },
            "showBeInvitedLandTips" to { tips.showBeInvitedLandTips() })
        // Each tip is taken as the window's last added view and printed with its top padding, then
        // closed with ok; the second print shows whether it left the window.
        for ((name, show) in shows) {
            show()
            val window = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
            val tip = window.views.last() as ViewGroup
            val texts = ArrayList<String>()
            collect(tip, texts)
            println("$name: ${tip.javaClass.simpleName} top ${tip.paddingTop} $texts in window ${window.views.contains(tip)}")
            tip.findViewById<View>(R.id.ok_btn)!!.performClick()
            println("$name ok clicked: in window ${window.views.contains(tip)}")
        }
        plugin.stop()
    }
}
