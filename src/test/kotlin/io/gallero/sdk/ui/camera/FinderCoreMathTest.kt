/*
 * Checks how FinderCoreMath turns finder insets, safe area, preview mode, a fixed finder size,
 * required aspect ratios and maximum sizes into overlay paddings inside a measured view.
 * calculateInsets stores the measured size and lays out the finder. setCameraParameters lays out
 * again against that stored size and then tells the delegate. Each test gets a fresh math object
 * with default settings.
 */
package io.gallero.sdk.ui.camera

import androidx.core.graphics.Insets
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.geometry.AspectRatio
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FinderCoreMathTest {

    private val math = FinderCoreMath()

    private fun paddings() = listOf(
        math.overlayLeftPadding, math.overlayTopPadding, math.overlayRightPadding, math.overlayBottomPadding
    )

    @Test
    fun calculateInsetsLaysTheFinderOutInTheMeasuredView() {
        val told = mutableListOf<Insets>()
        math.onRecalculateDelegate = object : FinderMathRecalculateDelegate {
            override fun onRecalculate(insets: Insets) {
                told += insets
            }
        }
        math.finderInsets = Insets.of(10, 20, 30, 40)
        math.safeAreaInsets = Insets.of(0, 100, 0, 0)
        math.requiredAspectRatiosInternal = listOf(AspectRatio(1.0, 1.0))

        // The target is 1040x1760, so the square finder is 1040x1040.
        val insets = math.calculateInsets(1080, 1920)

        // Width binds first, so the 720 px left over in the 1760 target splits 360 per side: the
        // top is 120 + 360 and the bottom is 40 + 360.
        assertEquals(Insets.of(10, 480, 30, 400), insets)
        assertEquals(listOf(insets), told)
        assertEquals(listOf(10, 480, 30, 400), paddings())
        assertEquals(listOf(1080, 1920), listOf(math.measuredWidth, math.measuredHeight))
        // Each side adds its finder inset and its safe-area inset, so the top is 20 + 100.
        assertEquals(Insets.of(10, 120, 30, 40), math.getSumInsets())
    }

    @Test
    fun setCameraParametersRecalculatesAndTellsTheDelegateAfterThePaddings() {
        // The view is measured first, with nothing constraining the finder, so that
        // setCameraParameters has a size to lay out against.
        assertEquals(Insets.of(0, 0, 0, 0), math.calculateInsets(1080, 1920))
        val seen = mutableListOf<List<Int>>()
        math.onRecalculateDelegate = object : FinderMathRecalculateDelegate {
            override fun onRecalculate(insets: Insets) {
                seen += paddings()
            }
        }

        // A 3:4 camera letterboxed in the 1080x1920 view leaves 240 px bands above and below.
        math.setCameraParameters(1080, 1440, CameraPreviewMode.FIT_IN)

        // The delegate already saw the new paddings, so the paddings are set before it is called.
        assertEquals(listOf(listOf(0, 240, 0, 240)), seen)
        assertEquals(listOf(0, 240, 0, 240), paddings())
    }

    @Test
    fun setCameraParametersBeforeTheFirstMeasureGivesAnEmptyFinder() {
        math.setCameraParameters(1080, 1440, CameraPreviewMode.FILL_IN)

        assertEquals(listOf(0, 0, 0, 0), paddings())
    }

    @Test
    fun fixedFinderSizeAppliesOnlyWithoutRequiredAspectRatios() {
        math.fixedFinderWidthInPx = 800
        math.fixedFinderHeightInPx = 400
        // Ratios that are never set act like an empty list. The 800x400 finder is centred: (1080 -
        // 800) / 2 = 140 and (1920 - 400) / 2 = 760.
        assertEquals(Insets.of(140, 760, 140, 760), math.calculateInsets(1080, 1920))

        math.requiredAspectRatiosInternal = emptyList()
        assertEquals(Insets.of(140, 760, 140, 760), math.calculateInsets(1080, 1920))

        math.requiredAspectRatiosInternal = listOf(AspectRatio(1.0, 1.0), AspectRatio(1.0, 2.0))
        // With ratios present the fixed size is ignored. The square 1080x1080 finder is used,
        // leaving (1920 - 1080) / 2 = 420, rather than the 960x1920 a 1:2 finder would take.
        assertEquals(Insets.of(0, 420, 0, 420), math.calculateInsets(1080, 1920))
    }

    @Test
    fun fitInLetterboxesTheCameraFrameAndFillInDoesNot() {
        math.initialPreviewWidth = 1080
        math.initialPreviewHeight = 1440
        // FILL_IN is the default, and its frame is the whole view whatever the camera's ratio.
        assertEquals(1080 to 1920, math.calculatePreviewFrameSize(1080, 1920))

        math.initialPreviewMode = CameraPreviewMode.FIT_IN
        // FIT_IN keeps 3:4 inside the landscape view: the height of 1080 sets the width to 1080 *
        // 3 / 4 = 810.
        assertEquals(810 to 1080, math.calculatePreviewFrameSize(1920, 1080))

        // With no camera size yet the frame takes the view's own ratio.
        math.initialPreviewWidth = 0
        assertEquals(1920 to 1080, math.calculatePreviewFrameSize(1920, 1080))
    }

    @Test
    fun safeAreaTakesOnlyWhatTheBandsLeave() {
        math.initialPreviewWidth = 1080
        math.initialPreviewHeight = 1440
        math.initialPreviewMode = CameraPreviewMode.FIT_IN
        math.safeAreaInsets = Insets.of(0, 300, 0, 100)

        // The 240 px bands already cover the bottom 100 and all but 60 of the top 300, so the
        // target is 1080x1380, for a fixed size as for a required aspect ratio.
        math.fixedFinderWidthInPx = 800
        math.fixedFinderHeightInPx = 400
        // The target runs from y 300 to y 1680. (1380 - 400) / 2 = 490 puts the top at 300 + 490
        // and the bottom at 240 + 490.
        assertEquals(Insets.of(140, 790, 140, 730), math.calculateInsets(1080, 1920))

        math.requiredAspectRatiosInternal = listOf(AspectRatio(3.0, 4.0))
        // 3:4 inside 1080x1380 gives 1035x1380. The 45 px of spare width splits as 22 per side,
        // and the odd pixel is dropped.
        assertEquals(Insets.of(22, 300, 22, 240), math.calculateInsets(1080, 1920))
    }

    @Test
    fun portraitTargetSizeKeepsInsideTheFinderAndTheMaximums() {
        // The ratio is width over height. The second argument bounds the height and the third
        // bounds the width.
        assertEquals(500 to 1000, math.calculateTargetSize(0.5, 1000, 800))
        assertEquals(400 to 800, math.calculateTargetSize(0.5, 1000, 400))

        math.targetMaxHeight = 600
        assertEquals(300 to 600, math.calculateTargetSize(0.5, 1000, 800))
        math.targetMaxWidth = 200
        assertEquals(200 to 400, math.calculateTargetSize(0.5, 1000, 800))
    }

    @Test
    fun landscapeTargetSizeKeepsInsideTheFinderAndTheMaximums() {
        assertEquals(800 to 400, math.calculateTargetSize(2.0, 400, 1000))
        // A height of 600 would need a width of 1200, which is over the 1000 bound, so the width
        // becomes 1000 and the height 500.
        assertEquals(1000 to 500, math.calculateTargetSize(2.0, 600, 1000))

        math.targetMaxWidth = 600
        assertEquals(600 to 300, math.calculateTargetSize(2.0, 600, 1000))
        math.targetMaxHeight = 250
        assertEquals(500 to 250, math.calculateTargetSize(2.0, 600, 1000))
    }
}
