/*
 * Checks how PreviewViewMeteringPointFactory turns a tap on a preview view into a normalized
 * metering point. The resolution is first turned into the view's orientation and placed by the
 * scale type. The tap is then mapped through the sensor rotation that the camera info from
 * standInCameraInfo reports. A tap that lands off the frame keeps coordinates outside 0..1 instead
 * of being clamped.
 */
package io.gallero.sdk.ui.camera

import android.util.Size
import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.core.MeteringPoint
import androidx.camera.view.PreviewView.ScaleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDisplay
import stubs.standInCameraInfo

/**
 * Robolectric's display is a portrait one. The back camera's sensor is turned by 90 degrees, as on
 * most phones, and gives 1920x1080 frames. At display rotation 0 a point at (x, y) on a WxH surface
 * becomes (y / H, 1 - x / W).
 */
@RunWith(RobolectricTestRunner::class)
class PreviewViewMeteringPointFactoryTest {

    private val display = ShadowDisplay.getDefaultDisplay()
    private val camera = standInCameraInfo(CameraSelector.LENS_FACING_BACK, 90)
    private val resolution = Size(1920, 1080)

    /**
     * resolution defaults to the 1920x1080 field, and null is passed only to test a missing
     * surface.
     */
    private fun point(scaleType: ScaleType, viewWidth: Int, viewHeight: Int, x: Float, y: Float, resolution: Size? = this.resolution): MeteringPoint =
        PreviewViewMeteringPointFactory(display, camera, resolution, scaleType, viewWidth, viewHeight).createPoint(x, y)

    private fun assertPoint(x: Float, y: Float, point: MeteringPoint) {
        assertEquals(x, point.x, 1e-4f)
        assertEquals(y, point.y, 1e-4f)
    }

    @Test
    fun tapOnTheCentreBecomesTheFrameCentre() {
        // (540 / 1080, 1 - 540 / 1080) puts both coordinates at 0.5.
        assertPoint(0.5f, 0.5f, point(ScaleType.FILL_CENTER, 1080, 1080, 540f, 540f))
    }

    @Test
    fun scaleTypeOffsetsMoveACornerTap() {
        // The 1080x1920 frame in a 1080x1080 view: FILL keeps it at 1080x1920, FIT makes it 607.5x1080.
        assertPoint(420f / 1920, 1f, point(ScaleType.FILL_CENTER, 1080, 1080, 0f, 0f))
        // START pins the frame's top-left corner to the view's. END pushes the frame's 1920 - 1080
        // = 840 px surplus above the view.
        assertPoint(0f, 1f, point(ScaleType.FILL_START, 1080, 1080, 0f, 0f))
        assertPoint(840f / 1920, 1f, point(ScaleType.FILL_END, 1080, 1080, 0f, 0f))
        // A FIT frame leaves bands at the sides, so the view's corner lies left of the frame.
        assertPoint(0f, 1f + 236.25f / 607.5f, point(ScaleType.FIT_CENTER, 1080, 1080, 0f, 0f))
        assertPoint(0f, 1f, point(ScaleType.FIT_START, 1080, 1080, 0f, 0f))
        assertPoint(0f, 1f + 472.5f / 607.5f, point(ScaleType.FIT_END, 1080, 1080, 0f, 0f))
    }

    @Test
    fun resolutionIsTurnedIntoTheViewsOrientation() {
        // Rotation 0: the frame is swapped to 1080x1920 and fills the portrait view at scale 1.
        assertPoint(1f, 0f, point(ScaleType.FILL_START, 1080, 1920, 1080f, 1920f))

        // Turned by 90 degrees the display is landscape: the frame stays 1920x1080 and the sensor
        // lines up with the display.
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(Surface.ROTATION_90, display.rotation)
        // At ROTATION_90 the back camera reports 90 - 90 = 0 degrees, so a tap maps straight to (x
        // / W, y / H).
        assertPoint(1f, 1f, point(ScaleType.FILL_START, 1920, 1080, 1920f, 1080f))
    }

    @Test
    fun withNoSurfaceEveryPointFallsOutside() {
        val noResolution = point(ScaleType.FILL_CENTER, 1080, 1920, 540f, 960f, resolution = null)
        val noWidth = point(ScaleType.FILL_CENTER, 0, 1920, 0f, 0f)
        val noHeight = point(ScaleType.FILL_CENTER, 1080, 0, 0f, 0f)
        for (p in listOf(noResolution, noWidth, noHeight)) {
            assertTrue(p.x !in 0f..1f && p.y !in 0f..1f)
        }
    }
}
