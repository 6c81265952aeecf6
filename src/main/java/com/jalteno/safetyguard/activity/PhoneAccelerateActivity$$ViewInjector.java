/*
 * Binds the eleven views of the accelerate screen to the activity's fields and clears them again.
 * inject asks ButterKnife's Finder for each id in source and casts the result to the field's type.
 * reset nulls the same fields, and afterwards the activity's animator listeners test tvMemory and
 * appNum for null.
 */
package com.jalteno.safetyguard.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalteno.safetyguard.view.WaveView;

import tool.appcleaner.master.R;

public class PhoneAccelerateActivity$$ViewInjector {
  /**
   * Each lookup is required: findRequiredView fails, naming the quoted field, when the id is
   * absent from source, and a view of another type fails at the cast. The layout must therefore
   * hold all eleven ids.
   */
  public static void inject(ButterKnife.Finder finder, final PhoneAccelerateActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_accelerates, "field 'btnAccelerates'");
    target.btnAccelerates = (Button) view;
    view = finder.findRequiredView(source, R.id.list_app, "field 'listApp'");
    target.listApp = (ListView) view;
    view = finder.findRequiredView(source, R.id.wave_view, "field 'waveView'");
    target.waveView = (WaveView) view;
    view = finder.findRequiredView(source, R.id.tv_memory, "field 'tvMemory'");
    target.tvMemory = (TextView) view;
    view = finder.findRequiredView(source, R.id.app_num, "field 'appNum'");
    target.appNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.scan_root2, "field 'scanRoot2'");
    target.scanRoot2 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.scan_root3, "field 'scanRoot3'");
    target.scanRoot3 = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.software_layout, "field 'softwareLayout'");
    target.softwareLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_clean, "field 'tvClean'");
    target.tvClean = (TextView) view;
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_round, "field 'imgRound'");
    target.imgRound = (ImageView) view;
  }

  /**
   * Called from onDestroy; it drops the activity's references and leaves the views themselves as
   * they are.
   */
  public static void reset(PhoneAccelerateActivity target) {
    target.btnAccelerates = null;
    target.listApp = null;
    target.waveView = null;
    target.tvMemory = null;
    target.appNum = null;
    target.scanRoot2 = null;
    target.scanRoot3 = null;
    target.softwareLayout = null;
    target.tvClean = null;
    target.back = null;
    target.imgRound = null;
  }
}
