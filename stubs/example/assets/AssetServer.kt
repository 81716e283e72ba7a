/* Stand-in for the asset server behind https://assets.example/ranksvga2/: a Glide loader that serves
 * those addresses from the SVGA files in ranksvga2/ beside this file. install() puts it, and the SVGA
 * stand-in's decoder, into Glide. */
package example.assets

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.glideplugin.SVGAEntityDecoder
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * Serves the asset addresses from resource files on the test classpath instead of over the
 * network, yet reports each load to Glide as REMOTE; a missing file fails the load with
 * FileNotFoundException.
 */
object AssetServer {
    private const val BASE = "https://assets.example/ranksvga2/"

    @JvmStatic
    fun install(context: Context) {
        Glide.get(context).registry
            .prepend(String::class.java, InputStream::class.java, Factory())
            .append(InputStream::class.java, SVGAVideoEntity::class.java, SVGAEntityDecoder())
    }

    private class Factory : ModelLoaderFactory<String, InputStream>, ModelLoader<String, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory) = this

        override fun teardown() {}

        override fun handles(model: String) = model.startsWith(BASE)

        override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(ObjectKey(model), Fetcher(model.removePrefix(BASE)))
    }

    private class Fetcher(private val name: String) : DataFetcher<InputStream> {
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            stream = AssetServer::class.java.getResourceAsStream("ranksvga2/$name")
            stream?.let { callback.onDataReady(it) } ?: callback.onLoadFailed(FileNotFoundException(name))
        }

        override fun cleanup() {
            stream?.close()
        }

        override fun cancel() {}

        override fun getDataClass() = InputStream::class.java

        override fun getDataSource() = DataSource.REMOTE
    }
}
