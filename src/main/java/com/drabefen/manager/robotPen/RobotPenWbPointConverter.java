/*
 * Turns raw pen positions from RobotPenModel into strokes on the current whiteboard, using one
 * shared instance that registers itself as a position listener when created. setWhiteBoardView
 * must be called before any position arrives, because every accepted point reads that view's
 * board. Each point is scaled so the pen's device area fits the board with its aspect ratio kept
 * and is centered on the board. penAction then decides whether the point starts, continues or ends
 * a stroke. releaseObj unregisters the listener and drops the instance, so the next getInstance
 * registers a fresh one.
 */
package com.drabefen.manager.robotPen;

import android.graphics.Color;

import cn.robotpen.model.DevicePoint;

import com.drabefen.manager.share.WhiteBoard;
import com.drabefen.manager.share.WhiteBoardModel;
import com.drabefen.manager.share.WhiteBoardOperation;
import com.drabefen.manager.share.WhiteBoardView;
import com.drabefen.manager.util.ScreenDeskUtil;

public class RobotPenWbPointConverter implements RobotPenModel.IPenPositionChangedListener {

    private static RobotPenWbPointConverter instance;
    private static final int STATE_LEAVE = 0;
    private static final int STATE_SUSPEND = 16;
    private static final int STATE_PRESS_DOWN = 17;


    private WhiteBoardView whiteBoardView;

    private boolean canDraw = true;
    private int penColor = Color.BLACK;
    /**
     * Equals 1 while no stroke is open and STATE_LEAVE (0) while one is; it is not a pen position
     * itself.
     */
    private int penAction = 1;

    private RobotPenWbPointConverter() {
        RobotPenModel.getInstance().addPenPositionChangedListener(this);
    }

    public static RobotPenWbPointConverter getInstance() {
        if (null == instance) {
            instance = new RobotPenWbPointConverter();
        }
        return instance;
    }

    /**
     * Package-private, so only code in this package can tear down the shared instance.
     */
    static void releaseObj() {
        if (null != instance) {
            instance.removeRobotPenListener();
            instance = null;
        }
    }

    private void removeRobotPenListener() {
        RobotPenModel.getInstance().removePenPositionChangedListener(this);
    }

    public void setWhiteBoardView(WhiteBoardView whiteBoardView) {
        this.whiteBoardView = whiteBoardView;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setColor(int penColor) {
        this.penColor = penColor;
    }

    @Override
    public void onPenPositionChanged(int posX, int posY, int devWidth, int devHeight, byte penPosition) {
        // Points are dropped here without touching penAction, so a stroke that was open stays open
        // until a later leave or suspend arrives.
        if (ScreenDeskUtil.isBackDesk) {
            return;
        }
        if (canDraw && WhiteBoardModel.getInstance().isMainSpeakerOrMark()) {
            DevicePoint devicePoint = DevicePoint.obtain(posX, posY, devWidth, devHeight, penPosition);
            float pointWidth = devicePoint.getWidth();
            float pointHeight = devicePoint.getHeight();
            WhiteBoard whiteBoard = whiteBoardView.getWhiteBoard();
            float width = whiteBoard.getBitmapWidth() * whiteBoard.getScale();
            float height = whiteBoard.getBitmapHeight() * whiteBoard.getScale();
            float drawWidth;
            float drawHeight;
            // fit the device area into the board while keeping its aspect ratio
            if (pointWidth / pointHeight <= width / height) {
                drawWidth = pointWidth * height / pointHeight;
                drawHeight = height;
            } else {
                drawHeight = pointHeight * width / pointWidth;
                drawWidth = width;
            }
            float windowX = devicePoint.getWindowX(drawWidth);
            float windowY = devicePoint.getWindowY(drawHeight);
            // center the fitted area on the board and apply the board offset
            float drawnX = (width - drawWidth) / 2.0F + windowX + whiteBoard.getOffsetX();
            float drawnY = (height - drawHeight) / 2.0F + windowY + whiteBoard.getOffsetY();

            int type = 7;
            int penWidth = 2;

            // A press with no open stroke starts one with willDraw; later presses add points with
            // drawing; a leave or suspend closes the stroke with drawed. Any other combination,
            // such as a hover with no open stroke, is ignored.
            if (penAction == 1 && STATE_PRESS_DOWN == penPosition) {
                penAction = STATE_LEAVE;
                WhiteBoardOperation.willDraw(whiteBoard, type, penColor, (byte) penWidth, (int) drawnX, (int) drawnY);
            } else if (penAction == STATE_LEAVE && STATE_PRESS_DOWN == penPosition) {
                WhiteBoardOperation.drawing(whiteBoard, type, (int) drawnX, (int) drawnY);
            } else if (penAction == STATE_LEAVE && (STATE_LEAVE == penPosition || STATE_SUSPEND == penPosition)) {
                penAction = 1;
                WhiteBoardOperation.drawed(whiteBoard, type, true);
            }
        }
    }
}
