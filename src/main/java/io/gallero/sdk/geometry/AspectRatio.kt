package io.gallero.sdk.geometry

/**
 * A width to height ratio, such as 3:4.
 */
data class AspectRatio(val width: Double, val height: Double)
