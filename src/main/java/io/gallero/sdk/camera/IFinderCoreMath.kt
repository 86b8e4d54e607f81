/*
 * FinderCoreMath implements this. recalculate fills the measured size and the paddings.
 * setCameraParameters recalculates against the last measured size, and until a size is measured
 * the paddings stay zero.
 */
package io.gallero.sdk.camera

/**
 * The finder layout state that an overlay draws from, and the camera parameters it depends on.
 */
interface IFinderCoreMath {
    var measuredWidth: Int
    var measuredHeight: Int
    var overlayLeftPadding: Int
    var overlayTopPadding: Int
    var overlayRightPadding: Int
    var overlayBottomPadding: Int

    fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode)

    fun recalculate()
}
