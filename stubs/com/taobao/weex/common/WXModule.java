/*
 * Stand-in for the Weex host's module base class: the host sets the page's instance before it
 * calls a module's JS methods.
 */
package com.taobao.weex.common;

public class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
