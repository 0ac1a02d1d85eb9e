/*
 * Payment callback activity whose behavior comes entirely from its superclass.
 */
package cn.caltanex.zhlcfwpt.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
