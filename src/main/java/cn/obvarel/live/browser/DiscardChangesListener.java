package cn.obvarel.live.browser;

import android.content.DialogInterface;

/**
 * Clears the words without saving. saved stays false and currentFile is dropped, so the next
 * save makes a new file rather than writing over the note that was open.
 */
final class DiscardChangesListener implements DialogInterface.OnClickListener {
	final EditorFragment editor;

	DiscardChangesListener(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		editor.saved = false;
		editor.currentFile = null;
		editor.editorSurface.getRichWordHelper().clear();
		dialog.dismiss();
	}
}
