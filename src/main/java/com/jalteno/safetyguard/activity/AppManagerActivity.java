/*
 * Shows two swipeable pages titled "UNINSTALL" and "ADMINISTRATION" under a SlidingTab, with one
 * shared TextView showing the count for the current page. initViews inflates and injects the
 * views, wires the pager and tab strip, and registers a receiver for "com.msg" and "com.msg1"
 * broadcasts. Those broadcasts push new auto-start counts into the counter. The adapter creates
 * both fragments and keeps references to them, so the scroll listener can tell which page exists
 * and the first page's callback can animate the counter. Both the back key and the back view open
 * MainActivity and finish; onDestroy cancels the animator and unregisters the receiver.
 */
package com.jalteno.safetyguard.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalteno.safetyguard.application.MyApplication;
import com.jalteno.safetyguard.base.MyBaseActivity;
import com.jalteno.safetyguard.fragment.AutoStartManageFragmet;
import com.jalteno.safetyguard.fragment.SoftwareManageFragment;
import com.jalteno.safetyguard.fragment.WeakFragmentPagerAdapter;
import com.jalteno.safetyguard.view.SlidingTab;

import tool.appcleaner.master.R;

public class AppManagerActivity extends MyBaseActivity implements View.OnClickListener {

    @InjectView(R.id.back)
    ImageView back;

    @InjectView(R.id.tabs)
    SlidingTab tabs;

    @InjectView(R.id.pagerFragmentTask)
    ViewPager pager;

    @InjectView(R.id.tv_num)
    TextView tvNum;
    private MyPagerAdapter pagerAdapter;
    /**
     * Registered at the end of initViews and unregistered in onDestroy.
     */
    private MyBroad receiver;
    /**
     * Set only by MyPagerAdapter.getItem, so they stay null until the pager first asks for that
     * page; the scroll listener checks them before writing a count.
     */
    SoftwareManageFragment softwareFragment;
    AutoStartManageFragmet autoStartFragment;
    /**
     * Created by the first page's showMessage callback; cancelled on reaching page 1 and in
     * onDestroy so it stops writing to tvNum.
     */
    ValueAnimator tabAnimator;

    /**
     * Sizes are converted to pixels with the current display metrics; at density 2.0 the 3 dp
     * indicator becomes 6 px.
     */
    private void initTabs() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();

        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16, dm));
        tabs.setTextColor(Color.parseColor("#8C8C8C"));
        tabs.setIndicatorColor(Color.parseColor("#Fee1c9"));
        tabs.setSelectedTextColor(Color.parseColor("#ffffff"));
        tabs.setTabBackground(0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_appmanager);
        MyApplication.getInstance().addActivity(this);
        // Must follow setContentView, because the injector looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);
        back.setOnClickListener(this);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // onPageScrolled fires on every scroll frame; position stays at the left page until the
        // next page settles, so the counter switches only then.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (position == 0) {
                    if (softwareFragment != null) {
                        tvNum.setText("" + MyApplication.getInstance().getSoftwareCount());
                    }
                } else if (position == 1) {


                    if (autoStartFragment != null) {
                        // Stops a running count-up from page 0 from overwriting the auto-start
                        // count.
                        if (tabAnimator != null) {
                            tabAnimator.cancel();
                        }
                        tvNum.setText("" + MyApplication.getInstance().getAutoStartCount());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // Leaves a 4 dp gap between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);

        initTabs();
        // 2级页面动态改变数字
        receiver = new MyBroad();
        // Both actions carry an int "num" extra and are handled the same way in MyBroad.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.msg");
        filter.addAction("com.msg1");
        registerReceiver(receiver, filter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; starting MainActivity makes back open
        // the main screen rather than whatever lies below.
        startActivity(new Intent(AppManagerActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                startActivity(new Intent(AppManagerActivity.this, MainActivity.class));
                finish();
                // No enter animation (0); the leaving screen uses push_down.
                overridePendingTransition(0, R.anim.push_down);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (tabAnimator != null) {
            tabAnimator.cancel();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Nulls the injected views through the injector's reset.
        ButterKnife.reset(this);
    }

    public class MyPagerAdapter extends WeakFragmentPagerAdapter {
        /**
         * Its length sets the page count to 2, and getPageTitle indexes it directly.
         */
        private final String[] titles = {"UNINSTALL", "ADMINISTRATION"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 builds the software page with its count-up callback, and every other
            // position builds the auto-start page.
            if (position == 0) {
                softwareFragment = new SoftwareManageFragment();
                softwareFragment.setMyMessage(new SoftwareManageFragment.MyMessage() {
                    @Override
                    public void showMessage(int count, final String countText) {
                        // Counts tvNum up from 0 to count; a count of 20 takes 1000 ms after a
                        // 100 ms delay.
                        tabAnimator = ValueAnimator.ofInt(0, count);
                        tabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                // Each frame writes the current integer to tvNum.
                                int value = (Integer) tabAnimator.getAnimatedValue();
                                tvNum.setText("" + value);
                            }
                        });
                        tabAnimator.setDuration(count * 50);
                        tabAnimator.setStartDelay(100);
                        tabAnimator.start();
                    }
                });
                addFragment(softwareFragment);
                return softwareFragment;

            } else {
                autoStartFragment = new AutoStartManageFragmet();
                addFragment(autoStartFragment);
                return autoStartFragment;
            }

        }
    }

    /**
     * Both actions store num in MyApplication as the auto-start count and display it, even while
     * page 0 is showing; getInt yields 0 when the extra is absent.
     */
    private class MyBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.msg")) {
                int num = intent.getExtras().getInt("num");
                MyApplication.getInstance().setAutoStartCount(num);
                tvNum.setText("" + num);
            } else if (intent.getAction().equals("com.msg1")) {
                int num = intent.getExtras().getInt("num");
                MyApplication.getInstance().setAutoStartCount(num);
                tvNum.setText("" + num);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to the foreground jumps back to the first page.
        pager.setCurrentItem(0);
    }

}
