// Stand-in for the androidx.camera.core.CameraInfo that CameraX hands an app from a camera it opened on a
// device; no camera device is here. It answers only what DisplayOrientedMeteringPointFactory asks:
// getLensFacing() and getSensorRotationDegrees(displayRotation). Any other call throws.
package stubs

import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import java.lang.reflect.Proxy

/**
 * A real CameraInfo answers the no-argument getSensorRotationDegrees() as well as equals, hashCode
 * and toString, but this proxy throws on all four.
 */
fun standInCameraInfo(lensFacing: Int, sensorOrientationDegrees: Int): CameraInfo =
    Proxy.newProxyInstance(CameraInfo::class.java.classLoader, arrayOf(CameraInfo::class.java)) { _, method, args ->
        when {
            method.name == "getLensFacing" -> lensFacing
            method.name == "getSensorRotationDegrees" && args?.size == 1 -> {
                // Surface.ROTATION_0..ROTATION_270 are 0..3, a quarter turn each.
                val displayDegrees = (args[0] as Int) * 90
                if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                    (sensorOrientationDegrees - displayDegrees + 360) % 360
                } else {
                    (sensorOrientationDegrees + displayDegrees) % 360
                }
            }
            else -> throw UnsupportedOperationException("stand-in camera has no ${method.name}")
        }
    } as CameraInfo
