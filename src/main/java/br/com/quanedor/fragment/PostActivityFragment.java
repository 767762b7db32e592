/*
 * Shows the post action types as a horizontal RecyclerView strip and reports taps to
 * mActionListener. The list comes from setActivities or reloadData, or from the listener when none
 * was set before the view is built. After each reload, the strip's container is sized from the
 * item count and one item's width. It shrinks to fit when the items are narrower than the screen;
 * otherwise it stays screen-wide and scrolls to the last item. mLastClickedPosition links a
 * selection to a later setUnSelection.
 */
package br.com.quanedor.fragment;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.quanedor.R;
import br.com.quanedor.adapter.PostActivityAdapter;
import br.com.quanedor.model.ActionType;

import java.util.List;

public class PostActivityFragment extends BaseFragment{

    private RecyclerView mRecyclerView;
    private PostActivityAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mRecyclerViewContainer;
    private int mScreenWidth;
    private int mChildWidth;
    private List<ActionType> mActivities;

    /**
     * Adapter position of the last selected item; setUnSelection rebinds this position.
     */
    private int mLastClickedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_post_activity, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.post_activity_recycle_view);
        mRecyclerViewContainer = v.findViewById(R.id.recycler_view_container);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mScreenWidth = getScreenWidth();
        if(mActivities == null) {
            mActivities = mActionListener.getPostActivitiesActionBar();
        }

        reloadData(mActivities);

        return v;
    }

    /**
     * The view is cast to ImageView and shows the action's selected image. A null view selects
     * nothing and notifies no one.
     */
    private void setPositionSelected(int position, View view) {
        if (view != null) {

            ActionType action = mAdapter.getItem(position);
            ((ImageView) view).setImageResource(action.getImageActionBarSelectedRes());
            mLastClickedPosition = position;
            mActionListener.onActivitySelected(action);

        }

    }

    /**
     * Stores the list even before the view exists, so onCreateView loads it later. The adapter is
     * made only once and afterwards is only given the new list.
     */
    public void reloadData(List<ActionType> actions) {
        mActivities = actions;
        if (mRecyclerView != null && !isDetached()) {

            if(mAdapter == null) {
                mAdapter = new PostActivityAdapter(actions, new PostActivityAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        setPositionSelected(position, view);
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.reloadData(actions);
                // A view made again after the back stack has a new list without the adapter.
                if (mRecyclerView.getAdapter() != mAdapter) {
                    mRecyclerView.setAdapter(mAdapter);
                }
            }

            setmRecyclerViewContainerWidth();
        }
    }

    /**
     * Needs the adapter to exist. It asks the adapter to rebind the last clicked position, so that
     * item's image is set again by the adapter's binding.
     */
    public void setUnSelection() {
        mAdapter.notifyItemChanged(mLastClickedPosition);
    }

    /**
     * Matches by id and stops at the first hit. Position i is marked only while its view is laid
     * out; otherwise nothing is selected.
     */
    public void setSelected(ActionType activity) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ActionType action =  mAdapter.getItem(i);
            if (action.getId() == activity.getId()) {
                View v = mLayoutManager.findViewByPosition(i);
                if (v != null) {
                    setPositionSelected(i, v.findViewById(R.id.action_image_view));
                }
                break;
            }
        }
    }

    /**
     * Width of one item including decorations, taken from a laid-out child. Before any item is
     * laid out, it falls back to the toolbar button dimension. The caller recomputes it only while
     * mChildWidth is 0.
     */
    private void setmChildWidth() {
        int indexFirstVisible = mLayoutManager.findFirstVisibleItemPosition();
        if (indexFirstVisible != RecyclerView.NO_POSITION) {
            mChildWidth = mLayoutManager.getDecoratedMeasuredWidth(mLayoutManager.getChildAt(indexFirstVisible));
        } else {
            mChildWidth = getResources().getDimensionPixelSize(R.dimen.width_button_secundary_toolbar);
        }

    }

    private void setmRecyclerViewContainerWidth() {
        if (mChildWidth == 0) {
            setmChildWidth();
        }
        // Example with a 1080 px screen and 200 px items: 4 items need 800 px, so the container
        // shrinks to 800. Six items need 1200 px, so it stays 1080 wide and scrolls to item 5.
        // Equal widths count as overflow.
        if (mAdapter.getItemCount() != 0 &&
                mScreenWidth != 0 &&
                mChildWidth != 0) {
            int maxWidthViews = mAdapter.getItemCount() * mChildWidth;
            int newWidthContainer = mScreenWidth;
            if (mScreenWidth - maxWidthViews <= 0) {
                mLayoutManager.scrollToPosition(mAdapter.getItemCount() - 1);
            } else {
                newWidthContainer = maxWidthViews;
            }
            mRecyclerViewContainer.getLayoutParams().width = newWidthContainer;
        }
    }

    /**
     * Screen width in pixels from the default display, using Display.getSize on Honeycomb and
     * later and getWidth before that.
     */
    private int getScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Setting the list before the view is created keeps onCreateView from asking mActionListener
     * for it.
     */
    public void setActivities(List<ActionType> mActivities) {
        this.mActivities = mActivities;
    }

}
