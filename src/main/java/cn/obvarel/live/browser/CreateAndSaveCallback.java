/*
 * Completes the create-and-save choice. Once the save finishes, the editor is marked saved, its
 * words are cleared and currentFile is dropped so the next save names a new file, and then the
 * dialog closes.
 */
package cn.obvarel.live.browser;

import android.content.DialogInterface;

import cn.obvarel.live.handwrite.task.TaskCallback;

final class CreateAndSaveCallback implements TaskCallback {
	final CreateAndSaveListener listener;
	final DialogInterface dialog;

	CreateAndSaveCallback(CreateAndSaveListener listener, DialogInterface dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onFinish(Object result) {
		listener.editor.saved = true;
		listener.editor.editorSurface.getRichWordHelper().clear();
		listener.editor.currentFile = null;
		dialog.dismiss();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError() {
		// On error the dialog stays open and the words are kept.
		listener.editor.saved = false;
	}
}
