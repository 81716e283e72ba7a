/*
 * Plays a two-part SVGA sequence for a rank PK result: a result animation, then an upgrade
 * animation, with a number view that fades in during the second part. startAnim records a result
 * code, an upgrade code and an adapter, and runs startAnimInner only while the view is attached.
 * startAnimInner resets playback and loads both files through Glide as one zipped Maybe, letting
 * the adapter fill each SVGADynamicEntity. It then chains result playback, upgrade playback and
 * the number fade through SVGACallback completions. The adapter hears when playback starts and
 * when it ends, and detaching stops playback and disposes the pending load held in the shared
 * CompositeDisposable.
 */
package com.yy.mobile.channelpk.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.support.v4.view.ViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.glideplugin.asSVGA
import com.yy.mobile.memoryrecycle.views.YYFrameLayout
import com.yy.mobile.plugin.pluginunionchannelpk.R
import com.yy.mobile.util.log.MLog

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

/**
 * The layout must provide upgrade_view and result_view as SVGAImageView and num_view as
 * RankNumView, because init casts each one with as and would throw ClassCastException during
 * construction otherwise.
 */
class RankResultAnimView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : YYFrameLayout(context, attrs, defStyleAttr) {

    private var mUpgradeView: SVGAImageView?=null
    private var mResultView: SVGAImageView?=null
    internal var mNumView: RankNumView?=null

    private var mIsAttached:Boolean=false

    companion object{
        /**
         * These are the result codes that startAnim accepts, and DOGFALL picks the same files as
         * SUC in both file-name lookups.
         */
        val RESULT_ACTION_SUC=0 //pk结果：成功
        val RESULT_ACTION_FAILED =1 //pk结果：失败
        val RESULT_ACTION_DOGFALL =2 //pk结果：平局

        /**
         * These are the upgrade codes that startAnim accepts, and UNCHANGED selects the no-upgrade
         * file for each of the three result codes.
         */
        val UPGRADE_ACTION_UP=0 //pk升级
        val UPGRADE_ACTION_UNCHANGED=1 //pk段位未变

        /**
         * These are remote SVGA files loaded through Glide, and the result file and the upgrade
         * file are chosen separately from the current codes.
         */
        private const val RANK_SUCC_ANIM_FILE="https://assets.example/ranksvga2/rank_succ.svga"
        private const val RANK_FAILED_ANIM_FILE="https://assets.example/ranksvga2/rank_failed.svga"
        private const val NO_UPGRADE_ANIM_FILE="https://assets.example/ranksvga2/no_upgrade.svga"
        private const val SUCC_AND_UPGRADE_ANIM_FILE="https://assets.example/ranksvga2/succ_and_upgrade.svga"
        private const val FAILED_AND_UPGRADE_ANIM_FILE="https://assets.example/ranksvga2/failed_and_upgrade.svga"

        internal const val TAG="RankResultAnimView"
    }

    /**
     * Only the two file-name lookups read these, so they must be set before startAnimInner
     * requests a load.
     */
    private var mCurResultAction= RESULT_ACTION_FAILED //当前pk结果
    private var mCurUpgradeAction= UPGRADE_ACTION_UP //当前pk段位变化

    internal var mAdapter: RankResultAnimAdapter?=null
    /**
     * This holds the zipped load, and clearing it on restart or detach disposes a load still in
     * flight so that its success or error consumer does not run for a stale request.
     */
    private val mCompositeDisposable= CompositeDisposable()

    init {
        View.inflate(context,R.layout.layout_rank_result,this)
        init()
    }
    private fun init(){
        // One loop makes onFinished fire after a single pass, which the chain in startAnimInner
        // relies on to move to the next step.
        mUpgradeView = (findViewById<View>(R.id.upgrade_view) as SVGAImageView).apply {
            setLoops(1)
            setClearsAfterStop(true)
        }
        mResultView = (findViewById<View>(R.id.result_view) as SVGAImageView).apply {
            setLoops(1)
            setClearsAfterStop(true)
        }
        mNumView = findViewById<View>(R.id.num_view) as RankNumView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mIsAttached=true
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mIsAttached=false
        // Stops playback, drops a pending load and hides the number when the view leaves the window.
        stopAnim()
        mCompositeDisposable.clear()
    }

    /**
     * resultAction : [RESULT_ACTION_SUC]|[RESULT_ACTION_FAILED]|[RESULT_ACTION_DOGFALL]
     * upgradeAction: [UPGRADE_ACTION_UP]|[UPGRADE_ACTION_UNCHANGED]
     * adapter：当前View的操作者.
     */
    fun startAnim(resultAction:Int,upgradeAction:Int,adapter: RankResultAnimAdapter?){
        // The codes and adapter are stored even when the view is detached, but onAttachedToWindow
        // only sets the flag, so startAnim must be called again once the view is attached.
        mCurResultAction=resultAction
        mCurUpgradeAction=upgradeAction
        mAdapter=adapter
        if(mIsAttached){
            startAnimInner()
        }
    }

    /**
     * This hides the number and cancels its fade but leaves mCompositeDisposable alone, so a zip
     * that completes after this call still goes on to start the result animation.
     */
    fun stopAnim(){
        mUpgradeView?.stopAnimation()
        mResultView?.stopAnimation()
        mNumView?.let {
            it.alpha=0f
            it.clearNum()
            ViewCompat.animate(it).cancel()
        }
    }

    private fun startAnimInner(){
        // Stopping and clearing first makes a repeated start replace the previous run instead of
        // overlapping it.
        stopAnim()
        mCompositeDisposable.clear()
        // Once both files have loaded, the result animation plays, and when it finishes the
        // upgrade animation starts. On the upgrade's first frame the number fades to alpha 1, and
        // when the upgrade finishes the number is hidden and cleared and the adapter is notified.
        parserSvgaFile {
            startResultAnim {
                startUpgradeAnim({
                    ViewCompat.animate(mNumView!!).alpha(1f).start()
                }, {
                    mNumView?.let {
                        ViewCompat.animate(it).cancel()
                        it.alpha = 0f
                        it.clearNum()
                    }
                    mAdapter?.onFinished()
                })
            }
        }
        // This runs right after the load is requested, so the number takes adapter.onShowNum()
        // while it is still transparent and only shows once the upgrade animation steps.
        mNumView?.let {
            it.alpha=0f
            mAdapter?.let { adapter->
                it.setNum(adapter.onShowNum())
            }
        }
    }

    private fun parserSvgaFile(onFinishRunnable:()->Unit){
        // Nothing is shown until both files have loaded. If either fails, the error is logged, no
        // animation plays and adapter.onFinished() is called.
        mCompositeDisposable.add(Maybe.zip(parserSvgaFile(getUpdateAnimFileName()),parserSvgaFile(getResultAnimFileName()),
                BiFunction<SVGAVideoEntity,SVGAVideoEntity,Boolean> { upgradeVideoItem, resultVideoItem ->
                    val upgradeDynamicEntity = SVGADynamicEntity()
                    // The adapter edits both dynamic entities before the drawables are built, so
                    // whatever it adds to them is used in this run.
                    val resultDynamicEntity= SVGADynamicEntity()
                    mAdapter?.let {
                        it.onCreateUpgradeEntity(upgradeDynamicEntity)
                        it.onCreatedResultEntity(resultDynamicEntity)
                    }
                    mUpgradeView?.let {
                        it.setImageDrawable(SVGADrawable(upgradeVideoItem, upgradeDynamicEntity))
                    }
                    mResultView?.let {
                        it.setImageDrawable(SVGADrawable(resultVideoItem, resultDynamicEntity))
                    }
                    true
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { onFinishRunnable() },
                        Consumer<Throwable> {
                            // The zip fails on the first error from either source, which includes
                            // a null context or an empty file name reported by the single-file
                            // loader.
                            MLog.info(TAG, "parserSvgaFile error : $it")
                            mAdapter?.onFinished()
                        })
        )
    }

    /**
     * Each call installs a fresh callback object, so numStarted starts false again and the number
     * fade fires once per run, on the first onStep rather than at startAnimation.
     */
    internal fun startUpgradeAnim(onNumStartRunnable:()->Unit,onFinishRunnable:()->Unit){
        mUpgradeView?.let {
            it.stopAnimation()
            it.setCallback(object : SVGACallback {
                // 数字动画只在升级动画开始后触发一次
                private var numStarted = false

                override fun onPause() {}

                override fun onFinished() {
                    onFinishRunnable()
                }

                override fun onRepeat() {}

                override fun onStep(frame: Int, percentage: Double) {
                    if (!numStarted) {
                        numStarted = true
                        onNumStartRunnable()
                    }
                }
            })
            it.startAnimation()
        }
    }

    /**
     * The callback is installed before onStart is reported and playback begins, so the finish of
     * this run reaches onFinishRunnable.
     */
    internal fun startResultAnim(onFinishRunnable:()->Unit){
        mResultView?.let {
            it.stopAnimation()
            it.setCallback(object : SVGACallback {
                override fun onPause() {}

                override fun onFinished() {
                    onFinishRunnable()
                }

                override fun onRepeat() {}

                override fun onStep(frame: Int, percentage: Double) {}
            })
            mAdapter?.onStart()
            it.startAnimation()
        }
    }

    /**
     * For example, mCurResultAction 1 (FAILED) with mCurUpgradeAction 0 (UP) matches the fifth
     * branch and returns FAILED_AND_UPGRADE_ANIM_FILE. A code outside the listed ones matches no
     * branch, so the name stays empty, the loader rejects it and the run ends in
     * adapter.onFinished().
     */
    private fun getUpdateAnimFileName():String{
        var upgradeAnimFile = ""
        when {
            mCurResultAction==RESULT_ACTION_SUC  && mCurUpgradeAction== UPGRADE_ACTION_UP -> upgradeAnimFile = SUCC_AND_UPGRADE_ANIM_FILE
            mCurResultAction==RESULT_ACTION_SUC  && mCurUpgradeAction== UPGRADE_ACTION_UNCHANGED -> upgradeAnimFile = NO_UPGRADE_ANIM_FILE
            mCurResultAction==RESULT_ACTION_DOGFALL  && mCurUpgradeAction== UPGRADE_ACTION_UP -> upgradeAnimFile = SUCC_AND_UPGRADE_ANIM_FILE
            mCurResultAction==RESULT_ACTION_DOGFALL  && mCurUpgradeAction== UPGRADE_ACTION_UNCHANGED -> upgradeAnimFile = NO_UPGRADE_ANIM_FILE
            mCurResultAction==RESULT_ACTION_FAILED  && mCurUpgradeAction== UPGRADE_ACTION_UP -> upgradeAnimFile = FAILED_AND_UPGRADE_ANIM_FILE
            mCurResultAction==RESULT_ACTION_FAILED  && mCurUpgradeAction== UPGRADE_ACTION_UNCHANGED -> upgradeAnimFile = NO_UPGRADE_ANIM_FILE
        }
        MLog.info(TAG,"getUpdateAnimFileName : $upgradeAnimFile")
        return upgradeAnimFile
    }

    /**
     * The choice depends only on the result code: SUC and DOGFALL share the success file, FAILED
     * gets the failed file, and any other code leaves the name empty.
     */
    private fun getResultAnimFileName():String{
        var resultAnimFile = ""
        when {
            mCurResultAction==RESULT_ACTION_SUC -> resultAnimFile = RANK_SUCC_ANIM_FILE
            mCurResultAction==RESULT_ACTION_FAILED -> resultAnimFile = RANK_FAILED_ANIM_FILE
            mCurResultAction==RESULT_ACTION_DOGFALL -> resultAnimFile = RANK_SUCC_ANIM_FILE
        }
        MLog.info(TAG,"getResultAnimFileName : $resultAnimFile")
        return resultAnimFile
    }

    /**
     * This wraps one Glide SVGA load in a Maybe that either emits the parsed entity or signals an
     * error, and it never completes empty.
     */
    private fun parserSvgaFile(svgaFile: String): Maybe<SVGAVideoEntity> {
        return Maybe.create { e ->
            when {
                context == null -> e.onError(Throwable("context == null"))
                svgaFile.isEmpty() -> e.onError(Throwable("svga file isEmpty"))
                else -> {
                    Glide.with(context).asSVGA().load(svgaFile).into(object : SimpleTarget<SVGAVideoEntity>() {
                        override fun onResourceReady(resource: SVGAVideoEntity, transition: Transition<in SVGAVideoEntity>?) {
                            e.onSuccess(resource)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // tryOnError does not raise an undeliverable-error report when a
                            // restart or detach has already disposed the Maybe.
                            e.tryOnError(Throwable("load svga file failed : $svgaFile"))
                        }
                    })
                }
            }
        }
    }
}
