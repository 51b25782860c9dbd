// Stand-in for the Moloco SDK (com.moloco.sdk.publisher): only the members the adapters call. Not the real SDK.
package com.moloco.sdk.publisher

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import org.json.JSONObject

/** Assets come from the bid response, a JSON object; the publisher reports impression and clicks. */
class NativeAd internal constructor(private val context: Context, private val placementId: String) : AdLoad {
    var interactionListener: InteractionListener? = null
    var assets: Assets? = null
        private set
    private var impressed = false

    override fun load(bidResponse: String, listener: AdLoad.Listener?) {
        var json: JSONObject? = null
        loadBid(placementId, bidResponse, listener, { runCatching { JSONObject(it) }.getOrNull()?.also { json = it } != null }) {
            assets = json?.let(::Assets)
        }
    }

    /** Counts the impression once. */
    fun handleImpression() {
        if (assets == null || impressed) return
        impressed = true
        post { interactionListener?.onImpressionHandled() }
    }

    fun handleGeneralAdClick() {
        if (assets != null) post { interactionListener?.onGeneralClickHandled() }
    }

    fun destroy() {
        assets = null
        interactionListener = null
    }

    inner class Assets internal constructor(private val json: JSONObject) {
        private fun text(name: String): String? = json.optString(name).ifEmpty { null }
        val title = text("title")
        val sponsorText = text("advertiser")
        val description = text("body")
        val callToActionText = text("cta")
        val rating: Float? = text("rating")?.toFloatOrNull()
        val iconUri: Uri? = text("icon")?.let(Uri::parse)
        val mainImageUri: Uri? = text("image")?.let(Uri::parse)

        /** The main image in a view; only file: images are read (no network here). */
        val mediaView: View? = mainImageUri?.let { uri ->
            ImageView(context).apply { if (uri.scheme == "file") setImageDrawable(Drawable.createFromPath(uri.path)) }
        }
    }

    interface InteractionListener {
        fun onImpressionHandled()
        fun onGeneralClickHandled()
    }
}
