/*
 * Stand-in for AndroidX CameraX's CameraSelector (camera-core is not served here): only the
 * members the camera library calls. There is no camera to select.
 */
package androidx.camera.core;

public class CameraSelector {

    public static class Builder {
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
