// Stand-in for the Umeng analytics MobclickAgent (com.umeng.analytics.MobclickAgent):
// a plain stand-in that only logs, with no analytics service.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event: " + eventId);
    }
}
