/*
 * Dialog for posting a bath time: a TimePicker starts at the current time, and confirming puts a
 * BathPost built from the picked time into the shared mNewsPost before the confirm dialog opens.
 * Tablets get a layout with a tinted icon; other devices get the portrait layout without it.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;

import br.com.quanedor.R;
import br.com.quanedor.model.post.BathPost;
import br.com.quanedor.utils.Utils;

import java.util.Calendar;

public class PostBathFragment extends BasePostDialog {

    private TimePicker mTimePicker;
    private Button mConfirmButton;
    private Button mCancelButton;
    private ImageView mIconBath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView;

        if (Utils.isTablet(getActivity())) {
            rootView = inflater.inflate(R.layout.post_fragment_bath, container, false);
            mIconBath = (ImageView) rootView.findViewById(R.id.bath_icon_post);
            mIconBath.setImageDrawable(setColorIcon(R.drawable.icone_form_banho, R
                    .color.base_color));
        } else {
            rootView = inflater.inflate(R.layout.post_fragment_bath_portrayed, container, false);
        }

        mTimePicker = (TimePicker) rootView.findViewById(R.id.bath_time_picker);
        mConfirmButton = (Button) rootView.findViewById(R.id.button_confirm);
        mCancelButton = (Button) rootView.findViewById(R.id.button_cancel);

        // The picker opens at the current hour and minute, in 24-hour form only when the device's
        // time setting uses it.
        Calendar cal = Calendar.getInstance();
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewsPostData();
                showConfirmDialog("");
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

    /**
     * Replaces any earlier BathPost on mNewsPost with one built by getHourAndTime from the
     * picker's current time, so each confirm reflects the latest pick.
     */
    public void setNewsPostData() {
        BathPost bathPost = new BathPost(getHourAndTime(mTimePicker));
        mNewsPost.setBathPost(bathPost);
    }
}
