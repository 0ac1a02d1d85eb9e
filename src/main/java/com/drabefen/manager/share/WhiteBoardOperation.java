/*
 * Draws one stroke at a time on a whiteboard bitmap. willDraw makes a fresh round-capped paint and
 * marks the first point, drawing joins each new point to the last one, and drawed drops the paint.
 * The paint and last point are static, so a single stroke is tracked across all boards.
 */
package com.drabefen.manager.share;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 白板绘制操作：开始、延续、结束一笔。坐标为View坐标，按白板的缩放和偏移换算到位图上。
 */
public class WhiteBoardOperation {

    /**
     * Null outside a stroke; drawing checks it, so points that arrive before willDraw or after
     * drawed are dropped.
     */
    private static Paint paint;
    private static float lastX;
    private static float lastY;

    /**
     * 开始一笔
     */
    public static void willDraw(WhiteBoard whiteBoard, int type, int color, byte width, int x, int y) {
        paint = new Paint();
        paint.setColor(color);
        // Width is in bitmap pixels, so on screen it appears multiplied by the board's scale.
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The start point is converted from view to bitmap coordinates and kept as the origin of
        // the next line segment.
        lastX = toBitmapX(whiteBoard, x);
        lastY = toBitmapY(whiteBoard, y);
        new Canvas(whiteBoard.getBitmap()).drawPoint(lastX, lastY, paint);
        whiteBoard.invalidate();
    }

    /**
     * 延续当前一笔到新的点
     */
    public static void drawing(WhiteBoard whiteBoard, int type, int x, int y) {
        if (paint == null) {
            return;
        }
        float bitmapX = toBitmapX(whiteBoard, x);
        float bitmapY = toBitmapY(whiteBoard, y);
        new Canvas(whiteBoard.getBitmap()).drawLine(lastX, lastY, bitmapX, bitmapY, paint);
        // The end of each segment becomes the start of the next, so consecutive points join into
        // one line.
        lastX = bitmapX;
        lastY = bitmapY;
        whiteBoard.invalidate();
    }

    /**
     * 结束当前一笔
     */
    public static void drawed(WhiteBoard whiteBoard, int type, boolean finished) {
        paint = null;
        whiteBoard.invalidate();
    }

    private static float toBitmapX(WhiteBoard whiteBoard, int x) {
        // Undoes the view's translate-then-scale: with offsetX 100 and scale 1.5, view x 250 maps
        // to bitmap x (250 - 100) / 1.5 = 100.
        return (x - whiteBoard.getOffsetX()) / whiteBoard.getScale();
    }

    private static float toBitmapY(WhiteBoard whiteBoard, int y) {
        return (y - whiteBoard.getOffsetY()) / whiteBoard.getScale();
    }
}
