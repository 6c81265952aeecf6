/*
 * Binds views from the main layout onto the fields of a MainActivity and later clears them. inject
 * looks up each view by its resource id through the given finder and casts it to the field's
 * widget type, and reset sets the same sixteen fields back to null. inject has to run before the
 * activity reads any of these fields, and reset undoes it once the views are no longer needed.
 */
package com.jalteno.safetyguard.activity;

import butterknife.ButterKnife;

public class MainActivity$$ViewInjector {
  /**
   * The source is the object the finder searches for views, and the string passed with each id
   * names the field for the finder's error when a required view is absent. Each cast assumes the
   * view with that id has the field's widget class; if it does not, a ClassCastException is thrown
   * here at injection time rather than later at use.
   */
  public static void inject(final ButterKnife.Finder finder, final com.jalteno.safetyguard.activity.MainActivity target, Object source) {
    target.phoneAccelerate = (android.widget.LinearLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.phone_accelerate, "field 'phoneAccelerate'");
    target.ccleaner = (android.widget.LinearLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.ccleaner, "field 'ccleaner'");
    target.appmanager = (android.widget.LinearLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.appmanager, "field 'appmanager'");
    target.imgSettings = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.img_settings, "field 'imgSettings'");
    target.btnAccelerate = (android.widget.Button) finder.findRequiredView(source, tool.appcleaner.master.R.id.btn_accelerate, "field 'btnAccelerate'");
    target.imgRound1 = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.img_round1, "field 'imgRound1'");
    target.circle3 = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.circle3, "field 'circle3'");
    target.circle2 = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.circle2, "field 'circle2'");
    target.circle1 = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.circle1, "field 'circle1'");
    target.root = (android.widget.RelativeLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.root, "field 'root'");
    target.tvNum = (android.widget.TextView) finder.findRequiredView(source, tool.appcleaner.master.R.id.tv_num, "field 'tvNum'");
    target.circle = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.circle, "field 'circle'");
    target.txt = (android.widget.TextView) finder.findRequiredView(source, tool.appcleaner.master.R.id.txt, "field 'txt'");
    target.imgStar = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.img_star, "field 'imgStar'");
    target.tvParcent = (android.widget.TextView) finder.findRequiredView(source, tool.appcleaner.master.R.id.tv_parcent, "field 'tvParcent'");
    target.imgRound = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.img_round, "field 'imgRound'");
  }

  /**
   * Nulls every field that inject set, so the activity stops holding its views; any later read of
   * them through this target sees null.
   */
  public static void reset(com.jalteno.safetyguard.activity.MainActivity target) {
    target.phoneAccelerate = null;
    target.ccleaner = null;
    target.appmanager = null;
    target.imgSettings = null;
    target.btnAccelerate = null;
    target.imgRound1 = null;
    target.circle3 = null;
    target.circle2 = null;
    target.circle1 = null;
    target.root = null;
    target.tvNum = null;
    target.circle = null;
    target.txt = null;
    target.imgStar = null;
    target.tvParcent = null;
    target.imgRound = null;
  }
}
