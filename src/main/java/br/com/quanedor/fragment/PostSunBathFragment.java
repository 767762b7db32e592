/*
 * Builds the sun bath entry dialog. Its start and end pickers both open at the current time in the
 * device's hour format. On confirm it first builds a SunBathPost from both pickers into mNewsPost.
 * It then checks that the start is not later than the end, showing the missing-information dialog
 * if it is and otherwise the confirm dialog with an empty message.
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
import br.com.quanedor.model.post.SunBathPost;
import br.com.quanedor.utils.Utils;

import java.util.Calendar;

public class PostSunBathFragment extends BasePostDialog {

	private Button mConfirmButton;
	private Button mCancelButton;

	private TimePicker mStartTimePicker, mEndTimePicker;
	private ImageView mIconSunBath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView;

		if(Utils.isTablet(getActivity())) {
			rootView = inflater.inflate(R.layout.post_fragment_sun_bath,
					container, false);

			// Only the tablet layout looks up and tints the icon; the portrait branch leaves
			// mIconSunBath null.
			mIconSunBath = (ImageView) rootView.findViewById(R.id.sun_bath_icon_post);
			mIconSunBath.setImageDrawable(setColorIcon(R.drawable.icone_form_banho_sol, R.color.base_color));
		} else {
			rootView = inflater.inflate(R.layout.post_fragment_sun_bath_portrayed,
					container, false);
		}

		mStartTimePicker = (TimePicker) rootView
				.findViewById(R.id.sun_bath_start_time_picker);
		
		mEndTimePicker = (TimePicker) rootView
				.findViewById(R.id.sun_bath_end_time_picker);
		
		mConfirmButton = (Button) rootView.findViewById(R.id.button_confirm);
		mCancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		initTimePicker(mStartTimePicker);
		initTimePicker(mEndTimePicker);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This must run before isMissingInformation, which reads the times back from
				// mNewsPost rather than from the pickers.
				setNewsPostData();
				
				if (isMissingInformation()) {
					showMissingDialog(); 
				} else {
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

	/**
	 * Compares the two dates in milliseconds. Only a start later than the end counts as missing,
	 * so equal start and end times pass.
	 */
	private Boolean isMissingInformation() {
		SunBathPost post = mNewsPost.getSunBathPost();
		if (post.getSunBathBeginDate().getTime() > post.getSunBathEndDate().getTime()) {
			return true;
		} else {
			return false;
		}
	}

	private void initTimePicker(TimePicker timePicker){
		Calendar cal = Calendar.getInstance();
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	}

	/**
	 * Replaces the sun bath post on every call, using both picker values.
	 */
	public void setNewsPostData() {
		SunBathPost post = new SunBathPost(getHourAndTime(mStartTimePicker),
											getHourAndTime(mEndTimePicker));
		mNewsPost.setSunBathPost(post);
	}
}
