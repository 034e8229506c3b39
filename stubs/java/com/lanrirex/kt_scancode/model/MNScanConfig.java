// Stand-in for the scanner library's com.lanrirex.kt_scancode.model.MNScanConfig, which is not
// served. The Builder has exactly the setters LoginFragment.startScan calls; the getters are what
// scanner.ScanManager reads. The other settings are kept but nothing here uses them (the
// stand-in scanner has no camera view, sound or vibration).
package com.lanrirex.kt_scancode.model;

import android.view.View;

/** How a scan looks and behaves; built once and handed to scanner.ScanManager.startScan. */
public final class MNScanConfig {

    public enum LaserStyle {
        Line
    }

    /** Receives the custom shade view once it is inflated over the screen. */
    public interface OnCustomShadeViewListener {
        void onCustomView(View view);
    }

    private boolean showVibrate;
    private boolean showBeep;
    private String scanHintText;
    private int scanHintTextSize;
    private String scanColor;
    private boolean showPhotoAlbum;
    private LaserStyle laserStyle = LaserStyle.Line;
    private boolean showZoomController;
    private int gridColumns;
    private int gridHeight;
    private int gridLineWidth;
    private String gridLineColor;
    private String gridBackgroundColor;
    private String backgroundColor;
    private boolean fullScreenBackground;
    private float scanFrameSizeScale = 1f;
    private int customShadeViewLayout;
    private OnCustomShadeViewListener customShadeViewListener;

    private MNScanConfig() {
    }

    public String getBackgroundColor() { return backgroundColor; }
    public int getCustomShadeViewLayout() { return customShadeViewLayout; }
    public OnCustomShadeViewListener getCustomShadeViewListener() { return customShadeViewListener; }

    public static final class Builder {

        private final MNScanConfig c = new MNScanConfig();

        public Builder isShowVibrate(boolean show) {
            c.showVibrate = show;
            return this;
        }

        public Builder isShowBeep(boolean show) {
            c.showBeep = show;
            return this;
        }

        public Builder setScanHintText(String text) {
            c.scanHintText = text;
            return this;
        }

        /** In sp. */
        public Builder setScanHintTextSize(int size) {
            c.scanHintTextSize = size;
            return this;
        }

        /** "#RRGGBB" or "#AARRGGBB". */
        public Builder setScanColor(String color) {
            c.scanColor = color;
            return this;
        }

        public Builder isShowPhotoAlbum(boolean show) {
            c.showPhotoAlbum = show;
            return this;
        }

        public Builder setLaserStyle(LaserStyle style) {
            c.laserStyle = style;
            return this;
        }

        public Builder isShowZoomController(boolean show) {
            c.showZoomController = show;
            return this;
        }

        /** The grid laser: columns, height (dp), line width (dp), line color, grid background color. */
        public Builder setGridScanLine(int columns, int height, int lineWidth, String lineColor, String backgroundColor) {
            c.gridColumns = columns;
            c.gridHeight = height;
            c.gridLineWidth = lineWidth;
            c.gridLineColor = lineColor;
            c.gridBackgroundColor = backgroundColor;
            return this;
        }

        /** Color of the shade over the screen; fullScreen: over all of it, not only around the frame. */
        public Builder setBackgroundColor(String color, boolean fullScreen) {
            c.backgroundColor = color;
            c.fullScreenBackground = fullScreen;
            return this;
        }

        /** The scan frame's size as a share of the screen width, 0..1. */
        public Builder setScanFrameSizeScale(float scale) {
            c.scanFrameSizeScale = scale;
            return this;
        }

        /** A layout inflated over the scanner; listener gets its view to bind clicks. */
        public Builder setCustomShadeViewLayout(int layoutId, OnCustomShadeViewListener listener) {
            c.customShadeViewLayout = layoutId;
            c.customShadeViewListener = listener;
            return this;
        }

        public MNScanConfig build() {
            return c;
        }
    }
}
