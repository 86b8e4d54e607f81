package io.gallero.sdk.exceptions.camera

/**
 * Thrown when the camera or its preview is configured in a way that can't be used.
 */
class CameraConfigurationException(message: String) : Exception(message)
