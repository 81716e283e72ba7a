/* Stand-in for the SVGA player (a renderer, not here): a decoded SVGA file, its frame count and fps. */
package com.opensource.svgaplayer

class SVGAVideoEntity(val frames: Int, val fps: Int)
