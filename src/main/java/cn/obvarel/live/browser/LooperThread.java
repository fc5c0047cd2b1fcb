package cn.obvarel.live.browser;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Gives the fragment a Handler on this thread's looper. start returns only once the handler is
 * set, on the caller's thread, since getLooper waits for the looper to be ready.
 */
final class LooperThread
		extends HandlerThread {
	final EditorFragment editor;

	LooperThread(EditorFragment editor, String name) {
		super(name);
		this.editor = editor;
	}

	@Override
	public void start() {
		super.start();
		editor.handler = new Handler(getLooper());
	}
}
