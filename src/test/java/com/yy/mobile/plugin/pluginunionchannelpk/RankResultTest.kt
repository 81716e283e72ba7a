/*
 * Checks the rank module's result and upgrade SVGA animations as PK notifies arrive. It covers
 * which files load for each effect type, which medal and numeral images fill the dynamic keys, the
 * order of the two animations and the number's fade, and that failed loads end quietly.
 */
package com.yy.mobile.plugin.pluginunionchannelpk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.yy.mobile.channelpk.coremodule.core.ChannelPkInfo.STATE_END
import com.yy.mobile.channelpk.coremodule.core.ChannelPkInfo.STATE_START
import com.yy.mobile.channelpk.ui.view.RankNumView
import com.yy.mobile.channelpk.ui.view.RankResultAnimAdapter
import com.yy.mobile.channelpk.ui.view.RankResultAnimView
import example.pk.PkServer.Notify
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class RankResultTest {
    private val room = Room()
    private val result = room.view<SVGAImageView>(R.id.result_view)
    private val upgrade = room.view<SVGAImageView>(R.id.upgrade_view)

    @After
    fun close() = room.close()

    /**
     * The bitmaps set on the drawable's dynamic item, keyed by image name.
     */
    private fun images(view: SVGAImageView) = (view.drawable as SVGADrawable).dynamicItem.dynamicImage

    private fun frames(view: SVGAImageView) = (view.drawable as SVGADrawable).videoItem.frames

    /**
     * Bitmap.sameAs compares size, config and pixels, so the decoded resource must match exactly.
     */
    private fun assertImage(drawable: Int, image: Bitmap?) =
        assertTrue(image!!.sameAs(BitmapFactory.decodeResource(room.activity.resources, drawable)))

    /**
     * Tests clear both drawables first, so this turns true only once both new files have loaded.
     */
    private fun loaded(): Boolean = result.drawable != null && upgrade.drawable != null

    @Test
    fun moduleViewIsPutIntoItsContainerHidden() {
        assertTrue(room.module.findViewById<View>(R.id.rank_svga) is RankResultAnimView)
        assertEquals(View.INVISIBLE, room.module.visibility)
    }

    @Test
    fun pkEndPlaysResultThenUpgradeWithRanksAndGrowth() {
        val num = room.view<RankNumView>(R.id.num_view)
        // Icons follow division + 1 and numerals follow phase: division 2 phase 3 gives icon 3 and
        // numeral 3 for the old rank, and division 3 phase 1 gives icon 4 and numeral 1 for the
        // new one.
        room.server.push(Notify(STATE_START, division = 2, phase = 3))
        room.server.push(Notify(STATE_END, effectTypeV2 = 1, division = 3, phase = 1, growthValue = 120))
        // The result plays first, with the number already set to the growth of 120 but at alpha 0,
        // while the upgrade waits.
        idleUntil("result animation") { result.isAnimating }
        assertEquals(View.VISIBLE, room.module.visibility)
        assertFalse(upgrade.isAnimating)
        assertEquals("120", num.text.toString())
        assertEquals(0f, num.alpha, 0f)
        assertEquals(setOf("medal1", "number"), images(result).keys)
        assertImage(R.drawable.channelpk_rank_icon_3, images(result)["medal1"])
        assertImage(R.drawable.channelpk_roma_3, images(result)["number"])
        assertImage(R.drawable.channelpk_rank_icon_3, images(upgrade)["medal1"])
        assertImage(R.drawable.channelpk_roma_3, images(upgrade)["number"])
        assertImage(R.drawable.channelpk_rank_icon_4, images(upgrade)["medal2"])
        assertImage(R.drawable.channelpk_roma_1, images(upgrade)["number2"])

        // Then the upgrade replaces the result, the number fades in to alpha 1, and the module
        // hides once both are done.
        idleUntil("upgrade animation") { upgrade.isAnimating && !result.isAnimating }
        idleUntil("number faded in") { num.alpha == 1f }
        assertEquals(View.VISIBLE, room.module.visibility)
        idleUntil("module hidden at the end") { room.module.visibility == View.INVISIBLE }
        assertFalse(upgrade.isAnimating)
    }

    @Test
    fun eachResultAndUpgradePairLoadsItsFiles() {
        // result / upgrade frame counts: rank_succ 10, rank_failed 12, no_upgrade 14,
        // succ_and_upgrade 16, failed_and_upgrade 18
        val expected = mapOf(1 to (10 to 16), 2 to (10 to 14), 3 to (10 to 16), 4 to (10 to 14), 5 to (12 to 18), 6 to (12 to 14))
        // Types 1 to 4 load the success result and 5 to 6 the failed one; odd types load an
        // upgrade file, and even types load no_upgrade.
        for ((type, files) in expected) {
            result.setImageDrawable(null)
            upgrade.setImageDrawable(null)
            room.server.push(Notify(STATE_END, effectTypeV2 = type))
            idleUntil("type $type loaded", ::loaded)
            assertEquals("type $type", files, frames(result) to frames(upgrade))
        }
    }

    @Test
    fun endWithNoStartSinceTheLastEndTakesTheCurrentRank() {
        room.server.push(Notify(STATE_START, division = 1, phase = 1))
        room.server.push(Notify(STATE_END, effectTypeV2 = 2, division = 1, phase = 1))
        idleUntil("first end loaded", ::loaded)
        result.setImageDrawable(null)
        upgrade.setImageDrawable(null)
        // With no start since the last end, the old rank is the end's own: division 5 gives icon 6
        // and phase 4 gives numeral 4.
        room.server.push(Notify(STATE_END, effectTypeV2 = 1, division = 5, phase = 4))
        idleUntil("second end loaded", ::loaded)
        assertImage(R.drawable.channelpk_rank_icon_6, images(upgrade)["medal1"])
        assertImage(R.drawable.channelpk_roma_4, images(upgrade)["number"])
    }

    @Test
    fun revengePkTakesTheSpIconSet() {
        // Revenge notifies take the _sp icons: division 2 gives icon_3_sp, and the end's division
        // 0 gives a medal2 only 1 pixel wide.
        room.server.push(Notify(STATE_START, division = 2, revenge = true))
        room.server.push(Notify(STATE_END, effectTypeV2 = 2, division = 0, revenge = true))
        idleUntil("loaded", ::loaded)
        assertImage(R.drawable.channelpk_rank_icon_3_sp, images(upgrade)["medal1"])
        assertEquals(1, images(upgrade)["medal2"]!!.width)
    }

    @Test
    fun typeOutsideOneToSixHidesAndStops() {
        room.server.push(Notify(STATE_END, effectTypeV2 = 1))
        idleUntil("result animation") { result.isAnimating }
        // A type outside 1 to 6 must hide the module and stop the running result at once, and
        // nothing may start within the next 2 s.
        room.server.push(Notify(STATE_END, effectTypeV2 = 7))
        assertEquals(View.INVISIBLE, room.module.visibility)
        assertFalse(result.isAnimating)
        idle(2000)
        assertFalse(upgrade.isAnimating)
        assertEquals(View.INVISIBLE, room.module.visibility)
    }

    @Test
    fun failedLoadsTellTheAdapterItFinishedAndCrashNothing() {
        val offline = Offline()
        Glide.get(room.activity).registry.replace(String::class.java, InputStream::class.java, offline)
        val undelivered = mutableListOf<Throwable>()
        // RxJava errors that have nowhere to go land here, and the test expects none; reset() in
        // finally keeps the handler out of later tests.
        RxJavaPlugins.setErrorHandler { undelivered += it }
        var finished = false
        try {
            // Called directly to pass an adapter, whose onFinished must still run although neither
            // file loads.
            room.view<RankResultAnimView>(R.id.rank_svga).startAnim(RankResultAnimView.RESULT_ACTION_SUC,
                    RankResultAnimView.UPGRADE_ACTION_UP, object : RankResultAnimAdapter() {
                override fun onFinished() {
                    finished = true
                }
            })
            idleUntil("both loads failed") { offline.failures == 2 }
            idle()
        } finally {
            RxJavaPlugins.reset()
        }
        assertTrue(finished)
        assertEquals(emptyList<Throwable>(), undelivered)
    }

    /** The asset server out of reach: every load fails as on a network error. */
    private class Offline : ModelLoaderFactory<String, InputStream>, ModelLoader<String, InputStream>,
        DataFetcher<InputStream> {
        /**
         * Volatile because Glide calls loadData on its own threads while the test polls.
         */
        @Volatile
        var failures = 0
        override fun build(multiFactory: MultiModelLoaderFactory) = this
        override fun teardown() {}
        override fun handles(model: String) = true
        override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(ObjectKey(model), this)
        /**
         * Failing before counting means a count of 2 shows both callbacks have already run.
         */
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            callback.onLoadFailed(IOException("offline"))
            failures++
        }
        override fun cleanup() {}
        override fun cancel() {}
        override fun getDataClass() = InputStream::class.java
        override fun getDataSource() = DataSource.REMOTE
    }
}
