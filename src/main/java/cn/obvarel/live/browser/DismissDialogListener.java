/*
 * Cancel button of the unsaved-changes dialog: it only closes the dialog and leaves the editor's
 * words, file and saved flag as they were.
 */
package cn.obvarel.live.browser;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final EditorFragment editor;

	DismissDialogListener(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
