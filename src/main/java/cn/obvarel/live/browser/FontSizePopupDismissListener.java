/*
 * Closing the font size popup also hides the extra option panels through hidePanels.
 */
package cn.obvarel.live.browser;

import android.widget.PopupWindow;

final class FontSizePopupDismissListener implements PopupWindow.OnDismissListener {

	final EditorFragment editor;

	FontSizePopupDismissListener(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onDismiss() {
		editor.hidePanels();
	}
}
