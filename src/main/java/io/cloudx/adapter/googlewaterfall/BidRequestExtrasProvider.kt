/*
 * Reports the fills the prefetch worker has cached for the requested ad format as bid request
 * extras. Every path calls onExtrasProvided exactly once. It sends an empty map when no worker is
 * running, the format maps to no placement format, or nothing is cached. Otherwise it sends a map with
 * the single key "fills".
 */
package io.cloudx.adapter.googlewaterfall

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import org.json.JSONArray

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {
    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val worker = WorkerHolder.get()
        if (worker == null) {
            params.logger.d("provideExtras: no worker; emitting empty extras")
            params.listener.onExtrasProvided(emptyMap())
            return
        }

        val placementFormat = params.adFormat.toPlacementFormat()
        if (placementFormat == null) {
            params.logger.d("provideExtras: unsupported adFormat=${params.adFormat.name}; emitting empty extras")
            params.listener.onExtrasProvided(emptyMap())
            return
        }

        val fills = worker.snapshotFills(placementFormat)
        if (fills.isEmpty()) {
            params.logger.d("provideExtras: no cached fills for format=$placementFormat; emitting empty extras")
            params.listener.onExtrasProvided(emptyMap())
            return
        }

        // Each cached fill becomes one element of a JSON array, and the whole array is serialized
        // into one string value.
        val arr = JSONArray()
        fills.forEach { arr.put(it.toJson(RealizedPriceStoreHolder.get().get(it.adUnitId) ?: 0.0)) }
        val payload = arr.toString()

        params.logger.d("provideExtras: format=$placementFormat fills=${fills.size} payload=$payload")
        params.listener.onExtrasProvided(
            mapOf("fills" to payload),
        )
    }
}
