/* Stand-in for the SVGA player (a renderer, not here): plays its SVGADrawable's frames at the movie's
 * fps on the main looper, calling onStep per frame and onFinished after its loops (0: forever). */
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView

class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {
    var isAnimating = false
        private set
    private var loops = 0
    private var callback: SVGACallback? = null
    private var loop = 0
    private val handler = Handler(Looper.getMainLooper())
    private val step = object : Runnable {
        override fun run() {
            val drawable = drawable as? SVGADrawable ?: return
            val frames = drawable.videoItem.frames
            callback?.onStep(drawable.currentFrame, (drawable.currentFrame + 1).toDouble() / frames)
            if (++drawable.currentFrame >= frames) {
                drawable.currentFrame = 0
                if (loops > 0 && ++loop >= loops) {
                    stopAnimation()
                    callback?.onFinished()
                    return
                }
                callback?.onRepeat()
            }
            handler.postDelayed(this, 1000L / drawable.videoItem.fps)
        }
    }

    fun setLoops(loops: Int) {
        this.loops = loops
    }

    /** Nothing is drawn, so there is nothing to clear. */
    fun setClearsAfterStop(clearsAfterStop: Boolean) {}

    fun setCallback(callback: SVGACallback?) {
        this.callback = callback
    }

    fun startAnimation() {
        val drawable = drawable as? SVGADrawable ?: return
        stopAnimation()
        drawable.currentFrame = 0
        loop = 0
        isAnimating = true
        handler.post(step)
    }

    fun stopAnimation() {
        handler.removeCallbacks(step)
        isAnimating = false
    }
}
