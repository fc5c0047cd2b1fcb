// Stand-in for the obfuscated support-library DialogFragment (android.support.v4.app.DialogFragment),
// built on the stand-in Fragment k and the framework android.app.Dialog.
package android.support.v4.b;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

@SuppressWarnings("deprecation")
public class j extends k implements DialogInterface.OnDismissListener {
    public int a;       // style: 1 no title, 2 no frame, 3 no input
    public int b_3;     // theme
    public Dialog f_3;  // the dialog

    private boolean dismissed;
    private boolean viewDestroyed;

    // onCreateDialog
    public Dialog b() {
        return new Dialog(g(), b_3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed = false;
        f_3 = b();
        if (a == 1 || a == 2 || a == 3) {
            f_3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        f_3.setOnDismissListener(this);
        S = a(inflater, null);
        return null; // the content goes into the dialog, not into a container
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (S != null && f_3 != null) {
            f_3.setContentView(S);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (f_3 != null) {
            f_3.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (f_3 != null) {
            f_3.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (f_3 != null) {
            viewDestroyed = true; // onDismiss must not remove the fragment again
            f_3.dismiss();
            f_3 = null;
        }
    }

    // show(FragmentManager, String)
    public void a(m manager, String tag) {
        dismissed = false;
        manager.fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    // dismiss (a(false)) / dismissAllowingStateLoss (a(true))
    public void a(boolean allowStateLoss) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        viewDestroyed = true;
        if (f_3 != null) {
            f_3.dismiss();
        }
        if (isAdded() && getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction().remove(this);
            if (allowStateLoss) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!viewDestroyed) {
            a(true);
        }
    }
}
