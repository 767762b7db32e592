/*
 * Collects a medication note as a title and a message. On confirm, both fields are checked before
 * anything is written, so mNewsPost stays untouched when either is empty. Valid input is copied
 * into mNewsPost as summary, message and the medication action type, and the confirmation dialog
 * is shown with the title.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.utils.Utils;

public class PostMedicationFragment extends BasePostDialog {

    private Button mConfirmButton;
    private Button mCancelButton;
    private EditText mTitle;
    private EditText mMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView;
        if (Utils.isTablet(getActivity())) {
            rootView = inflater.inflate(R.layout.post_fragment_medication, container, false);
        } else {
            rootView = inflater.inflate(R.layout.post_fragment_medication_portrayed, container, false);
        }

        mConfirmButton = (Button) rootView.findViewById(R.id.button_confirm);
        mCancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        mTitle = (EditText) rootView.findViewById(R.id.edit_text_title_medication);
        mMessage = (EditText) rootView.findViewById(R.id.edit_text_message_medication);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before setNewsPostData, so a rejected form leaves the previous
                // post data in place.
                if (!isDataMissing()) {
                    setNewsPostData();
                    showConfirmDialog(mTitle.getText().toString());
                } else {
                    showMissingDialog();
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDismissDialog();
            }
        });
        return rootView;
    }

    private void setNewsPostData() {
        // The title becomes the post summary and the message becomes its body.
        mNewsPost.setSumary(mTitle.getText().toString());
        mNewsPost.setMessage(mMessage.getText().toString());
        mNewsPost.setIdActionType(ActionType.ACT_ID_MEDICACAO);
    }

    /**
     * TextUtils.isEmpty only rejects zero-length text, so a title of a single space counts as
     * filled in.
     */
    private Boolean isDataMissing() {
        return (TextUtils.isEmpty(mMessage.getText().toString()) ||
                TextUtils.isEmpty(mTitle.getText().toString()));
    }
}
