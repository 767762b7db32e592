/*
 * Dialog for three on/off settings: student sort order, how sleep posts are sent, and whether
 * posts are sent asynchronously. onCreateView reads the stored values from CacheManager and checks
 * the matching radio buttons. Confirm opens a CustomAlertDialog; only its positive answer reads
 * the radio groups back into the flags, saves them and, on tablets, asks mListener to sort the
 * students again. The negative answer and the cancel button close without saving.
 */
package br.com.quanedor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import br.com.quanedor.R;
import br.com.quanedor.fragment.alert.dialog.CustomAlertDialog;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.utils.Utils;

//Configuration options
public class ConfigurationFragment extends BasePostDialog {
	private CacheManager mCacheManager;
	private RadioGroup mChooseTypeSortStudent;
	private RadioGroup mChooseTypePostSleep;
	private RadioGroup mChooseTypeAsyncPost;

	private Button mConfirmButton;
	private Button mCancelButton;

	/**
	 * Start false, are replaced by the stored values in onCreateView and by the radio states in
	 * fillOptions.
	 */
	private Boolean isComparatorByActivities = false;
	private Boolean isTypePostSleepPerDate = false;
	private Boolean isAsyncPost = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		 // Tablets and phones use different layouts, but both must contain the same radio group
		 // and button ids looked up below.
		 mCacheManager = CacheManager.getInstance(getActivity());
		
		 View rootView;
		 //dispositivo tablet
		 if(Utils.isTablet(getActivity()))
			 rootView = inflater.inflate(R.layout.configuration_fragment, container,
					false);
		 else
			 rootView = inflater.inflate(R.layout.configuration_fragment_portrayed, container,
						false); 
		 
		mChooseTypeSortStudent = (RadioGroup) rootView.findViewById(R.id.radio_group_configuration_type_sort_student);
		mChooseTypePostSleep = (RadioGroup) rootView.findViewById(R.id.radio_group_configuration_type_sleep_send);
		mChooseTypeAsyncPost = (RadioGroup) rootView.findViewById(R.id.radio_group_configuration_async_post);
		
		mConfirmButton = (Button) rootView.findViewById(R.id.button_confirm_config);
		mCancelButton = (Button) rootView.findViewById(R.id.button_cancel_config);
		
		// The stored values are read before setRadioButtons, so the groups open showing the saved
		// settings.
		isComparatorByActivities = mCacheManager.getTypeStudentsOrder();
		isTypePostSleepPerDate = mCacheManager.getTypePostSleepConfiguration();
		isAsyncPost= mCacheManager.getShouldSendPostsAsync();

		setRadioButtons();
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CustomAlertDialog customAlertDialog = new CustomAlertDialog();
				customAlertDialog.createDialog(getActivity(), null, getResources().getString(R.string.message_dialog_config), 0, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// fillOptions must come first, since saveDataInCache and the sort call use
						// the fields it sets.
						fillOptions();
						saveDataInCache();
						
						//Atualizar ordem atual dos alunos
						if(Utils.isTablet(getActivity()))
							mListener.sortStudents(isComparatorByActivities);
						
						closeConfirmDialog();
						
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining closes the whole settings dialog too, so the unsaved choices
						// are dropped.
						closeConfirmDialog();
						
					}
				}).show();
				

				
			}
		});
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeConfirmDialog();
				
			}
		});
		
		return rootView;
	}

	//Save data in cache
	private void saveDataInCache() {
		// All three flags are saved under one store name, each with its own key; changing a key
		// means reading it back under the new key as well.
		mCacheManager.saveDataInCache("br.com.quanedor.SHARED_CONFIGURATIONS", 
				"SHARED_KEY_CONFIGURATIONS_ORDER", isComparatorByActivities);

		mCacheManager.saveDataInCache("br.com.quanedor.SHARED_CONFIGURATIONS", 
				"SHARED_KEY_CONFIGURATIONS_TYPE_POST_SLEEP", isTypePostSleepPerDate);
		
		mCacheManager.saveDataInCache("br.com.quanedor.SHARED_CONFIGURATIONS", 
				"SHARED_KEY_CONFIGURATIONS_ASYNC_POST", isAsyncPost);
	}

	private void fillOptions() {
		// Each flag is true only when its one radio button is checked; the other button, or
		// nothing checked, gives false.
		isComparatorByActivities =  mChooseTypeSortStudent.getCheckedRadioButtonId() == R.id.radio_sort_by_activity ? true : false;
		isTypePostSleepPerDate = mChooseTypePostSleep.getCheckedRadioButtonId() == R.id.radio_option_post_sleep_per_date ? true : false;
		isAsyncPost = mChooseTypeAsyncPost.getCheckedRadioButtonId() == R.id.radio_option_async_post_use_entry_box ? true : false;
	}

	/**
	 * Each flag picks one of the two buttons in its group, so every group opens with exactly one
	 * button checked.
	 */
	private void setRadioButtons() {
		if(isAsyncPost){
			mChooseTypeAsyncPost.check(R.id.radio_option_async_post_use_entry_box);
		}
		else{
			mChooseTypeAsyncPost.check(R.id.radio_option_async_post_no_entry_box);
		}
		if(isComparatorByActivities)
			mChooseTypeSortStudent.check(R.id.radio_sort_by_activity);
		else
			mChooseTypeSortStudent.check(R.id.radio_sort_by_name);
		
		if(isTypePostSleepPerDate)
			mChooseTypePostSleep.check(R.id.radio_option_post_sleep_per_date);
		else
			mChooseTypePostSleep.check(R.id.radio_option_post_sleep_per_period);

	}
	
}
