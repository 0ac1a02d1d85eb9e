/*
 * Shows a short toast through BaseApplication's static context, so callers need no Context of
 * their own.
 */
package com.drabefen.fastmeetingcloud.util;

import android.widget.Toast;

import com.drabefen.manager.application.BaseApplication;

public class ToastUtils {

    public static void shortToast(String message) {
        Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
