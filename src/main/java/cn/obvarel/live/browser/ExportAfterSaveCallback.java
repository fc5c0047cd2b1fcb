/*
 * Used by the export action when the note is unsaved or its scrawl is modified. On success it sets
 * saved, clears modified and exports currentFile's words; on error only saved is reset and nothing
 * is exported.
 */
package cn.obvarel.live.browser;

import cn.obvarel.live.handwrite.task.TaskCallback;

/**
 * Exports the document once it has been saved.
 */
final class ExportAfterSaveCallback implements TaskCallback {
	final EditorFragment editor;

	ExportAfterSaveCallback(EditorFragment o) {
		this.editor = o;
	}

	@Override
	public void onFinish(Object result) {
		editor.saved = true;
		editor.modified = false;
		editor.exporter.export(editor.getActivity(), editor.editorSurface.getRichWordHelper(), editor.currentFile);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError() {
		editor.saved = false;
	}
}
