/*
 * Sets the scrawl width to progress + 1 for progress 0..20, and uses that width as the minimum and
 * twice it as the maximum stroke width.
 */
package cn.obvarel.live.browser;

import android.widget.SeekBar;

final class ScrawlWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
	final EditorFragment editor;

	ScrawlWidthSeekListener(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Progress 4 gives width 5, a minimum of 5 and a maximum of 10.
		float w = progress + 1;
		editor.editorSurface.setScrawlWidth(w);
		editor.editorSurface.setMinWidth(w);
		editor.editorSurface.setMaxWidth(2 * w);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
