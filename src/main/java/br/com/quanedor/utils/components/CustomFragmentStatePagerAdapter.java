/*
 * Tracks which fragments the pager currently holds, by position. Entries are added on instantiate
 * and removed on destroy, so lookups see only live pages.
 */
package br.com.quanedor.utils.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A pager adapter that keeps the fragments it has made, so the host can reach the page at a position.
 */
public abstract class CustomFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super may return a fragment restored from saved state, and it is recorded either way.
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super destroys the fragment, so lookups never return a fragment being
        // torn down.
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment at the position, or null while the pager has not made it.
     */
    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }
}
