/*
 * Maps PreviewView coordinates to camera metering points. The constructor works out how big the
 * camera output appears once scaled into the view and hands that size to a
 * DisplayOrientedMeteringPointFactory. convertPoint shifts each view point by the offset that the
 * scale type's alignment implies, then delegates to that factory. An unknown scale type makes
 * construction throw.
 */
package io.gallero.sdk.ui.camera

import android.annotation.SuppressLint
import android.graphics.Point
import android.graphics.PointF
import android.util.Size
import android.view.Display
import android.view.Surface
import androidx.camera.core.CameraInfo
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.MeteringPointFactory
import androidx.camera.view.PreviewView
import io.gallero.sdk.exceptions.camera.CameraConfigurationException
import kotlin.math.max
import kotlin.math.min

@SuppressLint("RestrictedApi")
class PreviewViewMeteringPointFactory(
    display: Display,
    cameraInfo: CameraInfo,
    resolution: Size?,
    private val scaleType: PreviewView.ScaleType,
    viewWidth: Int,
    viewHeight: Int
) :
    MeteringPointFactory() {

    private var viewWidth = 0f
    private var viewHeight = 0f
    private var surfaceWidth = 0f
    private var surfaceHeight = 0f
    private var meteringPointFactory: DisplayOrientedMeteringPointFactory? = null
    private var hasValidSurface = false

    init {
        this.viewWidth = viewWidth.toFloat()
        this.viewHeight = viewHeight.toFloat()

        // Without a resolution or a positive view size no surface is computed, and convertPoint
        // then returns a fixed fallback point.
        if (resolution == null || this.viewWidth <= 0 || this.viewHeight <= 0) {
            hasValidSurface = false
        } else {
            hasValidSurface = true

            val displaySize = Point()
            display.getRealSize(displaySize)
            val rotation = display.rotation
            val displayWidth = displaySize.x
            val displayHeight = displaySize.y

            // True when the natural orientation is portrait: a tall screen at rotation 0 or 180,
            // or a wide one at 90 or 270. For example, 2400x1080 at ROTATION_90 counts as
            // naturally portrait.
            val naturalOrientationIsPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                    && displayWidth < displayHeight || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                    && displayWidth >= displayHeight
            // Sides are swapped when the screen currently stands in portrait, which means
            // natural-portrait devices at 0 or 180, or natural-landscape devices at 90 or 270.
            val resolutionIsRotated = if (naturalOrientationIsPortrait) (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) else (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            val resolutionWidth: Int
            val resolutionHeight: Int
            if (resolutionIsRotated) {
                resolutionWidth = resolution.height
                resolutionHeight = resolution.width
            } else {
                resolutionWidth = resolution.width
                resolutionHeight = resolution.height
            }

            // Calculate the surface size.
            val scale = if (scaleType == PreviewView.ScaleType.FILL_CENTER || scaleType == PreviewView.ScaleType.FILL_START || scaleType == PreviewView.ScaleType.FILL_END) {
                // Fill modes take the larger ratio so the surface covers the view. For a 1000x2000
                // view and a 500x800 resolution, the ratios are 2 and 2.5, which gives a 1250x2000
                // surface.
                max((this.viewWidth / resolutionWidth), (this.viewHeight / resolutionHeight))
            } else if (scaleType == PreviewView.ScaleType.FIT_START || scaleType == PreviewView.ScaleType.FIT_CENTER || scaleType == PreviewView.ScaleType.FIT_END) {
                // Fit modes take the smaller ratio so the surface fits inside the view; the same
                // numbers give a 1000x1600 surface.
                min((this.viewWidth / resolutionWidth), (this.viewHeight / resolutionHeight))
            } else {
                throw CameraConfigurationException("Unknown scale type $scaleType")
            }
            surfaceWidth = resolutionWidth * scale
            surfaceHeight = resolutionHeight * scale

            meteringPointFactory = DisplayOrientedMeteringPointFactory(
                display, cameraInfo, surfaceWidth, surfaceHeight
            )
        }
    }

    @SuppressLint("RestrictedApi")
    public override fun convertPoint(x: Float, y: Float): PointF {
        if (!hasValidSurface) {
            // With no computed surface, this point lies outside the normalized 0 to 1 range.
            return PointF(2f, 2f)
        }
        var surfaceX = 0f
        var surfaceY = 0f
        // Centered modes split the size difference evenly: (125, 0) for the 1250x2000 fill
        // surface, and (0, -200) for the 1000x1600 fit surface.
        if (scaleType == PreviewView.ScaleType.FILL_CENTER || scaleType == PreviewView.ScaleType.FIT_CENTER) {
            surfaceX = (surfaceWidth - viewWidth) / 2
            surfaceY = (surfaceHeight - viewHeight) / 2
        } else if (scaleType == PreviewView.ScaleType.FILL_START || scaleType == PreviewView.ScaleType.FIT_START) {
            surfaceX = 0f
            surfaceY = 0f
        } else if (scaleType == PreviewView.ScaleType.FILL_END || scaleType == PreviewView.ScaleType.FIT_END) {
            // End-aligned modes place the whole size difference before the view.
            surfaceX = surfaceWidth - viewWidth
            surfaceY = surfaceHeight - viewHeight
        }

        // The shifted point is in surface coordinates, which the display-oriented factory
        // normalizes for display rotation.
        val surfaceCoordinate = meteringPointFactory?.createPoint(x + surfaceX, y + surfaceY)
        return if (surfaceCoordinate != null) PointF(
            surfaceCoordinate.x,
            surfaceCoordinate.y
        ) else PointF(0f, 0f)
    }
}
