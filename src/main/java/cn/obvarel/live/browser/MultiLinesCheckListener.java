/*
 * Passes the lines toggle's checked state to the writer's multi-line setting and hides the extra
 * panels. When the writer is not a HandwritePatchView, the toggle does nothing.
 */
package cn.obvarel.live.browser;

import android.widget.CompoundButton;

import cn.obvarel.live.handwrite.writer.HandwritePatchView;

final class MultiLinesCheckListener implements CompoundButton.OnCheckedChangeListener {
	final EditorFragment editor;

	MultiLinesCheckListener(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (editor.writer instanceof HandwritePatchView) {
			HandwritePatchView hwPathView = (HandwritePatchView) editor.writer;
			hwPathView.setMultiLinesEnabled(isChecked);
			editor.hidePanels();
		}
	}
}
