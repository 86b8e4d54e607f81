package io.gallero.sdk.ui.camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import io.gallero.sdk.camera.CameraStateCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraLifecycleTest {

    private val owner = CustomCameraLifecycleOwner()

    @Test
    fun lifecycleMovesOnlyOnExplicitCalls() {
        assertEquals(Lifecycle.State.INITIALIZED, owner.lifecycle.currentState)
        owner.startCamera()
        assertEquals(Lifecycle.State.STARTED, owner.lifecycle.currentState)
        owner.stopCamera()
        assertEquals(Lifecycle.State.CREATED, owner.lifecycle.currentState)
        owner.destroyCamera()
        assertEquals(Lifecycle.State.DESTROYED, owner.lifecycle.currentState)
    }

    @Test
    fun wrapperTurnsStartAndStopIntoResumeAndPauseAndLeavesOnDestroy() {
        val calls = mutableListOf<String>()
        owner.lifecycle.addObserver(CameraStateCallbackWrapper(object : CameraStateCallback {
            override fun onResume() {
                calls += "resume"
            }

            override fun onPause() {
                calls += "pause"
            }
        }))
        assertEquals(emptyList<String>(), calls)

        owner.startCamera()
        assertEquals(listOf("resume"), calls)
        owner.stopCamera()
        assertEquals(listOf("resume", "pause"), calls)

        owner.destroyCamera()
        assertEquals(0, (owner.lifecycle as LifecycleRegistry).observerCount)
    }
}
