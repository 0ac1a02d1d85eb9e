/*
 * Stand-in for the host's WeChat pay callback, a billing service that is not had here: every pay
 * result that reaches it is answered unpaid (result cancelled), and the activity finishes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPayResult();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onPayResult();
    }

    private void onPayResult() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
