/* Stand-in for the SVGA player (a renderer, not here): what a player tells of its playback. */
package com.opensource.svgaplayer

interface SVGACallback {
    fun onPause()
    fun onFinished()
    fun onRepeat()
    fun onStep(frame: Int, percentage: Double)
}
