/*
 * Copies an image picked in the chooser into a scratch file beside the note and inserts it as a
 * PictureItem at the cursor. onPreExecute shows a cancellable progress dialog, and doInBackground
 * copies the stream. onPostExecute then inserts the picture, opens the size dialog through
 * editPicture and closes the progress dialog.
 */
package cn.obvarel.live.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cn.obvarel.live.R;
import cn.obvarel.live.StorageDirs;
import cn.obvarel.live.dialog.LoadingDialog;
import cn.obvarel.live.handwrite.draw.EditorSurfaceView;
import cn.obvarel.live.handwrite.item.PictureItem;
import cn.obvarel.live.utils.TextUtils2;
import cn.obvarel.live.utils.UriHelper;

import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

final class ImagePickTask
		extends AsyncTask {

	public LoadingDialog progressDialog;
	final Intent data;
	final EditorFragment editor;

	ImagePickTask(EditorFragment editor, Intent data) {
		super();
		this.editor = editor;
		this.data = data;
	}

	/**
	 * Any failure is logged and returns null, so onPostExecute inserts nothing.
	 */
	private PictureItem loadImage() {
		Uri upload = data.getData();
		PictureItem picture = null;
		try {
			UriHelper helper = new UriHelper(upload, editor.getActivity().getContentResolver());
			InputStream in = helper.resolver.openInputStream(helper.uri);
			// A random UUID names the scratch file, so several pictures in one note get separate
			// files.
			String saveId = UUID.randomUUID().toString();
			// getSaveDir and getBaseName name currentFile here, on the background thread, when the
			// note has none yet.
			FileUtils.copyInputStreamToFile(in,
					StorageDirs.getScratchFile(editor.getSaveDir(),
							editor.getBaseName(), saveId));
			// Rebuilds the scratch path with the same arguments, so it points at the file just
			// written.
			picture = new PictureItem(
					StorageDirs.getScratchFile(editor.getSaveDir(), editor.getBaseName(), saveId).getPath());
		} catch (Exception e) {
			Log.e(EditorFragment.TAG, "Failed to load image", e);
		}
		return picture;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return loadImage();
	}

	@Override
	protected final void onPostExecute(Object result) {
		PictureItem picture = (PictureItem) result;
		super.onPostExecute(picture);
		if (picture != null) {
			EditorSurfaceView surface = editor.editorSurface;
			int cursor = surface.wordEditor.cursor;
			surface.wordEditor.insert(cursor, picture);
			editor.editPicture(picture);
		}
		// The progress dialog closes whether or not a picture was inserted.
		TextUtils2.dismissSafely(progressDialog);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialog.getInstance(
				editor.getString(R.string.process_picture),
				editor.getString(R.string.process_pic_ing));
		progressDialog.cancelListener = new ImagePickCancelListener(this);
		progressDialog.show(editor.getFragmentManager(), "processSelectedPicture");
	}
}
