/*
 * Wraps the meeting SDK's HstLoginManager behind a lazily created singleton of its own. Each
 * method forwards its activity or context to the matching manager call. Only initialization
 * catches exceptions, and it prints them instead of passing them on.
 */
package com.example.lz_hst;

import android.app.Activity;
import android.content.Context;

import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;

public class HSTUtil {
    private static class HSTUtilHolder {
        /**
         * Created on the first getInstance call, because the holder class is loaded only then.
         */
        private static HSTUtil INSTANCE = new HSTUtil();
    }

    public static HSTUtil getInstance() {
        return HSTUtilHolder.INSTANCE;
    }

    /**
     * 快速会议插件初始化，异常在此处捕获。
     */
    public void initHstSdk(Context context) {
        // Any Exception from SDK setup is printed and swallowed, so the caller gets no sign that
        // setup failed.
        try {
            HstLoginManager.getInstance().initSdk(context);
        } catch (Exception e) {
            System.out.println("此处接收被调用方法内部未被捕获的异常");
            e.printStackTrace();
        }
    }

    /**
     *配置屏幕锁的广播接收者
     */
    public void initLockScreenReceive(Activity activity){
        HstLoginManager.getInstance().initLockScreenReceive(activity);
    }

    /**
     * 请求权限
     */
    public void checkPermissions(Activity activity){
        HstLoginManager.getInstance().hstRequestPermissions(activity);
    }

    /**
     * 权限获取的监听回调
     */
    public void permissionResult(Activity activity,int requestCode, String[] permissions, int[] grantResults){

        HstLoginManager.getInstance().onHstRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void release(){
        HstLoginManager.getInstance().hstRelease();
    }

}
