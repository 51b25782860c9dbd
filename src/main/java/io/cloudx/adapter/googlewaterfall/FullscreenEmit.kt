/*
 * The callbacks a full-screen helper drives for load, display, impression with optional paid
 * extras, click, hide and error.
 */
package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import io.cloudx.sdk.CloudXError

/** Lifecycle callbacks emitted by [FullscreenServeHelper]. */
internal interface FullscreenEmit {
    fun onLoaded()
    fun onDisplayed()
    fun onImpression(extras: Bundle?)
    fun onClicked()
    fun onHidden()
    fun onError(error: CloudXError)
}
