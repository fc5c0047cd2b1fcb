package cn.obvarel.live.browser;

import android.content.DialogInterface;

/**
 * Clears the words without saving. saved stays false and currentFile is kept.
 */
final class DiscardChangesListener implements DialogInterface.OnClickListener {
	final EditorFragment editor;

	DiscardChangesListener(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		editor.saved = false;
		editor.editorSurface.getRichWordHelper().clear();
		dialog.dismiss();
	}
}
