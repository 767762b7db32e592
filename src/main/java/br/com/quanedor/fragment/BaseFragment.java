/*
 * Common base for the app's fragments: it binds the hosting activity as a FragmentsActionListener
 * in onAttach and uses it to set the action-bar title on resume and to show or hide the toolbar
 * while a list scrolls. It also loads the current user lazily from CacheManager and offers helpers
 * for toasts and tinted icons. Subclasses should call setTitle before onResume runs so the right
 * title is shown.
 */
package br.com.quanedor.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Toast;

import br.com.quanedor.interfaces.FragmentsActionListener;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.User;
import br.com.quanedor.utils.Utils;

public class BaseFragment extends Fragment {

    protected FragmentsActionListener mActionListener;

    /**
     * Filled on the first getUser call and reused afterwards.
     */
    private User mUser;

    /**
     * First visible list position seen at the last hideToolbarOnScroll call; it starts at 0.
     */
    private int mLastFirstVisibleItem;

    /**
     * Starts empty, so a subclass that never calls setTitle shows a blank action-bar title.
     */
    private String mTitle = "";

    public User getUser() {

        // The cache is asked again on each call for as long as it keeps returning null.
        if (mUser == null) {

            mUser = CacheManager.getInstance(getActivity()).retrieveUserFromCache();
        }

        return mUser;
    }

    public FragmentsActionListener getActionListener() {
        return mActionListener;
    }

    public void setActionListener(FragmentsActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // Fails fast if the hosting activity does not implement FragmentsActionListener,
            // rethrowing with the activity's name in the message.
            mActionListener = (FragmentsActionListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() +
                    "must implement interface FragmentsActionListener");
        }

    }

    protected void showToast(String message) {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Change the icon color
     *
     * @param iconId       - Icon ID
     * @param iconColor    - Color string resource ID
     *
     * @return Drawable
     */
    public Drawable setColorIcon(int iconId, int iconColor){
        // iconColor names a string resource whose text Color.parseColor must accept, such as
        // "#FF0000"; other text makes it throw IllegalArgumentException.
        int color = Color.parseColor(getActivity().getString(iconColor));
        return Utils.setColorIcon(getActivity().getResources().getDrawable(iconId), color);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Needs mActionListener, so it relies on onAttach having run first, which the fragment
        // lifecycle ensures.
        mActionListener.setActionBarTitle(mTitle);
    }

    /**
     * Hide Toolbar on list scroll
     *  Only applied on versions below Android 5.0
     *
     * @param listView - ListView
     * */
    protected void hideToolbarOnScroll(ListView listView) {

        // On Android 5.0 and later this method does nothing at all.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

            // Detect whether the list view has actually been scrolled before we call hide/show.
            int currentFirstVisibleItem = listView.getFirstVisiblePosition();

            // Example: last position 3, now 5 means scrolling down, so the toolbar is hidden; now
            // 2 shows it again; still 3 changes nothing.
            if (currentFirstVisibleItem > mLastFirstVisibleItem) {

                mActionListener.showToolbar(false, true);

            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {

                mActionListener.showToolbar(true, true);

            }

            // Stored even when nothing changed, so the next call compares against this position.
            mLastFirstVisibleItem = currentFirstVisibleItem;
        }
    }

}
