/*
 * Starts a save of the editor when the create-and-save button is pressed. It hands the dialog to
 * CreateAndSaveCallback, so the dialog closes only after the save finishes.
 */
package cn.obvarel.live.browser;

import android.content.DialogInterface;

final class CreateAndSaveListener implements DialogInterface.OnClickListener {
	final EditorFragment editor;

	CreateAndSaveListener(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		editor.saveFile(new CreateAndSaveCallback(this, dialog));
	}
}
