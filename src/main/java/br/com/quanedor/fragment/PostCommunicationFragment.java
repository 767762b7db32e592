/*
 * Dialog for posting a text message whose kind is one of the communication action types the user
 * may post, such as an announcement, portfolio entry or occurrence. The type spinner lists only
 * permitted types and starts on mAction; each selection shows or hides the title field. Confirm
 * checks the required fields, then writes the message and action type into mNewsPost, plus the
 * title for announcements and portfolio posts, before the confirm dialog opens. On phones the
 * spinner is disabled and hidden, so the type stays the one preselected from mAction.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.adapter.SelectTypeCommunicationAdapter;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PostCommunicationFragment extends BasePostDialog {

    private Button mConfirmButton;
    private Button mCancelButton;
    private ImageView mIconCommunication;
    private EditText mTitle;
    private EditText mMessage;
    private Spinner mSpinnerTypeCommunication;
    private TextView mTitleSelectType;
    private ImageView mTitleLineSelectType;
    private SelectTypeCommunicationAdapter mTypeCommunicationAdapter;
    private LinearLayout mSpinnerLinearLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView;

        if(Utils.isTablet(getActivity())){
            rootView = inflater.inflate(R.layout.post_fragment_communication, container, false);
        } else {
            rootView =
                    inflater.inflate(R.layout.post_fragment_communication_portrait, container, false);
        }

        mConfirmButton = (Button) rootView.findViewById(R.id.button_confirm);
        mCancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        mTitle = (EditText) rootView.findViewById(R.id.edit_text_title_communication);
        mMessage = (EditText) rootView.findViewById(R.id.edit_text_message_communication);
        mSpinnerTypeCommunication = (Spinner) rootView.findViewById(R.id
                .spinner_type_communication);
        mIconCommunication = (ImageView) rootView.findViewById(R.id.icon_communication);
        mSpinnerLinearLayout = (LinearLayout) rootView.findViewById(R.id
                .linear_spinner_type_communication);
        mTitleLineSelectType = (ImageView) rootView.findViewById(R.id
                .title_line_type_communication);
        mTitleSelectType = (TextView) rootView.findViewById(R.id.title_type_communication);

        // The spinner is filled and preselected before its listener is attached, and showTitle is
        // called directly with mAction so the title matches the starting type.
        setSpinnerTypeCommunicationAdapter();

        showTitle(mAction);
        // The icon view may be absent from the inflated layout, so it is tinted only when found.
        if(mIconCommunication != null) {
            mIconCommunication.setImageDrawable(Utils.setColorIcon(ContextCompat.getDrawable(getActivity(), R
                    .drawable.icone_form_comunicado), ContextCompat.getColor(getActivity(), R.color
                    .base_color)));
        }

        mSpinnerTypeCommunication.setOnItemSelectedListener(new AdapterView
                .OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Re-evaluates the title for the newly selected type, so switching to an
                // occurrence hides it and switching away shows it again.
                ActionType actionType = (ActionType) mSpinnerTypeCommunication.getSelectedItem();
                showTitle(actionType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an announcement with message "Hi" and an empty title is missing data,
                // so the missing-data dialog opens and mNewsPost is left untouched.
                if (!isDataMissing()) {
                    setNewsPostData();
                    // The title text is passed even when the field is hidden.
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

        // On phones the type cannot be changed, so the post uses the type preselected from
        // mAction.
        if (!Utils.isTablet(getActivity())) {
            mSpinnerTypeCommunication.setEnabled(false);
            mSpinnerLinearLayout.setVisibility(View.GONE);
            mTitleLineSelectType.setVisibility(View.GONE);
            mTitleSelectType.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Called only after isDataMissing returns false. The action type comes from the spinner's
     * current item, not from mAction.
     */
    private void setNewsPostData() {
        mNewsPost.setMessage(mMessage.getText().toString());
        ActionType actionType = (ActionType) mSpinnerTypeCommunication.getSelectedItem();
        mNewsPost.setIdActionType(actionType.getId());

        // Announcements and portfolio posts send the title as the summary
        if (actionType.getId() == ActionType.ACT_ID_COMUNICADO || actionType.getId() == ActionType.ACT_ID_PORTFOLIO) {
                mNewsPost.setSumary(mTitle.getText().toString());
        }
    }

    // An occurrence has no title field
    private void showTitle(ActionType action) {
        if (action.getId() == ActionType.ACT_ID_OCORRENCIA) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when a required field is blank. A hidden title, as for an occurrence, is only required
     * for announcements and portfolio posts.
     */
    private Boolean isDataMissing() {
        // For other types, such as an occurrence, only the message is checked; a message of "x"
        // with an empty title counts as complete.
        ActionType actionType = (ActionType) mSpinnerTypeCommunication.getSelectedItem();

        if (actionType.getId() == ActionType.ACT_ID_COMUNICADO || actionType.getId() == ActionType.ACT_ID_PORTFOLIO) {
            if (TextUtils.isEmpty(mMessage.getText().toString()) || (TextUtils.isEmpty(mTitle
                    .getText().toString()))) {
               return true;

            }
        } else if (TextUtils.isEmpty(mMessage.getText().toString())) {
            return true;
        }
        return false;
    }

    /**
     * Keeps, in their listed order, only the communication types for which mPostPermissions grants
     * permission. The start position comes from indexOf, so mAction must equal one of the kept
     * entries; otherwise indexOf yields -1.
     */
    protected void setSpinnerTypeCommunicationAdapter() {
        List<ActionType> activitiesWithPermission = new ArrayList<>();

        List<ActionType> activities = ActionType.getActivitiesWithComunicationFrag();
        for (ActionType actionType : activities) {
            if (mPostPermissions.getPermission(actionType)) {
                activitiesWithPermission.add(actionType);
            }
        }

        mTypeCommunicationAdapter = new SelectTypeCommunicationAdapter(getActivity(),
                activitiesWithPermission);
        mSpinnerTypeCommunication.setAdapter(mTypeCommunicationAdapter);
        int pos = activitiesWithPermission.indexOf(mAction);
        mSpinnerTypeCommunication.setSelection(pos);
    }

}
