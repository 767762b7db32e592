/*
 * Base dialog for the app: it applies a custom theme, stops the dialog from closing on an outside
 * touch and keeps the soft keyboard hidden when it opens. Subclasses build their own view, and
 * closeDialog and showToast are shared helpers for them.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import br.com.quanedor.R;

public class BaseDialogFragment extends DialogFragment {

    private static final String WINDOW_HIERARCHY_TAG = "android:viewHierarchyState";
    private Window mWindow;

    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if(mWindow == null)
            return;

        Bundle windowState = savedInstanceState.getBundle(WINDOW_HIERARCHY_TAG);

        if( windowState != null ) {
            mWindow.restoreHierarchyState(windowState);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is created, for the theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.CustomDialogFragmentTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // getDialog is null when the fragment is used as an embedded view rather than shown as a
        // dialog, so the window settings are skipped then.
        if (getDialog() != null) {
            //Retira o listener da area de fora do dialog
            getDialog().setCanceledOnTouchOutside(false);
            //Previne teclado virtual de abrir automaticamente
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Returning null leaves building the view to subclasses.
        return null;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void closeDialog(){
        dismiss();
    }

    protected void showToast(String message) {
        // Uses a long toast, where BaseFragment.showToast uses a short one.
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        toast.show();
    }
}
