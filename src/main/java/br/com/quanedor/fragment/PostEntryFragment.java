/*
 * Builds the check-in/check-out posting dialog: it inflates a tablet or phone layout, starts the
 * time picker at the current time in the device's 12/24-hour style, and keeps two checkboxes
 * opposite each other. On confirm, setNewsPostData writes the picked time and direction into the
 * shared mNewsPost before isMissingInformation runs, so mNewsPost is updated even when the
 * missing-data dialog is shown. The activity type from getTypeActivity can preselect and lock one
 * direction before the user sees the form.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TimePicker;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.post.EntryPost;
import br.com.quanedor.utils.Utils;

import java.util.Calendar;

public class PostEntryFragment extends BasePostDialog {

    private TimePicker mTimePicker;
    private CheckBox mCheckIn;
    private CheckBox mCheckOut;
    private Button mConfirmButton;
    private Button mCancelButton;
    private ImageView mIconEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The view returned by the base class is ignored; this dialog inflates and returns its own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the tablet layout gets the tinted icon, so on phones mIconEntry is never assigned
        // and stays null.
        if (Utils.isTablet(getActivity())) {
            rootView = inflater.inflate(R.layout.post_fragment_entry, container, false);
            mIconEntry = (ImageView) rootView.findViewById(R.id.entry_icon_post);
            mIconEntry.setImageDrawable(setColorIcon(R.drawable.icone_form_entrada_saida, R.color.base_color));
        } else {
            rootView = inflater.inflate(R.layout.post_fragment_entry_portrayed, container, false);
        }
        mTimePicker = (TimePicker) rootView.findViewById(R.id.entry_time_picker);
        mCheckIn = (CheckBox) rootView.findViewById(R.id.entry_checkbox_in);
        mCheckOut = (CheckBox) rootView.findViewById(R.id.entry_checkbox_out);
        mConfirmButton = (Button) rootView.findViewById(R.id.button_confirm);
        mCancelButton = (Button) rootView.findViewById(R.id.button_cancel);
        Calendar cal = Calendar.getInstance();
        // The picker follows the device's 12/24-hour setting, while HOUR_OF_DAY is always 0–23; at
        // 15:07 a 12-hour device shows 3:07 PM.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        // When the activity type is already check-in or check-out, the matching box is checked and
        // locked and the other box is hidden. For any other id, both boxes stay open and unchecked.
        if (getTypeActivity().getId() == ActionType.ACT_ID_ENTRADA) {
            mCheckIn.setChecked(true);
            mCheckIn.setEnabled(false);
            mCheckOut.setVisibility(View.GONE);
        } else if (getTypeActivity().getId() == ActionType.ACT_ID_SAIDA) {
            mCheckOut.setChecked(true);
            mCheckOut.setEnabled(false);
            mCheckIn.setVisibility(View.GONE);
        }

        // Each click sets the other box to the opposite state, so one box is checked after any
        // click: unchecking check-in checks check-out.
        mCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckOut.setChecked(!mCheckIn.isChecked());
            }
        });

        mCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckIn.setChecked(!mCheckOut.isChecked());
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewsPostData();
                // Both boxes can only be unchecked before the user clicks either one, since the
                // click listeners keep them opposite.
                if (isMissingInformation()) {
                    showMissingDialog();
                } else {
                    // No summary text is passed for this post type.
                    showConfirmDialog("");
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

    public boolean isMissingInformation() {
        return ((!mCheckIn.isChecked()) && (!mCheckOut.isChecked()));
    }

    public void setNewsPostData() {
        EntryPost entryPost = new EntryPost();
        entryPost.setDateTime(getHourAndTime(mTimePicker));
        // Any state other than check-in maps to check-out.
        if (mCheckIn.isChecked()) {
            mNewsPost.setIdActionType(ActionType.ACT_ID_ENTRADA);
        } else {
            mNewsPost.setIdActionType(ActionType.ACT_ID_SAIDA);
        }
        // A new EntryPost replaces any earlier one on each confirm, with its entry flag matching
        // the action type set above.
        entryPost.setIsEntry(mCheckIn.isChecked());
        mNewsPost.setEntryPost(entryPost);
    }
}
