/*
 * Stand-in for the robot pen SDK's service starter.
 */
package cn.robotpen.pen;

import android.content.Context;
import android.content.ServiceConnection;

public interface RobotPenService {

    void bindRobotPenService(Context context, ServiceConnection connection);

    void unBindRobotPenService(Context context, ServiceConnection connection);

    void startRobotPenService(Context context, boolean foreground);
}
