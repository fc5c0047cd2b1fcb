/*
 * Shows a titled waiting dialog with a cancel button, built on a DialogFragment whose title and
 * message travel in its arguments Bundle. getInstance hands out one instance per title and message
 * through a static LruCache, and onCreateView reads those arguments back into the layout. A caller
 * sets cancelListener on the returned instance to decide what the cancel button does.
 */
package cn.obvarel.live.dialog;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.obvarel.live.R;

/**自定义等待对话框*/
public class LoadingDialog extends DialogFragment {

    private static final String TAG = LoadingDialog.class.getSimpleName();

    /** 缓存map*/
    private static LruCache<String, LoadingDialog> cache;

    static {
        cache = new LruCache<>(10000);
    }

    /**
     * Kept only as a field and not in the arguments Bundle, so a reused cached instance still
     * carries the listener the last caller set.
     */
    public DialogInterface.OnCancelListener cancelListener;

    private ProgressDialog progressDialog;

    /**
     * The same title and msg return the same cached instance, so a cancelListener set earlier
     * stays in place until it is replaced. The key starts with the title's length, so ("ab","c")
     * and ("a","bc") get "2:abc" and "1:abc" and their own instances.
     */
    public static LoadingDialog getInstance(String title, String msg) {
        // title.length() throws NullPointerException for a null title, so callers must pass a
        // non-null title.
        String key = title.length() + ":" + title + msg;
        LoadingDialog loadingDialog = cache.get(key);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("msg", msg);
            loadingDialog.setArguments(params);
            cache.put(key, loadingDialog);
        }
        return loadingDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.progress_layout, container);

        // The cancel button never dismisses the dialog itself. It only passes the current Dialog
        // to cancelListener, so with no listener set a tap does nothing.
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onCancel(getDialog());
                }
            }
        });

        TextView titleText = (TextView) root.findViewById(R.id.title);
        TextView msgText = (TextView) root.findViewById(R.id.msg);

        // Reads back the strings that getInstance stored under "title" and "msg".
        titleText.setText(getArguments().getString("title"));
        msgText.setText(getArguments().getString("msg"));

        return root;
    }
}
