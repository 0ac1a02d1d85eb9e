/*
 * Carries one pen position report to the main thread. obtain captures the id, index, state,
 * pressure, tool pattern and listener; sendToTarget posts the object to a main-looper Handler; run
 * later calls the listener with the saved values. Reports may therefore be sent from any thread,
 * while the listener runs on the main thread in posting order.
 */
package com.drabefen.manager.robotPen;

import android.os.Handler;
import android.os.Looper;

/**
 * 将机器笔位置回调投递到主线程执行
 */
public class RobotPenPositionRunnable implements Runnable {

    /**
     * One handler shared by all instances and bound to the main looper.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final int id;
    private final int index;
    private final int state;
    private final int pressure;
    private final byte toolPattern;
    private final RobotPenModel.IPenPositionChangedListener listener;

    private RobotPenPositionRunnable(int id, int index, int state, int pressure, byte toolPattern,
                                     RobotPenModel.IPenPositionChangedListener listener) {
        this.id = id;
        this.index = index;
        this.state = state;
        this.pressure = pressure;
        this.toolPattern = toolPattern;
        this.listener = listener;
    }

    public static RobotPenPositionRunnable obtain(int id, int index, int state, int pressure, byte toolPattern,
                                                  RobotPenModel.IPenPositionChangedListener listener) {
        // Builds a new object on every call; nothing is reused.
        return new RobotPenPositionRunnable(id, index, state, pressure, toolPattern, listener);
    }

    public void sendToTarget() {
        handler.post(this);
    }

    @Override
    public void run() {
        listener.onPenPositionChanged(id, index, state, pressure, toolPattern);
    }
}
