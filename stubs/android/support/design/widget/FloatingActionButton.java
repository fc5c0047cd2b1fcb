// Stand-in for the design-library FloatingActionButton (android.support.design.widget.FloatingActionButton),
// built on the framework android.widget.Button so the layout can label it.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends android.widget.Button {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
