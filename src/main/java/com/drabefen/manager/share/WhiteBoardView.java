/*
 * View that shows a WhiteBoard's bitmap and refits it whenever the view's size changes.
 */
package com.drabefen.manager.share;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * 显示白板位图的View
 */
public class WhiteBoardView extends View {

    private final WhiteBoard whiteBoard;

    public WhiteBoardView(Context context, int boardWidth, int boardHeight) {
        super(context);
        whiteBoard = new WhiteBoard(this, boardWidth, boardHeight);
    }

    public WhiteBoard getWhiteBoard() {
        return whiteBoard;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitting on every size change keeps the bitmap whole and centred; before the first
        // layout the scale is 1 and both offsets 0.
        whiteBoard.fitTo(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translating before scaling keeps the offsets in view pixels, unscaled;
        // WhiteBoardOperation's inverse mapping depends on this order.
        canvas.translate(whiteBoard.getOffsetX(), whiteBoard.getOffsetY());
        canvas.scale(whiteBoard.getScale(), whiteBoard.getScale());
        canvas.drawBitmap(whiteBoard.getBitmap(), 0, 0, null);
    }
}
