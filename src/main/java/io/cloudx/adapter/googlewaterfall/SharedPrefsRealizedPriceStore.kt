package io.cloudx.adapter.googlewaterfall

import android.content.Context
import android.content.SharedPreferences

/**
 * [SharedPreferences]-backed default [RealizedPriceStore]. Values are bounded to
 * (0, [MAX_CPM]] and validated by [store] / [get].
 */
class SharedPrefsRealizedPriceStore(
    private val prefs: SharedPreferences,
) : RealizedPriceStore {

    override fun store(adUnitId: String, cpm: Double) {
        if (adUnitId.isBlank()) return
        // The negated comparison also rejects NaN, because NaN > 0.0 is false. For example, 0.0
        // and 1000.01 are dropped while 1000.0 is kept.
        if (!(cpm > 0.0) || cpm > MAX_CPM) return
        // Stored as text and written asynchronously by apply().
        prefs.edit().putString(adUnitId, cpm.toString()).apply()
    }

    override fun get(adUnitId: String): Double? {
        val raw = prefs.getString(adUnitId, null) ?: return null
        val parsed = raw.toDoubleOrNull() ?: return null
        // Stored values are re-validated on read, so unparsable or out-of-range entries read as
        // null.
        if (!(parsed > 0.0 && parsed <= MAX_CPM)) return null
        return parsed
    }

    companion object {
        private const val PREFS_NAME = "cloudx_gw_realized"
        private const val MAX_CPM = 1000.0

        /** Builds the canonical instance tied to the given [context]'s application context. */
        fun from(context: Context): SharedPrefsRealizedPriceStore {
            // The application context is used so the store never holds on to an Activity.
            val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return SharedPrefsRealizedPriceStore(prefs)
        }
    }
}
