package com.yy.mobile.plugin.pluginunionchannelpk

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import example.assets.AssetServer
import example.pk.PkServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A live room as the host makes it: its activity with the container, and the plug-in started. */
class Room {
    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val server = PkServer()
    private val plugin = ChannelPKPlugin(server)

    init {
        activity.setContentView(FrameLayout(activity).apply { id = R.id.module_pk_rank_svga })
        AssetServer.install(activity)
        plugin.start(activity, activity.findViewById<View>(android.R.id.content)!!)
    }

    val module: View get() = activity.findViewById<ViewGroup>(R.id.module_pk_rank_svga)!!.getChildAt(0)

    fun <T : View> view(id: Int): T = module.findViewById<T>(id)!!

    fun close() {
        plugin.stop()
        Glide.tearDown()
    }
}

fun idle(ms: Long = 100) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/** Runs the main looper, letting Glide's threads work, until what holds; fails after a bound. */
fun idleUntil(what: String, holds: () -> Boolean) {
    repeat(500) {
        if (holds()) return
        Thread.sleep(5)
        idle(10)
    }
    fail("never: $what")
}
