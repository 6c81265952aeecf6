/*
 * Binds the settings screen's back arrow, finish button and two switch images to the activity's
 * fields through ButterKnife. inject fails if any id is missing or has another view type, and
 * reset nulls all four fields.
 */
package com.jalteno.safetyguard.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import tool.appcleaner.master.R;

public class SettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_finish, "field 'btnFinish'");
    target.btnFinish = (Button) view;
    view = finder.findRequiredView(source, R.id.img_window, "field 'imgWindow'");
    target.imgWindow = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_lock, "field 'imgLock'");
    target.imgLock = (ImageView) view;
  }

  /**
   * Drops the activity's references and leaves the views as they are.
   */
  public static void reset(SettingActivity target) {
    target.back = null;
    target.btnFinish = null;
    target.imgWindow = null;
    target.imgLock = null;
  }
}
