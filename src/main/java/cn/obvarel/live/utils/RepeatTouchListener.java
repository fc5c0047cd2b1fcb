package cn.obvarel.live.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onRepeat every delay ms while a view is held, after a first wait of half a second. The
 * touch is not consumed, so the view still clicks.
 */
public abstract class RepeatTouchListener implements View.OnTouchListener {
    private static final long FIRST_DELAY = 500L;
    public long delay = 100L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View held;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            onRepeat(held);
            handler.postDelayed(this, delay);
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                held = view;
                handler.removeCallbacks(repeat);
                handler.postDelayed(repeat, FIRST_DELAY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                break;
        }
        return false;
    }

    public abstract void onRepeat(View view);
}
