/*
 * Closing the font stroke popup also hides the extra option panels through hidePanels.
 */
package cn.obvarel.live.browser;

import android.widget.PopupWindow;

final class FontStrokePopupDismissListener implements PopupWindow.OnDismissListener {

	final EditorFragment editor;

	FontStrokePopupDismissListener(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onDismiss() {
		editor.hidePanels();
	}
}
