/*
 * Shows an indeterminate progress dialog with a caller-given message. The message travels in the
 * arguments bundle, so it is read back when the dialog is built.
 */
package br.com.quanedor.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A dialog with a message and a spinner that keeps the screen from being touched while work runs.
 */
public class WaitingDialogFragment extends BaseDialogFragment {

    private static final String MESSAGE = "MESSAGE";

    public static WaitingDialogFragment newInstance(String message) {
        WaitingDialogFragment fragment = new WaitingDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        // Set on the fragment, so back and outside touches do not dismiss it; the caller must
        // dismiss it when the work ends.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Reading the message from the arguments lets it survive when the fragment is recreated.
        dialog.setMessage(getArguments().getString(MESSAGE));
        return dialog;
    }
}
