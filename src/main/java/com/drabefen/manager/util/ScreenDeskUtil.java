package com.drabefen.manager.util;

/**
 * Static flag written by the lock screen receiver in HstLoginManager.
 */
public class ScreenDeskUtil {

    /**
     * Set while the screen is off or locked; pen input is not drawn then.
     */
    public static boolean isBackDesk = false;
}
