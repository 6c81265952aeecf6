/*
 * Binds the four views that AppManagerActivity marks with @InjectView by looking up their layout
 * ids with findRequiredView; reset nulls the same fields. ButterKnife.inject and ButterKnife.reset
 * in the activity drive these two methods.
 */
package com.jalteno.safetyguard.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalteno.safetyguard.view.SlidingTab;

import tool.appcleaner.master.R;

public class AppManagerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalteno.safetyguard.activity.AppManagerActivity target, Object source) {
    target.back = (ImageView) finder.findRequiredView(source, R.id.back, "field 'back'");
    target.tabs = (SlidingTab) finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    // This field comes from the pagerFragmentTask id, not from an id named after the field.
    target.pager = (ViewPager) finder.findRequiredView(source, R.id.pagerFragmentTask, "field 'pager'");
    target.tvNum = (TextView) finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
  }

  public static void reset(com.jalteno.safetyguard.activity.AppManagerActivity target) {
    target.back = null;
    target.tabs = null;
    target.pager = null;
    target.tvNum = null;
  }
}
