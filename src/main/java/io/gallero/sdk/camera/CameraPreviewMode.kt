/*
 * The finder math reads this: with FILL_IN the frame equals the view, and with FIT_IN the frame
 * keeps the camera's ratio.
 */
package io.gallero.sdk.camera

/**
 * How the camera frame is placed in the preview: FILL_IN covers the whole view, FIT_IN letterboxes
 * the frame inside it.
 */
enum class CameraPreviewMode {
    FILL_IN,
    FIT_IN
}
