package cn.obvarel.live.browser;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives the fragment a Handler on this thread's looper; handler stays null until run reaches it.
 */
final class LooperThread
		extends Thread {
	final EditorFragment editor;

	LooperThread(EditorFragment editor, String name) {
		super(name);
		this.editor = editor;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		editor.handler = new Handler();
		Looper.loop();
	}
}
