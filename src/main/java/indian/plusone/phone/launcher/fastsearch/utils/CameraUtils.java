/*
 * Switches the flashlight for the torch toggle through one shared CameraHandler: toggleTorch flips
 * the remembered state, and setTorch drives the old Camera API below Android 6 or CameraManager's
 * torch mode from Android 6 on.
 */
package indian.plusone.phone.launcher.fastsearch.utils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The flashlight of the search toggles: the torch of the first camera with a flash (through the
 * old Camera API before Android 6, which holds the camera until released).
 */
public class CameraUtils {
    private static CameraHandler cameraHandler;

    public static CameraHandler getCameraHandler() {
        // Created on first use so every caller shares one torch state.
        if (cameraHandler == null) cameraHandler = new CameraHandler();
        return cameraHandler;
    }

    public static class CameraHandler {
        private Context context;
        private Camera camera;
        private boolean torchOn = false;

        public void toggleTorch(Context context) {
            // The application context is kept because setTorch needs it for CameraManager,
            // including later calls from releaseCamera.
            this.context = context.getApplicationContext();
            setTorch(!torchOn);
        }

        /** Turns the torch off and lets the camera go. */
        public void releaseCamera() {
            // Acts only when the torch is on, so context was already set by the toggleTorch call
            // that turned it on.
            if (torchOn) setTorch(false);
        }

        @SuppressWarnings("deprecation")
        private void setTorch(boolean on) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (on) {
                        camera = Camera.open();
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        // The old API lights the torch only while a preview runs, so a throwaway
                        // texture gives it a surface; the camera stays open until the torch is
                        // turned off.
                        camera.setPreviewTexture(new SurfaceTexture(0));
                        camera.startPreview();
                    } else if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                    torchOn = on;
                    return;
                }
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // Uses the first camera reporting a flash; if none does, torchOn stays as it was.
                for (String id : manager.getCameraIdList()) {
                    if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        manager.setTorchMode(id, on);
                        torchOn = on;
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
