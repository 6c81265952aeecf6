/*
 * Adds to the support FragmentPagerAdapter a list of weak references to the fragments passed to
 * addFragment; subclasses still supply getItem and getCount, as the base class requires.
 */
package com.jalteno.safetyguard.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentPagerAdapter that holds the fragments it made only weakly, so that they can go with
 * their pages.
 */
public abstract class WeakFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<WeakReference<Fragment>> fragments = new ArrayList<WeakReference<Fragment>>();

    public WeakFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Only a weak reference is kept, so the caller or the fragment manager must hold the fragment.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(new WeakReference<Fragment>(fragment));
    }
}
