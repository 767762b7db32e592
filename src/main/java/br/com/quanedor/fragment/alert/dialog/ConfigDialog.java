/*
 * Shows a dialog where the user picks whether students are sorted by name or by activity. When the
 * view is built it reads the stored choice from CacheManager and checks the matching radio button,
 * and the two buttons uncheck each other by hand. Confirm opens a second, confirming dialog whose
 * accepting listener saves the choice under the same cache name and key, tells the host activity
 * through sortStudents, and closes this dialog. Cancel closes it without saving.
 */
package br.com.quanedor.fragment.alert.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import br.com.quanedor.R;
import br.com.quanedor.fragment.BaseDialogFragment;
import br.com.quanedor.fragment.StudentFragmentList;
import br.com.quanedor.interfaces.FragmentsActionListener;
import br.com.quanedor.managers.CacheManager;

/**
 * Class that controls order of visualization of students in the application.
 */
public class ConfigDialog extends BaseDialogFragment {

	private Button mConfirmButton;
	private Button mCancelButton;
	private StudentFragmentList studentFrag;
	private RadioButton mSortByName;
	private RadioButton mSortByActivity;
	/**
	 * True means sort by name. It is reloaded from the cache every time onCreateView runs, so a
	 * value passed to the setter before then does not survive.
	 */
	private Boolean isComparatorByName;
	private FragmentsActionListener mListener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.configurations, container,
				false);
		// The host activity must implement FragmentsActionListener, otherwise this cast throws
		// ClassCastException while the view is created.
		mListener = (FragmentsActionListener) getActivity();

		// Removes the dialog's title bar, which must be requested before the dialog's content is
		// set, so it is done here while the view is being built.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mConfirmButton = (Button) rootView
				.findViewById(R.id.button_confirm_config);

		mCancelButton = (Button) rootView
				.findViewById(R.id.button_cancel_config);

		mSortByName = (RadioButton) rootView
				.findViewById(R.id.radio_sort_by_name);

		mSortByActivity = (RadioButton) rootView
				.findViewById(R.id.radio_sort_by_activity);

		// Read the stored sort preference
		isComparatorByName = CacheManager.getInstance(getActivity())
				.getBooleanDataFromCache(
						"br.com.quanedor.CONFIG_ORDER",
						"CONFIG_ORDER");

		// Exactly one button starts checked: a stored true checks sort by name, and false checks
		// sort by activity.
		mSortByActivity.setChecked(!isComparatorByName);
		mSortByName.setChecked(isComparatorByName);

		// Whenever user click sort by activity, sort by name should be off
		mSortByActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mSortByName.setChecked(false);
			}
		});

		// Whenever user click sort by name, sort by activity should be off
		mSortByName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mSortByActivity.setChecked(false);
			}
		});

		mConfirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Create new custom alert dialog
				CustomAlertDialog customAlertDialog = new CustomAlertDialog();

				// The first listener applies the choice; the second only dismisses the
				// confirmation, leaving this dialog open with its selection intact.
				customAlertDialog
						.createDialog(
								getActivity(),
								null,
								getResources().getString(
										R.string.message_dialog_config),
								0,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {

										// If neither button is checked the previous value stays.
										// With sort by activity checked, for example, the value
										// becomes false, false is saved and sortStudents(false) is
										// called.
										if (mSortByActivity.isChecked()) {
											isComparatorByName = false;
										}
										if (mSortByName.isChecked()) {
											isComparatorByName = true;
										}
										// Saved under the same name and key that onCreateView
										// reads, so the choice is restored the next time the
										// dialog opens.
										CacheManager
												.getInstance(getActivity())
												.saveDataInCache(
														"br.com.quanedor.CONFIG_ORDER",
														"CONFIG_ORDER",
														isComparatorByName);
										mListener
												.sortStudents(isComparatorByName);
										closeDialog();
									}
								},
								new DialogInterface.OnClickListener() {

									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.dismiss();
									}
								}).show();
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes without touching the cache or the listener, so the stored order is
				// unchanged.
				closeDialog();
			}
		});

		return rootView;
	}

	/**
	 * @return the isComparatorByName
	 */
	public Boolean getIsComparatorByName() {
		return isComparatorByName;
	}

	/**
	 * @param isComparatorByName
	 *            the isComparatorByName to set
	 */
	public void setIsComparatorByName(Boolean isComparatorByName) {
		this.isComparatorByName = isComparatorByName;
	}
}
