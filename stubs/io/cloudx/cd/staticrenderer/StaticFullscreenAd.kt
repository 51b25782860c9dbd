// Stand-in for the CloudX static renderer (io.cloudx.cd.staticrenderer): a renderer is not rebuilt here.
// It loads any non-blank markup and, on show, reports the events a full watch would, on the main looper.
package io.cloudx.cd.staticrenderer

import android.content.Context
import android.os.Handler
import android.os.Looper

interface FullscreenAd {
    fun load()
    fun show()
    fun destroy()

    interface Listener {
        fun onLoad()
        fun onLoadError()
        fun onShow()
        fun onShowError()
        fun onImpression()
        fun onComplete()
        fun onClick()
        fun onHide()
    }
}

class StaticFullscreenAd(context: Context, private val adm: String, private val listener: FullscreenAd.Listener) : FullscreenAd {
    private val main = Handler(Looper.getMainLooper())
    private var loaded = false

    override fun load() {
        main.post {
            loaded = adm.isNotBlank()
            if (loaded) listener.onLoad() else listener.onLoadError()
        }
    }

    override fun show() {
        main.post {
            if (!loaded) return@post listener.onShowError()
            loaded = false
            listener.onShow()
            listener.onImpression()
            listener.onComplete()
            listener.onHide()
        }
    }

    override fun destroy() {
        main.removeCallbacksAndMessages(null)
    }
}
