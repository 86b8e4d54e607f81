/*
 * CameraStateCallbackWrapper calls onResume when its lifecycle starts and onPause when it stops.
 */
package io.gallero.sdk.camera

/**
 * Told when the camera should resume or pause.
 */
interface CameraStateCallback {
    fun onResume()

    fun onPause()
}
