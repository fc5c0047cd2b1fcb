/*
 * Cancelling the picture progress dialog cancels the ImagePickTask and closes its dialog through
 * TextUtils2.dismissSafely.
 */
package cn.obvarel.live.browser;

import android.content.DialogInterface;

import cn.obvarel.live.utils.TextUtils2;

final class ImagePickCancelListener implements DialogInterface.OnCancelListener {
	final ImagePickTask task;

	ImagePickCancelListener(ImagePickTask o) {
		this.task = o;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		task.cancel(true);
		TextUtils2.dismissSafely(task.progressDialog);
	}
}
