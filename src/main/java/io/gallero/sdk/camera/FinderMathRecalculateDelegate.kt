/*
 * Called after each recalculation, once the overlay paddings already hold the new insets.
 */
package io.gallero.sdk.camera

import androidx.core.graphics.Insets

/**
 * Told the finder's insets each time they are recalculated.
 */
interface FinderMathRecalculateDelegate {
    fun onRecalculate(insets: Insets)
}
