/*
 * Builds the bathroom entry dialog. It has two checkboxes for the kind of visit and a seekbar for
 * how many times. A count above 1 swaps the time picker for a schedule spinner, and that spinner
 * is filled from a schedule list that ScheduleService loads from cache using the cached user's
 * token. Confirm requires at least one checkbox. It then builds a PhysiologicPost with either an
 * exact time or a count plus schedule id, tags mNewsPost with the bathroom action type and opens
 * the confirm dialog with the preview text.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.quanedor.R;
import br.com.quanedor.adapter.ScheduleAdapter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.Schedule;
import br.com.quanedor.model.User;
import br.com.quanedor.model.post.PhysiologicPost;
import br.com.quanedor.services.ScheduleService;
import br.com.quanedor.services.impl.ScheduleServiceImpl;
import br.com.quanedor.utils.Utils;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PostWcFragment extends BasePostDialog {
	
	private Button mConfirmButton;
	private Button mCancelButton;
	private CheckBox mCheckBoxXixi, mCheckBoxCoco;
	private TimePicker mTimePicker;
	private SeekBar mSeekBarHowMany;
	private TextView mSeekBarHowManyText, mTimeOrScheduleText;
	private Spinner mSpinnerSchedule;
	
	/**
	 * Starts at 1 before the seekbar moves. It drives both which control is visible and which
	 * fields setNewsPostData fills.
	 */
	private int mProgressHowManyTimes;
	private List<Schedule> mListSchedule;
	private ScheduleAdapter mScheduleAdapter;
	/**
	 * Id of the last schedule picked in the spinner; it is null until the spinner reports a
	 * selection.
	 */
	private String mSchedule;
	private ImageView mIconWc;
	private User mUser;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The user is loaded first because getDataFromCache needs its token.
		mUser = CacheManager.getInstance(getActivity()).retrieveUserFromCache();
		View rootView;

		if(Utils.isTablet(getActivity())) {
			rootView = inflater.inflate(R.layout.post_fragment_wc,
									container, false);
		} else {
			rootView = inflater.inflate(R.layout.post_fragment_wc_portrait,
					container, false);
		}

		mTimePicker = (TimePicker) rootView.findViewById(R.id.time_picker_wc);
		mCheckBoxXixi = (CheckBox) rootView.findViewById(R.id.checkbox_xixi);
		mCheckBoxCoco = (CheckBox) rootView.findViewById(R.id.checkbox_coco);
		mConfirmButton = (Button) rootView.findViewById(R.id.button_confirm);
		mCancelButton = (Button) rootView.findViewById(R.id.button_cancel);
		mSeekBarHowManyText = (TextView) rootView.findViewById(R.id.seekbar_text_wc);
		mTimeOrScheduleText = (TextView) rootView.findViewById(R.id.schedule_or_time_wc);
		mSeekBarHowMany = (SeekBar) rootView.findViewById(R.id.seekbar_wc);
		mSpinnerSchedule = (Spinner) rootView.findViewById(R.id.spinner_schedule_wc);
		mIconWc = (ImageView) rootView.findViewById(R.id.icon_wc);

		if(mIconWc != null) {
			mIconWc.setImageDrawable(
					Utils.setColorIcon(ContextCompat.getDrawable(
									getActivity(),
									R.drawable.icone_form_banheiro),
									ContextCompat.getColor(getActivity(),
											R.color.base_color)));
		}

		// A count of 1 starts the dialog in single-visit mode, which shows the time picker.
		mProgressHowManyTimes = 1;
		
		// more than one time asks for a schedule instead of an exact time
		mSeekBarHowMany.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar arg0) {				
			}
			
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean arg2) {
				
				// Progress 0 and 1 both keep the time picker. Progress 3 hides it and shows the
				// schedule spinner.
				mProgressHowManyTimes = progress;
				mSeekBarHowManyText.setText("" + progress);
				if (mProgressHowManyTimes > 1) {
					mTimeOrScheduleText.setText(R.string.wc_title_what_schedule);
					mTimePicker.setVisibility(View.GONE);
					mSpinnerSchedule.setVisibility(View.VISIBLE);
				} else {
					mTimeOrScheduleText.setText(R.string.wc_title_what_time);
					mTimePicker.setVisibility(View.VISIBLE);
					mSpinnerSchedule.setVisibility(View.GONE);
				}
			}
		});
		
		mSpinnerSchedule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				final Schedule schedule = (Schedule) parent.getItemAtPosition(position);
				// Only the schedule id is kept, and setNewsPostData sends it when the count is
				// above 1.
				mSchedule = schedule.getIdSchedule();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The adapter must exist before getDataFromCache, whose listener calls
		// setSpinnerScheduleAdapter and fills this adapter.
		mScheduleAdapter = new ScheduleAdapter(getActivity(), new ArrayList<Schedule>());

		getDataFromCache();
		
		// The single-visit picker opens at the current time in the device's 12 or 24 hour format.
		Calendar cal = Calendar.getInstance();
		mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Validation runs before setNewsPostData here, so a rejected confirm leaves
				// mNewsPost unchanged.
				if (isMissingInformation()) {
					showMissingDialog();
				} else {
					setNewsPostData();
					showConfirmDialog(getMessagePreview());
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
	 * True only when neither checkbox is checked.
	 */
	public boolean isMissingInformation() {
		return !mCheckBoxCoco.isChecked() && !mCheckBoxXixi.isChecked();
	}

	public void setNewsPostData() {
		PhysiologicPost post = new PhysiologicPost();

		// With count 3 the post gets setNumberOfTimes(3) and the selected schedule id. With count
		// 1 (or 0) it gets the exact time from the picker instead.
		if (mProgressHowManyTimes > 1) {
			post.setNumberOfTimes(mProgressHowManyTimes);
			post.setSchedule(mSchedule);
		} else {
			post.setDateTime(getHourAndTime(mTimePicker));
		}
		
		post.setNumber1(mCheckBoxXixi.isChecked());
		post.setNumber2(mCheckBoxCoco.isChecked());
		mNewsPost.setPhysiologicPost(post);
		mNewsPost.setIdActionType(ActionType.ACT_ID_BANHEIRO);
	}

	public String getMessagePreview() {
		return "  ";
	}

	/**
	 * The success listener stores the returned list and binds it to the spinner.
	 */
	private void getDataFromCache() {
		ScheduleService service =  new ScheduleServiceImpl(getActivity());
		service.retrieveScheduleFromCache(new Response.Listener<List<Schedule>>() {
				@Override
				public void onResponse(List<Schedule> response) {
					mListSchedule = response;
					setSpinnerScheduleAdapter();
				}
			},
			new ResponseError() {
				@Override
				public void onExceptionResponse(Exception ex) {
				}
			}, mUser.getToken());

	}

	/**
	 * A null list becomes empty so the spinner still receives an adapter. The list is sorted in
	 * place by Schedule's natural ordering before binding.
	 */
	protected void setSpinnerScheduleAdapter() {
		if (mListSchedule == null) {
			mListSchedule = new ArrayList<>();
		}

		Collections.sort(mListSchedule);
		mScheduleAdapter.setListSchedule(mListSchedule);
		mSpinnerSchedule.setAdapter(mScheduleAdapter);
	}
}
