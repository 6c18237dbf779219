/*
 * Gives a ViewPager fragments for pages that can be added, removed or reordered. mFragments maps
 * each current position to its live fragment: instantiateItem reuses or creates the fragment, and
 * destroyItem drops it. Every add and remove in one pager update goes into a single shared
 * transaction, which finishUpdate commits. notifyDataSetChanged re-keys the map before the pager
 * re-reads positions. saveState and restoreState carry the fragments under position keys.
 */
package com.selrolix.mobile.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment pager adapter for pages that come, go and move (form controls shown by conditions).
 * Its fragments are kept by their current position and moved along with
 * {@link #getItemPosition(Object)} when the data changes, so a position never hands back the fragment
 * or the saved state of the page that was there before. A page that leaves the window is dropped
 * and made anew by {@link #getItem(int)}.
 */
public abstract class PRMFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    /**
     * Keys are current positions and are rewritten in notifyDataSetChanged, so a key always names
     * where the page now is.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<>();
    private Fragment mCurrentPrimaryItem;

    public PRMFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        // The transaction is opened lazily and shared by all adds and removes until finishUpdate
        // commits it and clears the field.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        // New pages start with menu and user-visible hint off; only setPrimaryItem turns them on
        // for the page in view.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(position, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Found by value, not by the position argument, because a page dropped in
        // notifyDataSetChanged is no longer in the map. In that case index is -1 and only the
        // transaction removal happens.
        int index = mFragments.indexOfValue(fragment);
        if (index >= 0) {
            mFragments.removeAt(index);
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.remove(fragment);
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        SparseArray<Fragment> fragments = new SparseArray<>();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.valueAt(i);
            // Example: a fragment at key 2 that now reports 1 moves to key 1. POSITION_UNCHANGED
            // keeps key 2, and POSITION_NONE leaves it out of the new map.
            int position = getItemPosition(fragment);
            if (position == POSITION_UNCHANGED) {
                position = mFragments.keyAt(i);
            }
            if (position != POSITION_NONE) {
                fragments.put(position, fragment);
            }
        }
        mFragments = fragments;
        // The map is rebuilt before super, so the pager's own pass that follows finds each
        // fragment at its new position. Without this, instantiateItem could hand back a stale
        // fragment for a reused position.
        super.notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Runs the adds and removes synchronously so fragment views exist when the pager calls
            // isViewFromObject. It does not throw if state was already saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.valueAt(i);
            if (fragment.isAdded()) {
                // putFragment needs a fragment that is in the manager, hence isAdded. The key is
                // "f" plus the position, which restoreState parses back.
                mFragmentManager.putFragment(state, "f" + mFragments.keyAt(i), fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mFragments.clear();
        for (String key : bundle.keySet()) {
            // Only "f" keys are read; the rest of the key is the position. Menu visibility starts
            // off, as in instantiateItem.
            if (key.startsWith("f")) {
                Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    mFragments.put(Integer.parseInt(key.substring(1)), fragment);
                }
            }
        }
    }
}
