/*
 * Exposes the meeting SDK to uni-app JavaScript: configFSMeeting initializes it through HSTUtil
 * with the instance context, and enterRoom turns JSON fields into strings for the SDK's room
 * entry.
 */
package com.example.lz_hst;

import android.app.Activity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.drabefen.fastmeetingcloud.sdk.HstLoginManager;
import com.drabefen.fastmeetingcloud.util.ToastUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class hstModule extends UniModule {
    /**
     * 快速会议的插件配置
     */
    @UniJSMethod
    public void configFSMeeting() {
        HSTUtil.getInstance().initHstSdk(mUniSDKInstance.getContext());
    }

    /**
     * 进入视频会议房间
     */
    @UniJSMethod
    public void enterRoom(JSONObject data) throws JSONException {
        HstLoginManager instance = HstLoginManager.getInstance();
        // Entering a room needs an Activity, and any other context makes the call a silent no-op.
        if(mUniSDKInstance.getContext() instanceof Activity) {
            Activity context = (Activity) mUniSDKInstance.getContext();
            // A closing activity is skipped before the data is even checked.
            if(context.isFinishing()) return;
            if (data == null) {
                ToastUtils.shortToast("数据错误");
                return;
            }
            // Missing keys become empty strings, so a port of 8080 arrives as "8080" and an absent
            // roomId arrives as "".
            instance.enterRoom(context,
                    safeToString(data.get("serverIp")),
                    safeToString(data.get("port")),
                    safeToString(data.get("nickName")),
                    safeToString(data.get("password")),
                    safeToString(data.get("roomId")));

        }
    }

    public void release(){
        HstLoginManager.getInstance().hstRelease();
    }
    /**
     * Converts any JSON value to text, mapping null or a failed conversion to an empty string.
     */
    private String safeToString(Object obj) {
        if (obj == null)
            return "";
        try {
            return String.valueOf(obj);
        } catch (Exception e){
            return "";
        }
    }
}
