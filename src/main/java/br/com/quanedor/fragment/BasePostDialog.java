/*
 * Base screen for writing a post about selected students with a chosen action type. setData must
 * run first: it creates mNewsPost with the user's token, students and action id, and later calls
 * such as setSelectedStudents and showConfirmDialog work on that object. The hosting activity,
 * held as mListener, receives the finished post, cancellations and close requests. It also offers
 * helpers that turn a TimePicker's hour and minute into text or a Timestamp, and onPause cancels
 * any running PostTask and closes the waiting dialog.
 */
package br.com.quanedor.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import br.com.quanedor.fragment.alert.dialog.PostAlertDialogMissingInformation;
import br.com.quanedor.fragment.alert.dialog.PostAlertDialogNo;
import br.com.quanedor.interfaces.FragmentsActionListener;
import br.com.quanedor.managers.VisibilityManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.permissions.PostPermissions;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.tasks.PostTask;
import br.com.quanedor.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BasePostDialog extends BaseFragment {

    protected ActionType mAction;
    /**
     * Set in onAttach to the same activity that BaseFragment stores in mActionListener.
     */
    protected FragmentsActionListener mListener;
    protected NewsPost mNewsPost;

    /**
     * Both are only read here, in closeWaitingView and onPause; subclasses are expected to assign
     * them.
     */
    protected WaitingDialogFragment mWaitingView;
    protected PostTask mPostService;

    protected PostPermissions mPostPermissions;

    public void setData(List<Student> students, ActionType action, PostPermissions postPermissions) {

        mNewsPost = new NewsPost();
        // getUser must find a cached user, since getToken is called on the result.
        mNewsPost.setToken(getUser().getToken());

        mNewsPost.setStudentList(students);

        mNewsPost.setIdActionType(action.getId());

        this.mAction = action;
        this.mPostPermissions = postPermissions;
    }

    public ActionType getTypeActivity() {
        return mAction;
    }

    public void setSelectedStudents(List<Student> selectedStudents) {

        if (mNewsPost != null) {

            // Copies the elements into a new list; does nothing at all if setData has not created
            // mNewsPost yet.
            List<Student> newsStudent = new ArrayList<>();
            for (Student s : selectedStudents) {
                newsStudent.add(s);
            }
            mNewsPost.setStudentList(newsStudent);
        }

    }

    protected String getFormatTime(TimePicker timePicker) {

        // Only the hour and minute come from the picker; the date and seconds are the current
        // ones.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        String formated = "";

        // Any failure in the conversion is swallowed, and the method then returns an empty string.
        try {
            formated = Utils.dateToString(calendar.getTime(), "HH:mm");
        } catch (Exception e) {
        }

        return formated;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    protected void showConfirmDialog(String message) {
        // Hands the current mNewsPost straight to the listener's sendPost.
        mListener.sendPost(mNewsPost);
    }

    protected void closeConfirmDialog() {
        mListener.onCloseDialog(mAction);
    }

    protected void showDismissDialog() {

        final PostAlertDialogNo dialogNo = new PostAlertDialogNo();

        dialogNo.setmOnClickYes(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On "yes" the listener is told the post was cancelled, the alert is dismissed and
                // the listener is asked to close this action's screen, in that order.
                mListener.onPostMessageCancel();
                dialogNo.closeDialog();
                mListener.onCloseDialog(mAction);
            }
        });

        dialogNo.show(getActivity().getSupportFragmentManager(), "PostAlertDialogNo");

    }

    protected void showMissingDialog() {

        PostAlertDialogMissingInformation dialog = new PostAlertDialogMissingInformation();
        dialog.show(getActivity().getSupportFragmentManager(), "PostAlertDialogMissingInformation");
    }

    protected void closeWaitingView() {
        // Skips dismissing when VisibilityManager reports the app as not visible.
        if (mWaitingView != null && VisibilityManager.isVisible()) {
            mWaitingView.closeDialog();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Only does work once a subclass has started a PostTask; it cancels its work and closes
        // the waiting view.
        if (mPostService != null) {
            mPostService.cancelAll();
            closeWaitingView();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // Sets mListener here, while super.onAttach has already set mActionListener to the
            // same activity.
            mListener = (FragmentsActionListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() +
                    "must implement interface FragmentsActionListener");
        }

    }

    /**
     * Change the icon color
     *
     * @param iconId       - Icon ID
     * @param iconColor    - Color string resource ID
     *
     * @return Drawable
     */
    @Override
    public Drawable setColorIcon(int iconId, int iconColor){
        int color = Color.parseColor(getActivity().getString(iconColor));
        return Utils.setColorIcon(getActivity().getResources().getDrawable(iconId), color);
    }

    /**
     * Build a Timestamp for the current day at the time selected in the TimePicker.
     *
     * @param timePicker - TimePicker
     *
     * @return Timestamp
     */
    public Timestamp getHourAndTime(TimePicker timePicker) {
        // The GregorianCalendar constructor sets seconds and milliseconds to 0, so a picker at
        // 14:30 gives today at 14:30:00.000 in the default time zone.
        Calendar cal =  new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());

        return new Timestamp(cal.getTimeInMillis());
    }

}
