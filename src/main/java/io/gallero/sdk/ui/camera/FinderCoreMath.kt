package io.gallero.sdk.ui.camera

import androidx.core.graphics.Insets
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.camera.IFinderCoreMath
import io.gallero.sdk.geometry.AspectRatio
import kotlin.math.roundToInt

open class FinderCoreMath : IFinderCoreMath {

    var onRecalculateDelegate: FinderMathRecalculateDelegate = object : FinderMathRecalculateDelegate {
        override fun onRecalculate(insets: Insets) {
            // no-op until a delegate is set
        }
    }
    /**
     * A value of -1 means unset. The fixed finder size applies only when both sides are positive
     * and no aspect ratios are given.
     */
    var fixedFinderWidthInPx: Int = -1
    var fixedFinderHeightInPx: Int = -1
    var initialPreviewWidth: Int = 0
    var initialPreviewHeight: Int = 0
    var requiredAspectRatiosInternal: List<AspectRatio>? = null
    var initialPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN
    /**
     * Zero or negative means no upper limit in calculateTargetSize.
     */
    open var targetMaxHeight: Int = -1
    open var targetMaxWidth: Int = -1
    public var finderInsets: Insets = Insets.of(0, 0, 0, 0)
    public var safeAreaInsets: Insets = Insets.of(0, 0, 0, 0)
    override var measuredWidth: Int = 0
    override var measuredHeight: Int = 0
    override var overlayLeftPadding: Int = 0
    override var overlayTopPadding: Int = 0
    override var overlayRightPadding: Int = 0
    override var overlayBottomPadding: Int = 0


    fun getSumInsets(): Insets = Insets.of(
        finderInsets.left + safeAreaInsets.left,
        finderInsets.top + safeAreaInsets.top,
        finderInsets.right + safeAreaInsets.right,
        finderInsets.bottom + safeAreaInsets.bottom
    )

    open fun calculateInsets(measuredWidth: Int, measuredHeight: Int): Insets {
        this.measuredWidth = measuredWidth
        this.measuredHeight = measuredHeight

        val (previewWidth, previewHeight) = calculatePreviewFrameSize(measuredWidth, measuredHeight)

        // Each band is half the space the preview leaves unused. For FILL_IN the preview equals
        // the measured size, so the bands are 0.
        val overlappedBandsHeight = (measuredHeight - previewHeight) / 2
        val overlappedBandsWidth = (measuredWidth - previewWidth) / 2

        // The safe area only shrinks the target by the part not already covered by the bands.
        val totalPadding = calculateTotalPaddings(overlappedBandsWidth, overlappedBandsHeight)
        val targetWidth = previewWidth - totalPadding.first
        val targetHeight = previewHeight - totalPadding.second

        val resultInsets: Insets
        val top: Int
        val bottom: Int
        val left: Int
        val right: Int
        // Any required aspect ratio takes priority over a fixed size. Example: a 1080x1920 target
        // with no insets and a fixed 800x400 finder gives top = bottom = 760 and left = right =
        // 140.
        if (fixedFinderWidthInPx > 0 && fixedFinderHeightInPx > 0 && (requiredAspectRatiosInternal == null || requiredAspectRatiosInternal!!.isEmpty())) {
            // If Finder size defined manually just apply it
            top = (targetHeight - fixedFinderHeightInPx) / 2 + finderInsets.top +
                    maxOf(safeAreaInsets.top, overlappedBandsHeight)
            bottom = (targetHeight - fixedFinderHeightInPx) / 2 + finderInsets.bottom +
                    maxOf(safeAreaInsets.bottom, overlappedBandsHeight)
            left = (targetWidth - fixedFinderWidthInPx) / 2 + finderInsets.left +
                    maxOf(safeAreaInsets.left, overlappedBandsWidth)
            right = (targetWidth - fixedFinderWidthInPx) / 2 + finderInsets.right +
                    maxOf(safeAreaInsets.right, overlappedBandsWidth)
            resultInsets = Insets.of(left, top, right, bottom)
        } else {
            // If Finder size not defined manually but defined set of allowed ratios,
            // or no any info what target size, take first of defined requiredAspectRatiosInternal
            // or just take a [targetWidth] and [targetHeight]
            val requiredSideRatio: Double =
                if (requiredAspectRatiosInternal.isNullOrEmpty()) {
                    // no specified aspect ratios, user doesn't really care about it, just take [targetWidth] and [targetHeight]
                    // A 0x0 target (not measured yet) has no ratio: 1.0 keeps its finder 0x0.
                    (targetWidth.toDouble() / targetHeight).takeUnless { it.isNaN() } ?: 1.0
                } else {
                    // for simplicity just take a first defined ratio
                    val ratio = requiredAspectRatiosInternal!![0]
                    ratio.width / ratio.height
                }

            // The argument order here is height then width, but the returned pair is width then
            // height.
            val (normWidth, normHeight) = calculateTargetSize(
                requiredSideRatio,
                targetHeight,
                targetWidth
            )
            val bandHeight = (targetHeight - normHeight) / 2
            top = bandHeight + finderInsets.top + maxOf(safeAreaInsets.top, overlappedBandsHeight)
            bottom =
                bandHeight + finderInsets.bottom + maxOf(safeAreaInsets.bottom, overlappedBandsHeight)
            val bandWidth = (targetWidth - normWidth) / 2
            left = bandWidth + finderInsets.left + maxOf(safeAreaInsets.left, overlappedBandsWidth)
            right = bandWidth + finderInsets.right + maxOf(safeAreaInsets.right, overlappedBandsWidth)
            resultInsets = Insets.of(left, top, right, bottom)
        }

        this.overlayLeftPadding = left
        this.overlayTopPadding = top
        this.overlayRightPadding = right
        this.overlayBottomPadding = bottom
        onRecalculateDelegate.onRecalculate(resultInsets)

        return resultInsets
    }

    fun calculateTotalPaddings(
        previewWidthOffset: Int,
        previewHeightOffset: Int
    ): Pair<Int, Int> {

        // Example: a safe-area top of 100 over a band of 60 takes only 40 from the target height.
        // A band of 120 takes nothing.
        val paddingWidth = finderInsets.left + finderInsets.right +
                maxOf(
                    safeAreaInsets.left - previewWidthOffset,
                    0
                ) + maxOf(safeAreaInsets.right - previewWidthOffset, 0)
        val paddingHeight = finderInsets.top + finderInsets.bottom +
                maxOf(
                    safeAreaInsets.top - previewHeightOffset,
                    0
                ) + maxOf(safeAreaInsets.bottom - previewHeightOffset, 0)

        return Pair(paddingWidth, paddingHeight)
    }

    fun calculateTargetSize(
        targetAspectRatio: Double,
        finderHeight: Int,
        finderWidth: Int
    ): Pair<Int, Int> {
        // A ratio of exactly 1 takes the landscape branch. Example: ratio 0.5 in an 800x1000
        // finder gives 500x1000.
        if (targetAspectRatio < 1f) {
            //Portraite mode
            //We're thinking about heightToCircumscribe like about a limit
            var heightToCircumscribe = targetMaxHeight.takeIf { it > 0 } ?: finderHeight

            //We have to make sure that height <= finderHeight - it's first
            heightToCircumscribe = minOf(finderHeight, heightToCircumscribe)
            //Let's try
            var width = (heightToCircumscribe * targetAspectRatio).roundToInt()

            //But if width calculated earlier is larger than finderWidth...
            //Finde height to match finderWidth and HeightToCircumscribe
            var height = if (width > finderWidth) {
                //We've broken the second limit
                //Let's find height to match this limit
                //W​=​H​⋅​A
                //H​=​W/A​
                width = finderWidth
                (width / targetAspectRatio).roundToInt()
            } else {
                //All fine. Width is inside the limits
                heightToCircumscribe
            }

            //But also we have to care about maximum width
            if (width > targetMaxWidth && targetMaxWidth > 0) {
                //Breaking the maximum width limit
                width = targetMaxWidth
                // Shrinking the width to the maximum also lowers the height, so both finder limits
                // still hold.
                height = (width / targetAspectRatio).roundToInt()
            }

            return Pair(width, height)
        } else {
            //Landscape mode

            //We're thinking about widthToCircumscribe like about a limit
            var widthToCircumscribe = targetMaxWidth.takeIf { it > 0 } ?: finderWidth

            //Attention!!! ATTENTION!
            //We should ensure that firstly calculated width <= finderWidth!!!
            widthToCircumscribe = minOf(finderWidth, widthToCircumscribe)
            //A​=​W​/​H​
            //H​=​W​/​A​
            //Let's try
            val hSuggested = (widthToCircumscribe / targetAspectRatio).roundToInt()

            val wInsideFrameMaximized: Int
            val hInsideFrameMaximized: Int

            // Example: ratio 2 in a 1000x400 finder suggests a height of 500, so the result
            // becomes 800x400.
            if (hSuggested > finderHeight) {
                //Trying to break the height
                //W​=​A​⋅​H
                //We have to take maximum available with
                //Because hSuggested is larger than finderHeight
                wInsideFrameMaximized = (finderHeight * targetAspectRatio).roundToInt()
                hInsideFrameMaximized = finderHeight
            } else {
                wInsideFrameMaximized = widthToCircumscribe
                hInsideFrameMaximized = hSuggested
            }

            //But also we have to care about maximum height
            val width: Int
            val height: Int

            if (hInsideFrameMaximized > targetMaxHeight && targetMaxHeight > 0) {
                //Breaking the height limit
                height = targetMaxHeight
                // Lowering the height also lowers the width, so the finder width limit still
                // holds.
                width = (height * targetAspectRatio).roundToInt()
            } else {
                width = wInsideFrameMaximized
                height = hInsideFrameMaximized
            }

            return Pair(width, height)
        }
    }

    /**
     * Calculate Preview View size by [CameraPreviewMode]
     *
     * @param measuredWidth [PreviewView] measured width
     * @param measuredHeight [PreviewView] measured height
     * @return Pair where 'first' is width of preview view; 'second' is height of preview view
     */
    fun calculatePreviewFrameSize(measuredWidth: Int, measuredHeight: Int): Pair<Int, Int> {
        // FIT_IN letterboxes the camera frame inside the view. Example: a 1080x1920 view with a
        // 3:4 camera (ratio 0.75) gives 1080x1440, which leaves 240 px bands at the top and
        // bottom. The toInt calls truncate.
        if (initialPreviewMode == CameraPreviewMode.FIT_IN) {
            val cameraAspectRatio =
                when {
                    //If camera parameters not defined, take it aspect ratio equal to measured preview
                    initialPreviewWidth == 0 || initialPreviewHeight == 0 -> measuredWidth.toDouble() / measuredHeight
                    else -> initialPreviewWidth.toDouble() / initialPreviewHeight
                }

            val previewAspectRatio = measuredWidth.toDouble() / measuredHeight

            val width =
                if (previewAspectRatio < cameraAspectRatio) measuredWidth else (measuredHeight * cameraAspectRatio).toInt()
            val height =
                if (previewAspectRatio < cameraAspectRatio) (measuredWidth / cameraAspectRatio).toInt() else measuredHeight

            return Pair(
                width, height
            )
        }
        return measuredWidth to measuredHeight
    }

    override fun setCameraParameters(
        previewWidth: Int,
        previewHeight: Int,
        cameraPreviewMode: CameraPreviewMode
    ) {
        initialPreviewWidth = previewWidth
        initialPreviewHeight = previewHeight
        initialPreviewMode = cameraPreviewMode
        // Reuses the last measured size. That size stays 0 until calculateInsets has run once,
        // which gives an empty finder.
        recalculate()
    }

    override fun recalculate() {
        // trigger recalculation
        calculateInsets(measuredWidth, measuredHeight)
    }
}
