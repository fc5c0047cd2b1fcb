/*
 * Shows a SeekBar dialog for the thumbnail width in dp and writes each released value into the
 * ThumbSettings held in seekSettings. onCreateDialog builds the inner ThumbSizeDialog, whose
 * onCreate sets the bar's range from the screen width and its start from seekSettings.thumbWidth.
 * Moving the bar updates the label and the changed flag, releasing it stores the width, and
 * onDismiss reports the flag to dismissListener. seekSettings must be set before the dialog is
 * shown, because onCreate reads from it.
 */
package cn.obvarel.live.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.R;
import cn.obvarel.live.handwrite.settings.ThumbSettings;

import java.util.Locale;

public class ThumbSizeDialogFragment extends DialogFragment {

    private static final String TAG = ThumbSizeDialogFragment.class.getSimpleName();

    public DismissListener dismissListener;

    /**
     * 缩略图大小设置(dp)
     */
    public ThumbSettings seekSettings;

    /**
     * Set by any progress change after the start and reported on dismiss. It records that the bar
     * moved, not that the final width differs from the starting one.
     */
    private boolean changed = false;

    /**
     * Holds the pixel size of R.dimen.activity_horizontal_margin. The bar range subtracts it once
     * for each side of the screen.
     */
    private float density;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read here, before ThumbSizeDialog.onCreate uses it to set the bar range.
        density = AnotherWriter.instance.getResources().getDimension(R.dimen.activity_horizontal_margin);
        return new ThumbSizeDialog(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // changed is true if onProgressChanged fired after the dialog set its starting progress.
            dismissListener.onResult(changed);
        }
    }

    /**
     * An inner class, so its listeners can write the fragment's changed flag and call the
     * fragment's dismiss().
     */
    private final class ThumbSizeDialog extends Dialog implements View.OnClickListener {

        private SeekBar thumbSeekBar;
        private TextView thumbWidthText;

        public ThumbSizeDialog(Context context) {
            super(context, R.style.DialogNoWindowFrame);
        }

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                // Both buttons close the dialog the same way. The width is already saved each time
                // the bar is released, so neither button writes anything.
                case R.id.i_know:
                case R.id.confirm:
                    ThumbSizeDialogFragment.this.dismiss();
                    break;
            }
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_pic_setting);
            findViewById(R.id.confirm).setOnClickListener(this);
            findViewById(R.id.i_know).setOnClickListener(this);

            thumbSeekBar = (SeekBar) findViewById(R.id.thumbSeekBar);
            thumbWidthText = (TextView) findViewById(R.id.thumbWidthValue);

            DisplayMetrics metrics = AnotherWriter.instance.getResources().getDisplayMetrics();

            // Progress 0 stands for 30 dp. With widthPixels 1080 and metrics.density 3 the screen
            // is 360 dp. A margin of 48 px is 16 dp, giving 360 - 30 - 32 = 298, so widths run from
            // 30 to 328. The SeekBar clamps the starting progress, so a stored width outside that
            // range shows at the nearest end.
            thumbSeekBar.setMax((int) (metrics.widthPixels / metrics.density - 30 - density * 2 / metrics.density));

            thumbSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is an offset from 30 dp, so progress 90 shows "120 dp".
                    thumbWidthText.setText(String.format(Locale.getDefault(), "%d dp", progress + 30));
                    changed = true;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int size = seekBar.getProgress() + 30;
                    // The setting is written only when a drag ends, not on every step, so
                    // positions passed during a drag are not stored.
                    seekSettings.setThumbWidth(size);
                }
            });

            //当前进度
            thumbSeekBar.setProgress(seekSettings.thumbWidth - 30);
            // Setting the starting progress is no change of the setting.
            changed = false;
        }
    }

    public interface DismissListener {
        /**
         * 关闭回调
         * @param changed 设置是否改变
         */
        void onResult(boolean changed);
    }
}
