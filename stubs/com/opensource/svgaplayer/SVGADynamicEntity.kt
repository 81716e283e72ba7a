/* Stand-in for the SVGA player (a renderer, not here): keeps the images set by key. */
package com.opensource.svgaplayer

import android.graphics.Bitmap

class SVGADynamicEntity {
    val dynamicImage = HashMap<String, Bitmap>()

    fun setDynamicImage(bitmap: Bitmap, forKey: String) {
        dynamicImage[forKey] = bitmap
    }
}
