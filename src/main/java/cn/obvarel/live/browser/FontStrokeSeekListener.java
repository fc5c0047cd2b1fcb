/*
 * Drives the font stroke seek bar. Every progress change, from the user or from code, sets the
 * writer's stroke size, updates the label and stores the value as word_stroke_size.
 */
package cn.obvarel.live.browser;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

final class FontStrokeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final String format;
	final TextView label;
	final SharedPreferences prefs;
	final EditorFragment editor;

	FontStrokeSeekListener(EditorFragment o, TextView label, String format,
	                       SharedPreferences prefs) {
		this.editor = o;
		this.label = label;
		this.format = format;
		this.prefs = prefs;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Progress 0..10 maps to sizes 1..11, so progress 0 still gives a stroke of 1.
		int currentValue = progress + 1;
		editor.writer.setFontStrokeSize(currentValue);
		label.setText(String.format(format, currentValue));
		prefs.edit().putInt("word_stroke_size", currentValue).apply();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
