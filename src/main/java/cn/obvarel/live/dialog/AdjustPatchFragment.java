/*
 * Lets the user tune a HandwritePatchView: its width and height, the number of patch lines, a
 * finish time, auto-clear, whether width can be set, and an averaging position. onCreate computes
 * size limits from the screen minus a reserve from DisplayUtil.dpToPx of 60, then reads starting
 * values from the arguments. onCreateView wires the seek bars, switches and radio group to
 * listeners, and onResume pushes the stored values into those widgets. Each listener calls the
 * matching setter on patchView and writes the value to the "settings" shared preferences. Sizes
 * are stored as seek bar progress plus the reserve, lines as progress plus 2, and time as progress
 * plus 100.
 */
package cn.obvarel.live.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obvarel.live.R;
import cn.obvarel.live.handwrite.writer.HandwritePatchView;
import cn.obvarel.live.utils.DisplayUtil;

/**
 * Dialog for adjusting various user-configurable settings related to handwriting patch
 */
public final class AdjustPatchFragment extends DialogFragment implements
        android.view.View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener {

    /**
     * Four radio buttons stand for the corner positions. The listener maps them to avgPos values 0
     * to 3.
     */
    private RadioGroup posGroup;

    /**
     * Current patch view to apply settings to
     */
    public HandwritePatchView patchView;

    /**
     * Both hold the patch size minus reservedPx, which is the seek bar progress rather than the
     * size. For example, a curWidth argument of 500 with reservedPx 120 stores 380, and
     * onProgressChanged adds the 120 back to give 500.
     */
    private float curWidth = 0;
    private float curHeight = 0;

    // Patch size and config values
    private float reservedPx;
    /**
     * These are the seek bar maximums: screen width or height minus reservedPx, truncated. With a
     * 1080-pixel-wide screen and reservedPx 120, maxWidth is 960, so the largest width a user can
     * set is 960 + 120, the full screen width.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * Holds the line count, not the bar progress. Without arguments it stays 0, and onResume then
     * sets progress -2, which the SeekBar clamps to 0, so the count becomes 2.
     */
    private int patchLines = 0;
    /**
     * The time bar shows this value minus 100, and its max of 4900 caps it at 5000. Without
     * arguments it stays 0, is clamped to progress 0, and becomes 100.
     */
    private int adjustTime;
    private boolean autoClear = false;
    private boolean enableWidth = false;
    private boolean enableAvg = false;
    /**
     * Values are 0 for leftTop, 1 for rightTop, 2 for leftBottom and 3 for rightBottom.
     */
    private int avgPos = 0;

    /**
     * Each label shows the value derived from its bar (size, line count or time), not the raw
     * progress.
     */
    private TextView labelHeight;
    private TextView labelWidth;
    private TextView labelPatchLines;
    private TextView labelTime;

    private SeekBar adjustWidthBar;
    private SeekBar adjustHeightBar;
    private SeekBar adjustTimeBar;
    private SeekBar patchLinesBar;
    private SwitchCompat autoClearSwitch;
    private SwitchCompat enableWidthSwitch;
    private SwitchCompat enableAvgSwitch;

    /**
     * Each container is shown or hidden by its matching switch listener.
     */
    private View adjustWidthContainer;
    private View avgContainer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every widget is looked up before any listener is registered, because the listeners and
        // onResume reach the other widgets through these fields.
        View layout = inflater.inflate(R.layout.dialog_adjust_patch_size, container);
        avgContainer = layout.findViewById(R.id.enableAVGContainer);
        enableAvgSwitch = (SwitchCompat) layout.findViewById(R.id.enableAVG);
        autoClearSwitch = (SwitchCompat) layout.findViewById(R.id.autoClear);
        enableWidthSwitch = (SwitchCompat) layout.findViewById(R.id.enableWidth);
        adjustWidthBar = (SeekBar) layout.findViewById(R.id.adjustWidth);
        adjustHeightBar = (SeekBar) layout.findViewById(R.id.adjustHeight);
        patchLinesBar = (SeekBar) layout.findViewById(R.id.patchLines);
        adjustTimeBar = (SeekBar) layout.findViewById(R.id.adjustTime);
        adjustWidthContainer = layout.findViewById(R.id.adjustWidthContainer);
        posGroup = (RadioGroup) layout.findViewById(R.id.posContainer);

        labelPatchLines = (TextView) layout.findViewById(R.id.labelPatchLines);
        labelHeight = (TextView) layout.findViewById(R.id.labelHeight);
        labelWidth = (TextView) layout.findViewById(R.id.labelWidth);
        labelTime = (TextView) layout.findViewById(R.id.labelTime);

        // Register click/seek/switch listeners
        layout.findViewById(R.id.ok).setOnClickListener(this);
        adjustWidthBar.setOnSeekBarChangeListener(this);
        adjustHeightBar.setOnSeekBarChangeListener(this);
        patchLinesBar.setOnSeekBarChangeListener(this);
        adjustTimeBar.setOnSeekBarChangeListener(this);

        posGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radiogroup, int position) {
                // Turns the checked radio id into the 0 to 3 position code stored as "avg_pos".
                int pos = 0;
                switch (position) {
                    case R.id.leftTop:
                        pos = 0;
                        break;
                    case R.id.rightTop:
                        pos = 1;
                        break;
                    case R.id.leftBottom:
                        pos = 2;
                        break;
                    case R.id.rightBottom:
                        pos = 3;
                        break;
                }
                avgPos = pos;

                // Writes the preference and updates patchView on every change, including the
                // change fired by clearCheck in onResume(). An id not listed keeps pos 0. patchView must
                // already be set.
                SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                prefs.edit().putInt("avg_pos", pos).apply();

                patchView.setAVGPos(pos);
            }

        });

        // Stores "enable_avg", shows or hides the averaging position group, and forwards the flag
        // to patchView.
        enableAvgSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean flag) {
                SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("enable_avg", flag).apply();
                enableAvg = flag;

                // The container's visibility follows the switch. onResume() sets the switch from the
                // loaded value, but setChecked only notifies when the state actually changes.
                avgContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
                patchView.setEnableAVG(flag);
            }
        });

        // Same pattern for "enable_width": the width seek bar's container appears only while this
        // is on.
        enableWidthSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean flag) {
                SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("enable_width", flag).apply();
                enableWidth = flag;

                adjustWidthContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
                patchView.setEnableWidth(flag);
            }
        });

        // Stores "auto_clear" and forwards it. No other view depends on this switch.
        autoClearSwitch.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean flag) {
                SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("auto_clear", flag).apply();
                autoClear = flag;

                patchView.setAutoClear(flag);
            }
        });

        return layout;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the dialog's title area.
        setStyle(STYLE_NO_TITLE, 0);

        // The reserve is kept in pixels and subtracted from every size before it becomes seek bar
        // progress.
        reservedPx = DisplayUtil.dpToPx(getActivity(), 60f);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // PATCH VIEW VALUE
        maxWidth = Float.valueOf(metrics.widthPixels - reservedPx).intValue();
        maxHeight = Float.valueOf(metrics.heightPixels - reservedPx).intValue();

        Bundle bundle = getArguments();

        // With no arguments, every value keeps its field default and onResume clamps it as noted
        // on the fields.
        if (bundle != null) {
            // A missing size key defaults to the maximum, which gives progress maxWidth -
            // reservedPx rather than the bar's top.
            curWidth = bundle.getFloat("curWidth", maxWidth) - reservedPx;

            curHeight = bundle.getFloat("curHeight", maxHeight) - reservedPx;

            // Defaults when keys are absent: 3 lines and a time of 400. Note that the averaging
            // flag is read under the key "enable_avg".
            patchLines = bundle.getInt("patchLines", 3);

            adjustTime = bundle.getInt("adjustTime", 400);

            autoClear = bundle.getBoolean("autoClear", false);
            enableWidth = bundle.getBoolean("enableWidth", false);
            enableAvg = bundle.getBoolean("enable_avg", false);
            avgPos = bundle.getInt("avgPos", 0);
        }
    }

    @Override
    public final void onClick(View view) {
        // Only the OK button is registered with this listener, and it just dismisses.
        switch (view.getId()) {
            case R.id.ok:
                dismiss();
                return;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Ignored until patchView is set. setProgress in onResume() also lands here when the value
        // changes, so the loaded values are written back to preferences.
        if (patchView != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = prefs.edit();

            // Each branch turns progress into a real value, pushes it to patchView, refreshes its
            // label and stages a preference. Any other bar id stages nothing.
            switch (seekbar.getId()) {
                case R.id.adjustHeight:
                    curHeight = progress;
                    // For example, progress 380 plus reservedPx 120.5 gives 500.5, which truncates
                    // to 500. The current width is passed back unchanged, so only the height
                    // moves.
                    int heightSize = Float.valueOf(progress + reservedPx).intValue();
                    patchView.setPatchSize(patchView.getPatchWidth(), heightSize);

                    // Saved as a float even though the value is a whole number.
                    editor.putFloat("patch_height", heightSize);
                    labelHeight.setText(String.format(getString(R.string.patch_height), String.valueOf(heightSize)));
                    break;

                case R.id.adjustWidth:
                    curWidth = progress;
                    int widthSize = Float.valueOf(progress + reservedPx).intValue();
                    // Mirror of the height branch: the height is read back from patchView and only
                    // the width changes.
                    patchView.setPatchSize(widthSize, patchView.getPatchHeight());

                    editor.putFloat("patch_width", widthSize);
                    labelWidth.setText(String.format(getString(R.string.patchWidth), String.valueOf(widthSize)));

                    break;

                case R.id.patchLines:
                    // The + 2 makes the bar's progress 0 mean 2 lines.
                    int lines = patchLines = progress + 2;
                    patchView.setPatchLines(lines);

                    labelPatchLines.setText(String.format(getString(R.string.patch_lines), String.valueOf(lines)));

                    editor.putInt("patch_lines", lines);

                    break;

                case R.id.adjustTime:
                    // The + 100 makes the lowest time 100, and the highest, at max 4900, is 5000.
                    int time = adjustTime = progress + 100;
                    patchView.setWriteFinishTime(time);
                    labelTime.setText(String.format(getString(R.string.patch_time), String.valueOf(time)));

                    editor.putInt("adjust_time", time);

                    break;
            }

            // apply() writes the staged values to disk in the background.
            editor.apply();
        }
    }

    /**
     * Nothing to do when a drag starts.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        seekbar.getProgress();
    }

    /**
     * Must run after the views are inflated and after onCreate(Bundle) has computed maxWidth, maxHeight
     * and the current values.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // SET SEEKBAR VALUE
        // setMax notifies with the bar's old progress, which sets these fields to the minimum, so
        // the values to show are read before it.
        int width = Float.valueOf(curWidth).intValue();
        int height = Float.valueOf(curHeight).intValue();
        int time = adjustTime;
        // Only these three maximums are set in code, from the limits computed in onCreate.
        adjustWidthBar.setMax(maxWidth);
        adjustHeightBar.setMax(maxHeight);
        adjustTimeBar.setMax(4900);

        adjustWidthBar.setProgress(width);
        adjustHeightBar.setProgress(height);
        // The offsets of 2 and 100 undo the ones added in onProgressChanged, so the bars land on
        // the stored values.
        patchLinesBar.setProgress(patchLines - 2);
        adjustTimeBar.setProgress(time - 100);
        // A bar already at the value does not notify, so these two labels are written here.
        onProgressChanged(patchLinesBar, patchLinesBar.getProgress(), false);
        onProgressChanged(adjustTimeBar, adjustTimeBar.getProgress(), false);

        // A switch whose state changes here fires its listener, so its container visibility,
        // preference and patchView setting follow the loaded value.
        enableAvgSwitch.setChecked(enableAvg);
        autoClearSwitch.setChecked(autoClear);
        enableWidthSwitch.setChecked(enableWidth);

        // RadioGroup.check ignores an id that is already checked. Clearing first makes the check
        // below fire the listener, pushing avgPos to patchView and preferences. The clear itself
        // sets avgPos to 0, so the position is read before it. An avgPos outside 0..3 leaves
        // nothing checked.
        int pos = avgPos;
        posGroup.clearCheck();

        // SET DEFAULT POS
        switch (pos) {
            // Same id-to-position mapping as the radio group listener, in reverse.
            case 0:
                posGroup.check(R.id.leftTop);
                break;
            case 1:
                posGroup.check(R.id.rightTop);
                break;
            case 2:
                posGroup.check(R.id.leftBottom);
                break;
            case 3:
                posGroup.check(R.id.rightBottom);
                break;
        }
    }
}
