// Stand-in for the obfuscated support-library Fragment (android.support.v4.app.Fragment),
// built on the framework android.app.Fragment.
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class k extends android.app.Fragment {
    public Bundle r;    // arguments
    public View S;      // the fragment's view
    public boolean L;   // retain-instance flag, applied after a(Bundle)
    public m B;         // fragment manager
    public n C;         // host

    public k() {
    }

    // Framework callbacks, forwarded to the obfuscated hooks.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        C = new n(this);
        B = new m(getFragmentManager());
        r = getArguments();
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
        setRetainInstance(L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        S = a(inflater, container);
        return S;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        d(outState);
    }

    @Override
    public void onDestroyView() {
        e();
        S = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        d();
    }

    @Override
    public void onResume() {
        super.onResume();
        r();
    }

    @Override
    public void onPause() {
        s();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        t();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        C = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    // Obfuscated hooks (empty by default).
    public void a(Context context) {
    }

    public void a(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void c(Bundle savedInstanceState) {
    }

    public void d(Bundle outState) {
    }

    public void e() {
    }

    public void d() {
    }

    public void r() {
    }

    public void s() {
    }

    public void t() {
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    public boolean a(MenuItem item) {
        return false;
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    // Helpers.
    public String a(int resId) {
        return getString(resId);
    }

    public void e(Bundle args) {
        setArguments(args);
        r = args;
    }

    public Context f() {
        return getActivity();
    }

    public l g() {
        return (l) getActivity();
    }

    public Resources h() {
        return getResources();
    }

    public m i() {
        return B;
    }

    public boolean j() {
        return isAdded();
    }

    public void l() {
        setHasOptionsMenu(true);
    }
}
