/*
 * Builds the sleep entry dialog. It inflates a tablet or portrait layout, then reads a cached
 * setting that decides whether the user picks a start time or drags a seekbar for a duration.
 * Confirm writes a SleepPost, holding either that start time or the duration plus the end time,
 * into the inherited mNewsPost with the sleep action type, then opens the base confirm dialog.
 * Cancel opens the base dismiss dialog. The mPostTypePerTime flag is read once in onCreateView,
 * and setNewsPostData reads it again, so the mode chosen at creation decides which field gets
 * filled.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.quanedor.R;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.post.SleepPost;
import br.com.quanedor.utils.Utils;

import java.util.Calendar;

public class PostSleepFragment extends BasePostDialog {

	private Button mConfirmButton;
	private Button mCancelButton;
	private TimePicker mStartTimePicker, mEndTimePicker;
	private SeekBar mSeekBar;
	/**
	 * Sleep duration in minutes. configureSeekBar starts it at 30, and each later seekbar move
	 * sets it to progress times 15.
	 */
	private int mTimeSleeping;
	private TextView mSeekBarText;
	private View mSeekBarLinearLayout, mStartTimeLinearLayout;
	/**
	 * False until onCreateView loads the cached configuration. True means start-time mode and
	 * false means duration mode.
	 */
	private Boolean mPostTypePerTime = false;
	private ImageView mIconSleep;


	/**
	 * Builds a new SleepPost on every confirm. Only the value for the visible control is set,
	 * either the initial time or the duration. The end time always comes from the end picker.
	 */
	private void setNewsPostData() {
		SleepPost post = new SleepPost();

		if (mPostTypePerTime) {
			post.setInitialTime(getHourAndTime(mStartTimePicker));
		} else {
			post.setDuration(mTimeSleeping);
		}

		post.setEndTime(getHourAndTime(mEndTimePicker));
		mNewsPost.setIdActionType(ActionType.ACT_ID_SONO);
		mNewsPost.setSleepPost(post);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView;
		// Tablets get the landscape form and other devices get the portrait form. Both are
		// expected to contain the ids looked up below.
		if(Utils.isTablet(getActivity())) {
			rootView = inflater.inflate(R.layout.post_fragment_sleeping,
					container, false);
		} else {
			rootView = inflater.inflate(R.layout.post_fragment_sleeping_portrait,
					container, false);
		}

		mStartTimePicker = (TimePicker) rootView
				.findViewById(R.id.start_time_picker);
		mEndTimePicker = (TimePicker) rootView.findViewById(R.id.end_time_picker);
		mConfirmButton = (Button) rootView.findViewById(R.id.button_confirm);
		mCancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		mSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
		mSeekBarText = (TextView) rootView.findViewById(R.id.seekBarText);
		mSeekBarLinearLayout = rootView.findViewById(R.id.seekbar_layout);
		mStartTimeLinearLayout = rootView.findViewById(R.id.start_time_layout);
		mIconSleep = (ImageView) rootView.findViewById(R.id.icon_sleep);

		// findViewById returns null when the inflated layout lacks this view, so the tint is
		// applied only when the icon exists.
		if(mIconSleep != null) {
			mIconSleep.setImageDrawable(
					Utils.setColorIcon(ContextCompat.getDrawable(
									getActivity(),
									R.drawable.icone_form_soneca),
							ContextCompat.getColor(
									getActivity(),
									R.color.base_color)));
		}
		
		// The end picker is shown in both modes, so it is always set to the current time.
		setTimePickerHourAndMinute(mEndTimePicker);
		mPostTypePerTime = CacheManager.getInstance(getActivity()).getTypePostSleepConfiguration();

		//based on the configuration we show the time picker or the seekbar
		if (mPostTypePerTime) {
			mSeekBarLinearLayout.setVisibility(View.GONE);
			mStartTimeLinearLayout.setVisibility(View.VISIBLE);
			setTimePickerHourAndMinute(mStartTimePicker);
		} else {
			mSeekBarLinearLayout.setVisibility(View.VISIBLE);
			mStartTimeLinearLayout.setVisibility(View.GONE);
			configureSeekBar();
		}

		// setNewsPostData must run before the confirm dialog opens so that mNewsPost holds the
		// sleep data.
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setNewsPostData();

				showConfirmDialog();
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
	 * Delegates to the base confirm dialog with a null message.
	 */
	private void showConfirmDialog() {
		showConfirmDialog(null);
	}

	private void configureSeekBar() {
		// The label and mTimeSleeping start at 30 minutes, and setNewsPostData uses that value
		// until the first progress change.
		mSeekBarText.setText("30" + " " + getActivity().getString(R.string.post_sleep_min));
		mTimeSleeping = 30;

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				
				// each seekbar step is 15 minutes
				progresValue *=15;
				
				// Picks the label from the total minutes. Progress 3 gives 45, shown as "45 min".
				// Progress 4 gives 60, shown as "1 hour". Progress 8 gives 120, shown as "2
				// hours". Progress 5 gives 75, and 75/60 = 1 is below 2, so it shows "1 hour and
				// 15 min". Progress 10 gives 150, shown as "2 hours and 30 min".
				if (progresValue < 60) {
					mSeekBarText.setText(progresValue + " " + getActivity().getString(R.string.post_sleep_min));
				} else if (progresValue == 60) {
					mSeekBarText.setText(progresValue / 60 + " " + getActivity().getString(R.string.post_sleep_hour));
				} else if (progresValue % 60 == 0){
					mSeekBarText.setText(progresValue / 60 + " " + getActivity().getString(R.string.post_sleep_hours));
				} else if (progresValue / 60 < 2){
					mSeekBarText.setText(progresValue / 60 + " " + getActivity()
							.getString(R.string.post_sleep_hour) + " " + getActivity()
								.getString(R.string.post_sleep_and) + " " + (progresValue % 60) + " " + getActivity()
									.getString(R.string.post_sleep_min));
                } else {
					mSeekBarText.setText(progresValue / 60 + " " + getActivity()
							.getString(R.string.post_sleep_hours) + " " + getActivity()
								.getString(R.string.post_sleep_and) + " " + (progresValue % 60) + " " + getActivity()
									.getString(R.string.post_sleep_min));
                }
				
				mTimeSleeping = progresValue;
			}
		});
	}

	/**
	 * Follows the device's 12 or 24 hour setting and moves the picker to the current hour and
	 * minute.
	 */
	private void setTimePickerHourAndMinute(TimePicker timePicker){
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
	}
}
