/*
 * Confirmation dialog fragment that shows caller-supplied preview text above yes and no buttons,
 * with no title bar. Callers set the preview and the yes listener before it is shown. onCreateView
 * copies both into the views once, so later setter calls do not change a dialog already on screen.
 * The no button closes it through the inherited closeDialog.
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

public class PostAlertDialogYes extends BaseDialogFragment {
    private Button mYesButton;
    private Button mNoButton;
    private TextView mPreviewText;
    private String preview;
    /**
     * Null by default, which leaves the yes button without an action.
     */
    private View.OnClickListener mOnClickYes = null;



    public PostAlertDialogYes() {
        super();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.post_alert_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mYesButton = (Button) rootView.findViewById(R.id.button_yes_alert_dialog);
        mNoButton = (Button) rootView.findViewById(R.id.button_no_alert_dialog);
        mPreviewText = (TextView) rootView.findViewById(R.id.text_view_preview_dialog);
        // A null preview shows as empty text.
        mPreviewText.setText(preview);
        mYesButton.setOnClickListener(mOnClickYes);
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        return rootView;
    }

    public String getPreview() {
        return preview;
    }

    /**
     * Takes effect only if called before the view is created.
     */
    public void setPreview(String preview) {
        this.preview = preview;
    }

    public View.OnClickListener getmOnClickYes() {
        return mOnClickYes;
    }

    public void setmOnClickYes(View.OnClickListener mOnClickYes) {
        this.mOnClickYes = mOnClickYes;
    }
}
