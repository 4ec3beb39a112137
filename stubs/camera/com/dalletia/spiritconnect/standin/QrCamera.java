// Stand-in for the phone's back camera, for tests: under Robolectric's camera shadow it declares one back camera
// and feeds zxing-android-embedded's real BarcodeView preview frames (NV21) drawn from a QR image, so the library's
// own decoder and the screen's own callback run. Not a real camera.
package com.dalletia.spiritconnect.standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CameraInstance;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

public final class QrCamera {
    private QrCamera() { }

    /**
     * Declares one back camera, mounted upright (orientation 0); call before a scan screen opens. zxing keeps one
     * camera thread per process, still counting a camera that an earlier test left open: that one is ended first.
     */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 0;
        ShadowCamera.addCameraInfo(0, info);
        Class<?> cameraThread = ReflectionHelpers.loadClass(QrCamera.class.getClassLoader(), "com.journeyapps.barcodescanner.camera.CameraThread");
        Object left = ReflectionHelpers.getStaticField(cameraThread, "instance");
        HandlerThread thread = left == null ? null : ReflectionHelpers.getField(left, "thread");
        if (thread != null) thread.quit();
        ReflectionHelpers.setStaticField(cameraThread, "instance", null);
    }

    /**
     * Holds a QR code of text in front of the camera: gives the view its surface, then answers each preview
     * frame the decoder asks for (one at a time, as a one-shot callback) with the code drawn in the middle of
     * the framing rectangle, until the view's preview stops (the screen pauses the scanner on a result).
     */
    public static void show(BarcodeView view, String text, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        boolean fed = false;
        int frames = 0;
        while (System.currentTimeMillis() < end) {
            Camera camera = camera(view);
            if (!view.isPreviewActive()) {
                if (fed) return;
                giveSurface(view.getChildAt(view.getChildCount() - 1)); // the view adds a new one on each attach
            } else if (camera != null && view.getPreviewFramingRect() != null) {
                ShadowCamera shadow = shadowOf(camera);
                Camera.PreviewCallback asked = ReflectionHelpers.getField(shadow, "previewCallback");
                if (asked != null) {
                    ReflectionHelpers.setField(shadow, "previewCallback", null);
                    asked.onPreviewFrame(frame(view.getPreviewSize(), view.getPreviewFramingRect(), text, frames++), camera);
                    fed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        throw new AssertionError("the scanner did not read the code " + text);
    }

    private static Camera camera(BarcodeView view) {
        CameraInstance instance = view.getCameraInstance();
        if (instance == null || !instance.isOpen()) return null;
        com.journeyapps.barcodescanner.camera.CameraManager manager = ReflectionHelpers.callInstanceMethod(instance, "getCameraManager");
        return manager.getCamera();
    }

    /** The preview's drawing surface (a TextureView, or a SurfaceView) becomes available at its laid-out size. */
    private static void giveSurface(View preview) {
        if (preview == null || preview.getWidth() == 0) return;
        if (preview instanceof TextureView) {
            TextureView texture = (TextureView) preview;
            if (texture.getSurfaceTexture() == null) texture.setSurfaceTexture(new SurfaceTexture(false));
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        } else if (preview instanceof SurfaceView) {
            shadowOf((SurfaceView) preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
        }
    }

    /**
     * An NV21 frame: white, with the code (black modules, quiet zone included) centred in the crop; each later
     * frame shows it a little smaller, as a hand moves, since the decoder misses a few codes at some sizes.
     */
    static byte[] frame(Size size, Rect crop, String text, int n) {
        int side = Math.min(crop.width(), crop.height()) * 4 / 5 - 9 * (n % 4);
        BitMatrix qr;
        try {
            qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, 0, size.width * size.height, (byte) 255);
        Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        int left = crop.centerX() - qr.getWidth() / 2, top = crop.centerY() - qr.getHeight() / 2;
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++)
                if (qr.get(x, y)) data[(top + y) * size.width + left + x] = 0;
        return data;
    }
}
