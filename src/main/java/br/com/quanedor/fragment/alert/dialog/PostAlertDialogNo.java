/*
 * Asks the user to confirm cancelling a post in a dialog fragment with no title bar. The message
 * comes from a fixed string resource, and the no button closes the dialog through the inherited
 * closeDialog. The yes button runs whatever listener the caller stored with setmOnClickYes.
 */
package br.com.quanedor.fragment.alert.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.fragment.BaseDialogFragment;

public class PostAlertDialogNo extends BaseDialogFragment {
    private Button mYesButton;
    private Button mNoButton;
    private TextView mPreviewText;
    private TextView mMessageText;
    /**
     * Read only when the view is built, so it must be set before the fragment is shown. Null
     * leaves the yes button with no action.
     */
    private View.OnClickListener mOnClickYes = null;



    public PostAlertDialogNo() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.post_alert_dialog, container, false);
        // Must come before the dialog's content is set, which happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mYesButton = (Button) rootView.findViewById(R.id.button_yes_alert_dialog);
        mNoButton = (Button) rootView.findViewById(R.id.button_no_alert_dialog);
        mPreviewText = (TextView) rootView.findViewById(R.id.text_view_preview_dialog);
        mMessageText = (TextView) rootView.findViewById(R.id.text_view_alert_dialog);
        mMessageText.setText(getActivity().getResources().getString(R.string.post_message_cancel_message));

        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        mYesButton.setOnClickListener(mOnClickYes);

        return rootView;
    }

    public View.OnClickListener getmOnClickYes() {
        return mOnClickYes;
    }

    /**
     * Changes made after onCreateView do not reach the button that is already wired.
     */
    public void setmOnClickYes(View.OnClickListener mOnClickYes) {
        this.mOnClickYes = mOnClickYes;
    }
}
