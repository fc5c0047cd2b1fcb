/*
 * Shows an about dialog whose title and first paragraph are filled from the installed package's
 * label and version name, and sends every button tap through one click handler. onCreate reads the
 * version and label from the PackageManager, formats them into string resources, and registers
 * this dialog as the listener for five buttons. onClick then switches on the view id to dismiss,
 * open a store page, start an update check, open the news feed activity, or open a feedback web
 * page. The activity given to the constructor is the context for every lookup and launch.
 */
package cn.obvarel.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvarel.live.R;
import cn.obvarel.live.activity.StandardNewsFeedListActivity;
import cn.obvarel.live.task.CheckUpdateTask;

/**
 * About dialog showing the app name and version, with actions to check for updates,
 * rate the app, open the feedback page and open the news feed.
 */

public final class AboutDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Both defaults are overwritten in onCreate. appName always takes the application label, while
     * versionName keeps "1.0" only when the package lookup throws NameNotFoundException.
     */
    String appName = "Sample Writer";
    String versionName = "1.0";
    private Activity activity;

    public AboutDialog(Activity act) {
        super(act);
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                return;

            case R.id.ok:
                dismiss();
                return;

            case R.id.fiveStar: {
                String s = (new StringBuilder("market://details?id=")).append(activity.getPackageName()).toString();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(s));
                Context context = activity;
                // The store page opens only if some installed activity can handle the URI.
                // Otherwise a short toast (duration 0 is Toast.LENGTH_SHORT) reports that nothing
                // was found.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return;
                }
                Toast.makeText(context, R.string.intent_not_found, 0).show();
                return;
            }

            // Each tap builds a new CheckUpdateTask bound to the activity.
            case R.id.checkUpdate:
                (new CheckUpdateTask(activity, true)).execute(new Void[0]);
                return;

            case R.id.clickAd:
                activity.startActivity(new Intent(activity, StandardNewsFeedListActivity.class));
                return;

            // Opens the feedback web page with a VIEW intent in whatever app handles it.
            case R.id.feedback:
                Intent nowIntent=new Intent();
                nowIntent.setAction("android.intent.action.VIEW");
                nowIntent.setData(Uri.parse("http://app-site.example/anotherwriter-plan/"));
                activity.startActivity(nowIntent);
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_about);
        PackageManager packagemanager = activity.getPackageManager();
        try {
            // Flags 0 ask for no extra package details, because only versionName is read.
            versionName = packagemanager.getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            namenotfoundexception.printStackTrace();
        }
        appName = String.valueOf(packagemanager.getApplicationLabel(activity.getApplicationInfo()));
        Resources resources = activity.getResources();
        // R.string.title takes one argument, the app name. R.string.p1 below takes the app name
        // and then the version, in that order.
        setTitle(String.format(resources.getString(R.string.title), new Object[]{
                appName
        }));
        ((TextView) findViewById(R.id.p1)).setText(String.format(resources.getString(R.string.p1), new Object[]{
                appName, versionName
        }));
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
        // All five buttons share this listener. An id not listed in onClick returns without doing
        // anything.
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.fiveStar).setOnClickListener(this);
        findViewById(R.id.checkUpdate).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.clickAd).setOnClickListener(this);
    }
}
