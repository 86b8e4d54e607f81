/*
 * Checks that CustomCameraLifecycleOwner changes state only through startCamera, stopCamera and
 * destroyCamera. It also checks that CameraStateCallbackWrapper turns these moves into onResume
 * and onPause and removes itself on destroy. JUnit makes a new instance for each test, so owner,
 * calls and wrapper start fresh every time.
 */
package io.gallero.sdk.ui.camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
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
        // A new owner stays INITIALIZED, because nothing moves it until startCamera.
        assertEquals(Lifecycle.State.INITIALIZED, owner.lifecycle.currentState)
        owner.startCamera()
        assertEquals(Lifecycle.State.STARTED, owner.lifecycle.currentState)
        owner.stopCamera()
        // Stopping drops back to CREATED rather than DESTROYED, so the camera can be started
        // again, as the next test does.
        assertEquals(Lifecycle.State.CREATED, owner.lifecycle.currentState)
        owner.destroyCamera()
        assertEquals(Lifecycle.State.DESTROYED, owner.lifecycle.currentState)
    }

    private val calls = mutableListOf<String>()
    private val wrapper = CameraStateCallbackWrapper(object : CameraStateCallback {
        override fun onResume() {
            calls += "resume"
        }

        override fun onPause() {
            calls += "pause"
        }
    })

    @Test
    fun wrapperTurnsStartAndStopIntoResumeAndPause() {
        // The wrapper is added while the owner is INITIALIZED, so the registry delivers no
        // catch-up events and calls stays empty.
        owner.lifecycle.addObserver(wrapper)
        assertEquals(emptyList<String>(), calls)

        owner.startCamera()
        owner.stopCamera()
        owner.startCamera()
        assertEquals(listOf("resume", "pause", "resume"), calls)
    }

    @Test
    fun wrapperRemovesItselfOnDestroy() {
        val removed = mutableListOf<LifecycleObserver>()
        val recordingOwner = object : LifecycleOwner {
            // Records each observer handed to removeObserver before the normal removal runs.
            val registry = object : LifecycleRegistry(this) {
                override fun removeObserver(observer: LifecycleObserver) {
                    removed += observer
                    super.removeObserver(observer)
                }
            }

            override fun getLifecycle(): Lifecycle = registry
        }
        recordingOwner.registry.addObserver(wrapper)
        // Created first, so ON_DESTROY arrives as a step down from CREATED.
        recordingOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        recordingOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // The wrapper asked to be removed exactly once.
        assertEquals(listOf<LifecycleObserver>(wrapper), removed)
    }
}
