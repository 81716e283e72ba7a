/*
 * Plays a rank-result animation when a channel PK ends, showing win, draw or loss and whether the
 * rank rose. At PK start the module records the current division and phase from the PK core. At PK
 * end it reads the effect type and the new division and phase, then passes both pairs to
 * showRankSvga. That method turns the effect type into a result action and an upgrade action and
 * starts RankResultAnimView. The adapter callbacks show or hide the root view and fill SVGA image
 * slots with medal and numeral bitmaps. The recorded values are cleared after each PK end and on
 * destroy.
 */
package com.yy.mobile.channelpk.ui.module

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import com.opensource.svgaplayer.SVGADynamicEntity
import com.yy.mobile.channelpk.coremodule.PKRevengeUtils
import com.yy.mobile.channelpk.coremodule.core.IChannelPKCore
import com.yy.mobile.channelpk.ui.module.base.LayoutModule
import com.yy.mobile.channelpk.ui.view.RankResultAnimAdapter
import com.yy.mobile.channelpk.ui.view.RankResultAnimView
import com.yy.mobile.plugin.pluginunionchannelpk.R
import com.yy.mobile.util.log.MLog
import com.yymobile.core.ICoreManagerBase

class PKRankSvgaV2Module : LayoutModule() {
    private val TAG = "PKRankSvgaV2Module"
    /**
     * Assigned in onViewCreated and null before that, so every use checks for null.
     */
    private var mRankResultAnimView: RankResultAnimView? = null

    /**
     * Division and phase recorded at PK start; onPkEnd reads them only while mIsRecordLastInfo is
     * true.
     */
    private var mLastDivision = 0
    private var mLastPhase = 0

    /**
     * True only between onPkStart and the next onPkEnd. If a PK ends with no recorded start,
     * onPkEnd uses the current division and phase as the previous values too.
     */
    private var mIsRecordLastInfo = false

    override fun onViewAttach(): Int {
        return R.id.module_pk_rank_svga
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_pk_rank_result_popcomponent2
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Stays hidden until the animation's onStart callback makes it visible.
        view.visibility = View.INVISIBLE
        mRankResultAnimView = view.findViewById<View>(R.id.rank_svga) as RankResultAnimView
    }

    override fun onPkStart() {
        super.onPkStart()
        mIsRecordLastInfo = true
        // Recorded before the PK result updates the core's division and phase, so onPkEnd can show
        // the ranks from before and after.
        mLastDivision =
            ICoreManagerBase.getCore(IChannelPKCore::class.java).channelPkInfo.lDivision
        mLastPhase =
            ICoreManagerBase.getCore(IChannelPKCore::class.java).channelPkInfo.lPhase

        MLog.info(TAG, "onPkStart mLastDivision :" + mLastDivision + " mLastPhase: " + mLastPhase)
    }

    override fun onPkEnd() {
        val effectTypeV2 = ICoreManagerBase.getCore(IChannelPKCore::class.java).channelPkInfo.effectTypeV2
        val curDivision = ICoreManagerBase.getCore(IChannelPKCore::class.java).channelPkInfo.lDivision
        val curPhase = ICoreManagerBase.getCore(IChannelPKCore::class.java).channelPkInfo.lPhase
        // Only effect types 1 to 6 play an animation. Any other value hides the root view and
        // stops a running animation.
        when (effectTypeV2) {
            in 1..6 -> {
                // With no recorded start, last equals current, so the previous and new slots show
                // the same rank.
                val lastDivision = if (mIsRecordLastInfo) mLastDivision else curDivision
                val lastPhase = if (mIsRecordLastInfo) mLastPhase else curPhase
                MLog.info(TAG, "mIsRecordLastInfo: $mIsRecordLastInfo")
                MLog.info(TAG, "showRankSvga mCurDivision :" + curDivision + " mCurPhase: " + curPhase)
                MLog.info(TAG, "showRankSvga mLastDivision :" + lastDivision + " mLastPhase: " + lastPhase)
                showRankSvga(effectTypeV2, lastDivision, lastPhase, curDivision, curPhase)
            }
            else -> {
                mRootView.visibility = View.INVISIBLE
                if (mRankResultAnimView != null) {
                    mRankResultAnimView!!.stopAnim()
                }
            }
        }
        // Cleared here so the next PK end without a new onPkStart falls back to the current values
        // instead of old ones.
        mIsRecordLastInfo = false
        mLastDivision = 0
        mLastPhase = 0
    }

    fun showRankSvga(
        effectType: Int, lastDivision: Int, lastPhase: Int, currentDivision: Int,
        currentPhase: Int
    ) {
        // Effect types pair up by result: 1–2 win, 3–4 draw, and anything else fails. Odd types 1,
        // 3 and 5 mark a rank rise. For example, type 3 gives RESULT_ACTION_DOGFALL with
        // UPGRADE_ACTION_UP, and type 6 gives RESULT_ACTION_FAILED with UPGRADE_ACTION_UNCHANGED.
        val resultAction: Int = when (effectType) {
            1, 2 -> {
                RankResultAnimView.RESULT_ACTION_SUC
            }
            3, 4 -> {
                RankResultAnimView.RESULT_ACTION_DOGFALL
            }
            else -> {
                RankResultAnimView.RESULT_ACTION_FAILED
            }
        }
        val upgradeAction: Int = when (effectType) {
            1, 3, 5 -> {
                RankResultAnimView.UPGRADE_ACTION_UP
            }
            else -> {
                RankResultAnimView.UPGRADE_ACTION_UNCHANGED
            }
        }
        MLog.info(TAG, "resultAction: $resultAction upgradeAction: $upgradeAction")
        if (mRankResultAnimView != null) {
            mRankResultAnimView!!.startAnim(
                resultAction,
                upgradeAction,
                object : RankResultAnimAdapter() {
                    override fun onStart() {
                        MLog.info(TAG, "showRankSvga start")
                        mRootView?.visibility = View.VISIBLE
                    }

                    override fun onFinished() {
                        MLog.info(TAG, "showRankSvga finished")
                        mRootView?.visibility = View.INVISIBLE
                    }

                    // The animation's displayed number is the core's growth value, read when the
                    // view asks for it.
                    override fun onShowNum(): Long {
                        return ICoreManagerBase.getCore(IChannelPKCore::class.java).channelPkInfo.lgrowthValue
                    }

                    // The result entity shows only the previous rank: its medal goes in the
                    // "medal1" slot and its phase numeral in "number".
                    override fun onCreatedResultEntity(entity: SVGADynamicEntity?) {
                        if (entity != null) {
                            getRankIconFromDivision(lastDivision)?.let {
                                entity.setDynamicImage(it, "medal1")
                            }
                            getRomaFromPhase(lastPhase)?.let {
                                entity.setDynamicImage(it, "number")
                            }
                        }
                    }

                    // The upgrade entity shows both ranks. The previous medal and numeral go in
                    // "medal1" and "number", and the new ones go in "medal2" and "number2".
                    override fun onCreateUpgradeEntity(entity: SVGADynamicEntity?) {
                        if (entity != null) {
                            getRankIconFromDivision(lastDivision)?.let {
                                entity.setDynamicImage(it, "medal1")
                            }
                            getRankIconFromDivision(currentDivision)?.let {
                                entity.setDynamicImage(it, "medal2")
                            }
                            getRomaFromPhase(lastPhase)?.let {
                                entity.setDynamicImage(it, "number")
                            }
                            getRomaFromPhase(currentPhase)?.let {
                                entity.setDynamicImage(it, "number2")
                            }
                        }
                    }
                })
        }
    }

    /**
     * Maps a division to a medal bitmap and never returns null, because every path ends in the
     * fallback below.
     */
    fun getRankIconFromDivision(division: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // When PKRevengeUtils.isRevengeForPkBarInLeftSize() is true, the "_sp" icon set is
            // used. The normal set covers divisions 0–6, while the "_sp" set covers only 1–6, so
            // division 0 there yields the empty bitmap.
            if (!PKRevengeUtils.isRevengeForPkBarInLeftSize()){
                bitmap = when (division) {
                    0 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_1)
                    1 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_2)
                    2 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_3)
                    3 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_4)
                    4 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_5)
                    5 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_6)
                    6 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_7)
                    else -> createEmptyBitmap()
                }
            }else{
                bitmap = when (division) {
                    1 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_2_sp)
                    2 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_3_sp)
                    3 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_4_sp)
                    4 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_5_sp)
                    5 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_6_sp)
                    6 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_rank_icon_7_sp)
                    else -> createEmptyBitmap()
                }
            }

        } catch (e: Exception) {
            // A decode failure is only logged; execution continues to the fallback, so callers
            // still get a bitmap.
            MLog.info(TAG, e.message)
        }
        // Catches a null left by a failed decode, so the nullable return type is never actually
        // null here.
        if (bitmap == null) {
            bitmap = createEmptyBitmap()
        }
        return bitmap
    }

    /**
     * 获取等级罗马
     */
    fun getRomaFromPhase(phase: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Phases 1 to 4 map to numeral images. Any other phase, including 0, gives the empty
            // bitmap.
            bitmap = when (phase) {
                1 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_roma_1)
                2 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_roma_2)
                3 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_roma_3)
                4 -> BitmapFactory.decodeResource(resources, R.drawable.channelpk_roma_4)
                else -> createEmptyBitmap()
            }
        } catch (e: Exception) {
            MLog.info(TAG, e.message)
        }
        if (bitmap == null) {
            bitmap = createEmptyBitmap()
        }
        return bitmap
    }

    private fun createEmptyBitmap(): Bitmap {
        // A 1x1 transparent bitmap that fills a slot with a blank image when no icon matches.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444)
        bitmap.eraseColor(Color.parseColor("#00000000"))
        return bitmap
    }

    /**
     * Clears the recorded values and stops any running animation, so nothing from the last PK is
     * kept after the module is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLastPhase = 0
        mLastDivision = 0
        mIsRecordLastInfo = false
        mRankResultAnimView?.stopAnim()
    }
}
