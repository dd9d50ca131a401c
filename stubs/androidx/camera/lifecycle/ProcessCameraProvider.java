/*
 * Stand-in for AndroidX CameraX's ProcessCameraProvider (camera-lifecycle is not served here).
 * A camera is a device: this provider has none, so binding opens nothing and no frame is
 * delivered.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class ProcessCameraProvider {

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, ImageAnalysis useCase) {
    }

    public void unbindAll() {
    }
}
