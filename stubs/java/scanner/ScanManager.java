// Stand-in for the scanner library's scanner.ScanManager, which is not served and needs a camera
// device. Only the members LoginFragment calls, plus the frame-text setting for tests.
package scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrirex.kt_scancode.model.MNScanConfig;

import java.util.ArrayList;

/**
 * A scanner without a camera. startScan puts the scanner's view over the activity (a full-screen
 * layer added to the decor view: a dark placeholder for the camera picture, under the config's
 * background color and the config's custom shade layout) and hands the custom view to the config's
 * listener. What the camera "sees" is the frame text, {@link #setFrameText(String)}. After startScan (and after openAlbum, which
 * decodes a picked picture the same way) the result is delivered on the main looper:
 * resultCode {@link #RESULT_SUCCESS} and an Intent whose string-array-list extra
 * {@link #INTENT_KEY_RESULT_SUCCESS} holds the frame text, or is empty when there is none. A
 * decoded text ends the scan (the layer is removed); with nothing decoded the scanner stays open.
 * closeScanner removes the layer, turns the flashlight off, drops a pending result and delivers
 * {@link #RESULT_CANCELED} with a null Intent.
 */
public final class ScanManager {

    private static final String INTENT_KEY_RESULT_SUCCESS = "INTENT_KEY_RESULT_SUCCESS";
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_CANCELED = 1;
    private static final String TAG = "ScanManager";
    private static final int CAMERA_PLACEHOLDER = 0xFF202124;

    /** Receives the scan result. */
    public interface OnScanResultCallback {
        void onActivityResult(int resultCode, Intent result);
    }

    private static String frameText;
    private static OnScanResultCallback callback;
    private static View overlay;
    private static boolean flashlightOn;
    private static Runnable pendingResult;
    private static Handler pendingHandler;

    private ScanManager() {
    }

    /** The text the scanner decodes from now on; null: nothing. */
    public static void setFrameText(String text) {
        frameText = text;
    }

    public static void startScan(Activity activity, MNScanConfig scanConfig, OnScanResultCallback resultCallback) {
        removeOverlay();
        callback = resultCallback;
        FrameLayout layer = new FrameLayout(activity);
        layer.setClickable(true);
        // No camera picture here: a plain dark area stands where it would be shown.
        layer.setBackgroundColor(CAMERA_PLACEHOLDER);
        if (scanConfig.getBackgroundColor() != null) {
            View background = new View(activity);
            background.setBackgroundColor(Color.parseColor(scanConfig.getBackgroundColor()));
            layer.addView(background, new ViewGroup.LayoutParams(-1, -1));
        }
        View custom = null;
        if (scanConfig.getCustomShadeViewLayout() != 0) {
            custom = LayoutInflater.from(activity).inflate(scanConfig.getCustomShadeViewLayout(), layer, false);
            layer.addView(custom);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer, new ViewGroup.LayoutParams(-1, -1));
        overlay = layer;
        if (scanConfig.getCustomShadeViewListener() != null) {
            scanConfig.getCustomShadeViewListener().onCustomView(custom);
        }
        deliverFrame();
    }

    public static boolean isFlashlightOn() {
        return flashlightOn;
    }

    /** Turns the torch on while a scan is open. */
    public static void openFlashlight() {
        flashlightOn = overlay != null;
    }

    public static void closeFlashlight() {
        flashlightOn = false;
    }

    public static void closeScanner() {
        OnScanResultCallback cb = callback;
        boolean wasOpen = overlay != null;
        removeOverlay();
        if (wasOpen && cb != null) {
            cb.onActivityResult(RESULT_CANCELED, null);
        }
    }

    /** Decodes a picture picked from the album: the frame text, delivered as startScan does. */
    public static void openAlbum() {
        if (overlay == null) {
            Log.w(TAG, "openAlbum without an open scanner");
            return;
        }
        deliverFrame();
    }

    private static void deliverFrame() {
        cancelPending();
        final OnScanResultCallback cb = callback;
        pendingResult = () -> {
            pendingResult = null;
            String text = frameText;
            ArrayList<String> results = new ArrayList<>();
            if (text != null && !text.isEmpty()) {
                results.add(text);
                removeOverlay();
            }
            if (cb != null) {
                cb.onActivityResult(RESULT_SUCCESS, new Intent().putStringArrayListExtra(INTENT_KEY_RESULT_SUCCESS, results));
            }
        };
        pendingHandler = new Handler(Looper.getMainLooper());
        pendingHandler.post(pendingResult);
    }

    private static void cancelPending() {
        if (pendingResult != null) {
            pendingHandler.removeCallbacks(pendingResult);
            pendingResult = null;
        }
    }

    private static void removeOverlay() {
        cancelPending();
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        flashlightOn = false;
    }
}
