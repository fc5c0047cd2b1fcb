/*
 * Drives the font size seek bar. Every progress change, from the user or from code, sets the
 * writer's font scale, updates the label and stores the shown size as word_size.
 */
package cn.obvarel.live.browser;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final EditorFragment editor;
	final String format;
	final TextView label;
	final SharedPreferences prefs;

	FontSizeSeekListener(EditorFragment editor, TextView label, String format,
	                     SharedPreferences prefs) {
		this.editor = editor;
		this.label = label;
		this.format = format;
		this.prefs = prefs;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Progress 0..180 shows sizes 20..200; progress 80 shows 100 and sets a scale of 1.0.
		int shownFontSize = progress + 20;
		editor.writer.setFontScale(shownFontSize / 100.0f);
		label.setText(String.format(format, shownFontSize));
		prefs.edit().putInt("word_size", shownFontSize).apply();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
