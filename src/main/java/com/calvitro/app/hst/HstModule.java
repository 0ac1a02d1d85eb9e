/*
 * Exposes meeting-SDK calls to Weex JavaScript. Each method runs on the UI thread and forwards to
 * the shared HstLoginManager singleton, usually with the Weex instance's context. Only initSdk and
 * hstRequestPermissions catch exceptions.
 */
package com.calvitro.app.hst;

import android.app.Activity;
import android.util.Log;

import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class HstModule extends WXModule {

    String TAG = "HstModule";

    @JSMethod(uiThread = true)
    public void initSdk(){
        Log.e(TAG, "initSdk--");
        try {
            HstLoginManager.getInstance().initSdk(mWXSDKInstance.getContext());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @JSMethod(uiThread = true)
    public void hstRequestPermissions(){
        try {
            // The context must be an Activity; otherwise the cast throws ClassCastException, which
            // is caught and printed.
            HstLoginManager.getInstance().hstRequestPermissions((Activity) mWXSDKInstance.getContext());
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @JSMethod(uiThread = true)
    public void enterRoom(String roomId, String serverId, String domain, String userName, String roomName) {
        // The arguments are reordered from the JS call's order to domain, serverId, userName, an
        // empty string, then roomId.
        HstLoginManager.getInstance().enterRoom(mWXSDKInstance.getContext(), domain, serverId, userName, "", roomId);
        Log.e(TAG, "enterRoom--" + roomId);
    }


    @JSMethod(uiThread = true)
    public void joinMeeting(String roomId, String serverId, String domain, String userName, String roomName) {
        // Uses the same argument order as enterRoom but calls joinMeeting.
        HstLoginManager.getInstance().joinMeeting(mWXSDKInstance.getContext(), domain, serverId, userName, "", roomId);
    }
    @JSMethod(uiThread = true)
    public void hstRelease() {
        // No try block here, so any exception propagates to the Weex caller.
        HstLoginManager.getInstance().hstRelease();
    }
}
