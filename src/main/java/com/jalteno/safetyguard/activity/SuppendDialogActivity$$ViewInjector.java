/*
 * Binds the twelve views of the SuppendDialogActivity layout to that activity's fields and clears
 * them again. inject looks each id up through the ButterKnife finder against the given source and
 * casts the view to the field's widget type. reset sets the same twelve fields back to null.
 * inject has to run after the layout is set, which onCreate does through ButterKnife.inject.
 */
package com.jalteno.safetyguard.activity;

public class SuppendDialogActivity$$ViewInjector {

  public static void inject(final butterknife.ButterKnife.Finder finder, final com.jalteno.safetyguard.activity.SuppendDialogActivity target, Object source) {
    // findRequiredView fails when the id is not found in the source, and the quoted text names the
    // field in that error, so a layout missing any of these ids stops injection.
    target.imgHome = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.img_home, "field 'imgHome'");
    target.imgSetting = (android.widget.ImageView) finder.findRequiredView(source, tool.appcleaner.master.R.id.img_setting, "field 'imgSetting'");
    target.layout1 = (android.widget.LinearLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.layout1, "field 'layout1'");
    target.layout2 = (android.widget.LinearLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.layout2, "field 'layout2'");
    target.phoneAccelerate = (android.widget.LinearLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.phone_accelerate, "field 'phoneAccelerate'");
    target.ccleaner = (android.widget.LinearLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.ccleaner, "field 'ccleaner'");
    target.appmanager = (android.widget.LinearLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.appmanager, "field 'appmanager'");
    // This id comes from the Play services R class rather than the app's own R, unlike every other
    // lookup here.
    target.image = (android.widget.ImageView) finder.findRequiredView(source, com.google.android.gms.R.id.image, "field 'image'");
    target.mTxtMemory = (android.widget.TextView) finder.findRequiredView(source, tool.appcleaner.master.R.id.mTxtMemory, "field 'mTxtMemory'");
    target.mProcessCount = (android.widget.TextView) finder.findRequiredView(source, tool.appcleaner.master.R.id.mProcessCount, "field 'mProcessCount'");
    target.root = (android.widget.RelativeLayout) finder.findRequiredView(source, tool.appcleaner.master.R.id.root, "field 'root'");
    target.tvMemory = (android.widget.TextView) finder.findRequiredView(source, tool.appcleaner.master.R.id.tv_memory, "field 'tvMemory'");
  }

  public static void reset(com.jalteno.safetyguard.activity.SuppendDialogActivity target) {
    // reset mirrors inject field for field, so a field added to or dropped from one has to change
    // in the other too.
    target.imgHome = null;
    target.imgSetting = null;
    target.layout1 = null;
    target.layout2 = null;
    target.phoneAccelerate = null;
    target.ccleaner = null;
    target.appmanager = null;
    target.image = null;
    target.mTxtMemory = null;
    target.mProcessCount = null;
    target.root = null;
    target.tvMemory = null;
  }
}
