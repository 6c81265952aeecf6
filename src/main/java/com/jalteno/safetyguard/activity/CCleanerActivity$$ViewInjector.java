/*
 * Binds the view fields of CCleanerActivity to the views with matching ids in its layout, and
 * releases them again. ButterKnife.inject(this) in the activity reaches inject with the activity
 * itself as source, after setContentView, so every id must already be in the inflated layout.
 * reset sets each of the same eleven fields back to null.
 */
package com.jalteno.safetyguard.activity;

import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalteno.safetyguard.view.WaveView;

import tool.appcleaner.master.R;

public class CCleanerActivity$$ViewInjector {
  /**
   * findRequiredView fails with an error naming the field given in its last argument when the id
   * is absent. A layout lacking any of these ids therefore stops the activity during setup rather
   * than leaving a field null.
   */
  public static void inject(ButterKnife.Finder finder, final com.jalteno.safetyguard.activity.CCleanerActivity target, Object source) {
    target.back = (ImageView) finder.findRequiredView(source, R.id.back, "field 'back'");
    target.waveView = (WaveView) finder.findRequiredView(source, R.id.wave_view, "field 'waveView'");
    target.tvMemory = (TextView) finder.findRequiredView(source, R.id.tv_memory, "field 'tvMemory'");
    target.expandList = (ExpandableListView) finder.findRequiredView(source, R.id.expand_list, "field 'expandList'");
    target.btnClean = (Button) finder.findRequiredView(source, R.id.btn_clean, "field 'btnClean'");
    target.softwareLayout = (RelativeLayout) finder.findRequiredView(source, R.id.software_layout, "field 'softwareLayout'");
    target.scanRoot4 = (RelativeLayout) finder.findRequiredView(source, R.id.scan_root4, "field 'scanRoot4'");
    target.tvClean = (TextView) finder.findRequiredView(source, R.id.tv_clean, "field 'tvClean'");
    target.clean = (RelativeLayout) finder.findRequiredView(source, R.id.clean, "field 'clean'");
    target.imgRound = (ImageView) finder.findRequiredView(source, R.id.img_round, "field 'imgRound'");
    target.appNum = (TextView) finder.findRequiredView(source, R.id.app_num, "field 'appNum'");
  }

  /**
   * Clears exactly the fields that inject assigns, so the activity holds no views afterwards.
   */
  public static void reset(com.jalteno.safetyguard.activity.CCleanerActivity target) {
    target.back = null;
    target.waveView = null;
    target.tvMemory = null;
    target.expandList = null;
    target.btnClean = null;
    target.softwareLayout = null;
    target.scanRoot4 = null;
    target.tvClean = null;
    target.clean = null;
    target.imgRound = null;
    target.appNum = null;
  }
}
