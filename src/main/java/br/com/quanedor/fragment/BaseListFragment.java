/*
 * Base class for list fragments that report to their host activity. On attach it keeps the
 * activity and requires it to implement FragmentsActionListener, which subclasses reach through
 * mActionListener. It also offers a long-toast helper.
 */
package br.com.quanedor.fragment;

import android.app.Activity;
import android.widget.Toast;

import br.com.quanedor.interfaces.FragmentsActionListener;

import roboguice.fragment.RoboListFragment;

public abstract class BaseListFragment extends RoboListFragment {
	
	protected FragmentsActionListener mActionListener;
	protected Activity mActivity;

	public FragmentsActionListener getActionListener() {
		return mActionListener;
	}

	public void setActionListener(FragmentsActionListener actionListener) {
		mActionListener = actionListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity = activity;
		
		try {
			// A host activity without the interface fails here, at attach time; setActionListener
			// can replace the listener afterwards.
			mActionListener = (FragmentsActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement interface FragmentsActionListener.");
		}
	}
	
	protected void showToast(String message){
		Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
		toast.show();
	}
}
