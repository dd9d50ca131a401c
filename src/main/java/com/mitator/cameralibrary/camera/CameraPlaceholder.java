/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mitator.cameralibrary.camera;

class CameraPlaceholder {
}
