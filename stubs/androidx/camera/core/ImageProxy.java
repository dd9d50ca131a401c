/*
 * Stand-in for AndroidX CameraX's ImageProxy (camera-core is not served here): the members the
 * camera library calls. No camera produces one here.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    int getFormat();

    PlaneProxy[] getPlanes();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }
}
