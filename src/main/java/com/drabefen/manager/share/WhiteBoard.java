/*
 * Holds a white ARGB bitmap of fixed size, together with the scale and offsets that fit it into
 * its view. WhiteBoardView calls fitTo when its size changes and draws with these values, and
 * WhiteBoardOperation uses the same values to map view coordinates back onto the bitmap.
 */
package com.drabefen.manager.share;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

/**
 * 白板：一张位图，按比例缩放并居中显示在{@link WhiteBoardView}中
 */
public class WhiteBoard {

    private final View view;
    private final Bitmap bitmap;
    /**
     * Stays at 1, with both offsets at 0, until fitTo runs.
     */
    private float scale = 1;
    private float offsetX;
    private float offsetY;

    public WhiteBoard(View view, int width, int height) {
        this.view = view;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBitmapWidth() {
        return bitmap.getWidth();
    }

    public int getBitmapHeight() {
        return bitmap.getHeight();
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Fits the bitmap into a view of this size, keeping its aspect ratio, centred.
     */
    void fitTo(int viewWidth, int viewHeight) {
        // The smaller ratio keeps the whole bitmap visible. A 400 x 400 bitmap in an 800 x 600
        // view gives scale 1.5, offsetX (800 - 600) / 2 = 100 and offsetY 0.
        scale = Math.min((float) viewWidth / getBitmapWidth(), (float) viewHeight / getBitmapHeight());
        offsetX = (viewWidth - getBitmapWidth() * scale) / 2;
        offsetY = (viewHeight - getBitmapHeight() * scale) / 2;
    }

    void invalidate() {
        // postInvalidate, so drawing code may call this from any thread.
        view.postInvalidate();
    }
}
