/*
 * Runs the camera pieces together on Robolectric and prints what each one reports. A
 * FinderCoreMath with one square required ratio and a 100 px top safe area is first measured at
 * 1080x1920 and then given a FIT_IN 3:4 camera, and it prints its insets at each recalculation. A
 * CustomCameraLifecycleOwner is then started, stopped and destroyed while a wrapper prints resume
 * and pause. Last, two taps on a 1080x1920 view become metering points for a back camera whose
 * sensor is turned by 90 degrees.
 */
package io.gallero.sdk.example

import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import androidx.core.graphics.Insets
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraStateCallback
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui.camera.CameraStateCallbackWrapper
import io.gallero.sdk.ui.camera.CustomCameraLifecycleOwner
import io.gallero.sdk.ui.camera.FinderCoreMath
import io.gallero.sdk.ui.camera.PreviewViewMeteringPointFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDisplay
import stubs.standInCameraInfo

/** Plays the app: `mvn -B test -Dtest=CameraSdkExample`. */
@RunWith(RobolectricTestRunner::class)
class CameraSdkExample {

    @Test
    fun run() {
        val finder = FinderCoreMath()
        finder.requiredAspectRatiosInternal = listOf(AspectRatio(1.0, 1.0))
        finder.safeAreaInsets = Insets.of(0, 100, 0, 0)
        finder.onRecalculateDelegate = object : FinderMathRecalculateDelegate {
            override fun onRecalculate(insets: Insets) {
                println("finder insets: $insets")
            }
        }
        finder.calculateInsets(1080, 1920)
        finder.setCameraParameters(1080, 1440, CameraPreviewMode.FIT_IN)

        val owner = CustomCameraLifecycleOwner()
        // The observer is added while the owner is still INITIALIZED, so nothing prints until
        // startCamera.
        owner.lifecycle.addObserver(CameraStateCallbackWrapper(object : CameraStateCallback {
            override fun onResume() {
                println("camera resumed")
            }

            override fun onPause() {
                println("camera paused")
            }
        }))
        owner.startCamera()
        owner.stopCamera()
        owner.destroyCamera()

        val factory = PreviewViewMeteringPointFactory(
            ShadowDisplay.getDefaultDisplay(),
            standInCameraInfo(CameraSelector.LENS_FACING_BACK, 90),
            Size(1920, 1080),
            PreviewView.ScaleType.FILL_CENTER,
            1080,
            1920
        )
        // At display rotation 0 the 1920x1080 frame turns to fill the view at scale 1, so (540,
        // 960) gives (0.5, 0.5) and (270, 480) gives (0.25, 0.75).
        for ((x, y) in listOf(540f to 960f, 270f to 480f)) {
            val point = factory.createPoint(x, y)
            println("tap ($x, $y) -> metering point (${point.x}, ${point.y})")
        }
    }
}
