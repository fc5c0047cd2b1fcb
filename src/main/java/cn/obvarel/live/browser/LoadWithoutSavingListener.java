/*
 * Load-without-saving button: closes the dialog and loads the chosen file over the unsaved
 * content, with no save first.
 */
package cn.obvarel.live.browser;

import android.content.DialogInterface;

import java.io.File;

final class LoadWithoutSavingListener implements DialogInterface.OnClickListener {
	final File file;
	final EditorFragment editor;

	LoadWithoutSavingListener(EditorFragment o, File file) {
		this.editor = o;
		this.file = file;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		editor.loadFile(file);
	}
}
