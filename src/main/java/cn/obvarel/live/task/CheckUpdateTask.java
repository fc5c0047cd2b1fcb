package cn.obvarel.live.task;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.obvarel.live.R;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update URL for the newest version code and, when showResult is set, tells whether it is
 * newer than this app. The URL is the "update_url" setting, by default R.string.update_url; the
 * answer's body is the code as a plain integer.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, Integer> {
    private static final int TIMEOUT_MS = 5000;

    private final Activity activity;
    private final boolean showResult;

    public CheckUpdateTask(Activity activity, boolean showResult) {
        this.activity = activity;
        this.showResult = showResult;
    }

    /** The newest version code, or null when it cannot be had. */
    @Override
    protected Integer doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            String url = activity.getSharedPreferences("settings", 0)
                    .getString("update_url", activity.getString(R.string.update_url));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return Integer.valueOf(IOUtils.toString(in, "UTF-8").trim());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // no connection, a bad URL or an answer that is not a number
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer newest) {
        if (!showResult) {
            return;
        }
        String message;
        if (newest == null) {
            message = activity.getString(R.string.check_update_failed);
        } else if (newest > versionCode()) {
            message = activity.getString(R.string.new_version, newest);
        } else {
            message = activity.getString(R.string.no_new_version);
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /** This app's version code, 0 if it cannot be read. */
    private int versionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
