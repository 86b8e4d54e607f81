/*
 * Forwards lifecycle transitions to a CameraStateCallback: ON_START calls onResume and ON_STOP
 * calls onPause. ON_DESTROY unregisters the observer from the owner that sent it, so later events
 * from that owner no longer reach the callback.
 */
package io.gallero.sdk.ui.camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.gallero.sdk.camera.CameraStateCallback

class CameraStateCallbackWrapper(val stateCallback: CameraStateCallback) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(lifecycleOwner: LifecycleOwner) {
        stateCallback.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(lifecycleOwner: LifecycleOwner) {
        stateCallback.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.removeObserver(this)
    }
}
