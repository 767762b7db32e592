/*
 * Shows a dialog fragment with no title bar, built from a fixed layout whose only action is the OK
 * button, which closes it through the inherited closeDialog. The message view is looked up, but
 * its text is left as the layout defines it.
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

public class PostAlertDialogMissingInformation extends BaseDialogFragment {

    private TextView mMissingInfoText;
    private Button mOkButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.post_alert_missing_information_dialog, container, false);
        // Requested in onCreateView because a window feature must be set before the dialog's
        // content view, which the fragment installs after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mMissingInfoText = (TextView) rootView.findViewById(R.id.text_view_missing_dialog);
        mOkButton = (Button) rootView.findViewById(R.id.button_missing_information);

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        return rootView;
    }


}
