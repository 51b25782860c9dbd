@file:JvmName("GooglePrefetchWorkerKt")

package io.cloudx.adapter.googlewaterfall.prefetch

import io.cloudx.sdk.CloudXLogger

import kotlinx.coroutines.CoroutineScope

/**
 * Constructs the [PlacementController] for [cfg], using [adLoaderFactory] to create its loaders.
 */
internal fun <T : Any> newController(
    cfg: PlacementConfig,
    logger: CloudXLogger,
    scope: CoroutineScope,
    adLoaderFactory: (PlacementConfig) -> AdLoader<out T>,
    clock: () -> Long,
): PlacementController<T> {
    // With the out-projected factory, one factory returning loaders of differing ad types can
    // build every controller.
    return PlacementController(cfg, logger, scope, adLoaderFactory, clock)
}
