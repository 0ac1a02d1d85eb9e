/*
 * Checks under Robolectric that WXPayEntryActivity, launched with a pay result whose errCode is 0,
 * finishes itself at once and leaves RESULT_CANCELED as its result.
 */
package cn.caltanex.zhlcfwpt.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void payResultIsAnsweredUnpaidAndFinishes() {
        Intent payResult = new Intent().putExtra("errCode", 0);
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, payResult).setup().get();

        assertTrue(activity.isFinishing());
        // Even errCode 0 is expected to yield RESULT_CANCELED, which the test name calls unpaid.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
