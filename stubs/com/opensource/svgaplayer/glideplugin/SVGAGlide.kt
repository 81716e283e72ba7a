/* Stand-in for the SVGA player's Glide plug-in: asSVGA(), and the decoder that reads an SVGA file's
 * frame count and fps from the movie.spec JSON in its zip. */
package com.opensource.svgaplayer.glideplugin

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.opensource.svgaplayer.SVGAVideoEntity
import org.json.JSONObject
import java.io.InputStream
import java.util.zip.ZipInputStream

fun RequestManager.asSVGA(): RequestBuilder<SVGAVideoEntity> = `as`(SVGAVideoEntity::class.java)

class SVGAEntityDecoder : ResourceDecoder<InputStream, SVGAVideoEntity> {
    override fun handles(source: InputStream, options: Options) = true

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVGAVideoEntity>? {
        val zip = ZipInputStream(source)
        while (true) {
            val entry = zip.nextEntry ?: return null
            if (entry.name == "movie.spec") {
                val movie = JSONObject(String(zip.readBytes(), Charsets.UTF_8)).getJSONObject("movie")
                return SimpleResource(SVGAVideoEntity(movie.getInt("frames"), movie.getInt("fps")))
            }
        }
    }
}
