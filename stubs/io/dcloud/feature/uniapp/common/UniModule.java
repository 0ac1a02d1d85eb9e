/*
 * Stand-in for the uni-app host's module base class: the host sets the page's instance before it
 * calls a module's JS methods.
 */
package io.dcloud.feature.uniapp.common;

public class UniModule {

    public UniSDKInstance mUniSDKInstance;
}
