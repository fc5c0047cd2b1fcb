// Stand-in for the appcompat AppCompatSeekBar (android.support.v7.widget.AppCompatSeekBar),
// built on the framework android.widget.SeekBar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatSeekBar extends android.widget.SeekBar {
    public AppCompatSeekBar(Context context) {
        super(context);
    }

    public AppCompatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
