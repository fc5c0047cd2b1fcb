// The original screen was an advertising news feed from a third-party SDK. It is not rebuilt:
// this stand-in only shows a line of text, so the About dialog's link still opens a screen.
package cn.obvarel.live.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.obvarel.live.R;

/**
 * Stand-in for the news feed: a single text.
 */
public class StandardNewsFeedListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.news_feed);
        setContentView(text);
    }
}
