/*
 * Runs after the save started by LoadAndSaveListener. On success it closes the dialog and loads
 * the chosen file; on error only saved is reset, the dialog stays open and no load starts.
 */
package cn.obvarel.live.browser;

import android.content.DialogInterface;

import cn.obvarel.live.handwrite.task.TaskCallback;

final class LoadAndSaveCallback
		implements TaskCallback {

	final LoadAndSaveListener listener;
	final DialogInterface dialog;

	LoadAndSaveCallback(LoadAndSaveListener listener, DialogInterface dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onFinish(Object result) {
		dialog.dismiss();
		listener.editor.loadFile(listener.file);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError() {
		listener.editor.saved = false;
	}
}
