/*
 * Load-and-save button: saves the current note first, and LoadAndSaveCallback loads the chosen
 * file once that save finishes.
 */
package cn.obvarel.live.browser;

import android.content.DialogInterface;

import java.io.File;

final class LoadAndSaveListener implements DialogInterface.OnClickListener {
	final File file;
	final EditorFragment editor;

	LoadAndSaveListener(EditorFragment o, File file) {
		this.editor = o;
		this.file = file;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		editor.saveFile(new LoadAndSaveCallback(this, dialog));
	}
}
