/* Stand-in for Google Play services' vision CameraSource: there is no camera on this host, so
 * start() opens nothing and succeeds (it needs the CAMERA permission, as a camera would). While
 * started it feeds a plain frame to its detector at the requested rate, and takePicture hands
 * the callbacks a small solid grey image encoded as JPEG. */
package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private static final int MAX_IMAGE_SIDE = 640;

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    private final Context context;
    private final Detector<?> detector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float requestedFps;
    private final int requestedWidth;
    private final int requestedHeight;
    private final int facing;
    private Size previewSize;
    private boolean started;

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            try {
                detector.receiveFrame(new Frame.Builder().setBitmap(plainImage()).build());
            } catch (RuntimeException e) {
                Log.e("CameraSource", "Exception thrown from receiver.", e);
            }
            // At the default 30 fps the float division gives 33.3 ms, cast to 33, counted from the
            // end of each frame's detection.
            handler.postDelayed(this, (long) (1000 / requestedFps));
        }
    };

    private CameraSource(Builder builder) {
        this.context = builder.context;
        this.detector = builder.detector;
        this.requestedFps = builder.requestedFps;
        this.requestedWidth = builder.requestedWidth;
        this.requestedHeight = builder.requestedHeight;
        this.facing = builder.facing;
    }

    public CameraSource start() throws IOException {
        if (started) {
            return this;
        }
        // No camera is opened, so a missing permission is the only failure start() can raise here.
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new IOException("Could not open the camera: the CAMERA permission is not granted");
        }
        // Unlike the real source, which picks the camera-supported size nearest the request, this
        // caps each side at 640: the default 1024x768 gives 640x640.
        previewSize = new Size(Math.min(requestedWidth, MAX_IMAGE_SIDE), Math.min(requestedHeight, MAX_IMAGE_SIDE));
        started = true;
        handler.post(frameLoop);
        return this;
    }

    /** The preview would go to the holder's surface; there is nothing to draw. */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return start();
    }

    public void stop() {
        started = false;
        previewSize = null;
        handler.removeCallbacks(frameLoop);
    }

    /** Stops the source and releases its detector. */
    public void release() {
        stop();
        detector.release();
    }

    /** The preview size while started, else null. */
    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /** Does nothing unless started; then the shutter, then the JPEG, on the main looper. */
    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        if (!started) {
            return;
        }
        final Bitmap image = plainImage();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The JPEG has the preview size, 640x640 by default, at quality 90, and shows
                    // the grey image made when takePicture was called.
                    image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    jpeg.onPictureTaken(out.toByteArray());
                }
            }
        });
    }

    private Bitmap plainImage() {
        // Reads previewSize, which is null once stopped, so callers run this only while started.
        Bitmap image = Bitmap.createBitmap(previewSize.getWidth(), previewSize.getHeight(), Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GRAY);
        return image;
    }

    public static class Builder {
        private final Context context;
        private final Detector<?> detector;
        private float requestedFps = 30.0f;
        private int requestedWidth = 1024;
        private int requestedHeight = 768;
        private int facing = CAMERA_FACING_BACK;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            this.context = context;
            this.detector = detector;
        }

        public Builder setRequestedFps(float fps) {
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            requestedFps = fps;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || width > 1000000 || height <= 0 || height > 1000000) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            this.facing = facing;
            return this;
        }

        /** Focus is a camera matter; the plain image is always sharp. */
        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
