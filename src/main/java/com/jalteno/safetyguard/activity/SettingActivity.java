/*
 * Shows two on/off switches kept in the private "setting" preferences under "flag" and "islock",
 * plus a button that ends the app. initContent reads both flags, treating a missing value as on,
 * and draws the open or close icon. Each tap flips the in-memory flag, redraws the icon and queues
 * the new value, and onClick commits at its end. The "flag" switch also starts or stops
 * RocketService.
 */
package com.jalteno.safetyguard.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalteno.safetyguard.application.MyApplication;
import com.jalteno.safetyguard.base.MyBaseActivity;
import com.jalteno.safetyguard.service.RocketService;

import rate.mobcells.Rate;
import rate.mobcells.SSButtonPressListener;

import tool.appcleaner.master.R;

public class SettingActivity extends MyBaseActivity implements View.OnClickListener {



    @InjectView(R.id.back)
    ImageView back;
    @InjectView(R.id.btn_finish)
    Button btnFinish;
    @InjectView(R.id.img_window)
    ImageView imgWindow;
    @InjectView(R.id.img_lock)
    ImageView imgLock;

    /**
     * Created once in initContent and reused; values put by a click are written by the commit at
     * the end of that same onClick.
     */
    private SharedPreferences.Editor prefsEditor;
    private boolean windowEnabled = false;
    private boolean lockEnabled = false;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_setting);
        MyApplication.getInstance().addActivity(this);
        ButterKnife.inject(this);
        back.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        imgWindow.setOnClickListener(this);
        imgLock.setOnClickListener(this);
        SharedPreferences prefs = this.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Both switches count as on until a value has been saved.
        windowEnabled = prefs.getBoolean("flag", true);
        lockEnabled = prefs.getBoolean("islock", true);
        if (windowEnabled) {
            imgWindow.setImageResource(R.mipmap.open);
            windowEnabled = true;
        } else {
            imgWindow.setImageResource(R.mipmap.close);
            windowEnabled = false;
        }
        if (lockEnabled) {
            imgLock.setImageResource(R.mipmap.open);
            lockEnabled = true;
        } else {
            imgLock.setImageResource(R.mipmap.close);
            lockEnabled = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to MainActivity here and through the back arrow alike.
        super.onBackPressed();
        startActivity(new Intent(SettingActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                startActivity(new Intent(SettingActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.btn_finish:
                // Both listeners do the same: exitApp, then System.exit(0) to end the process.
                Rate.a(this, true, new SSButtonPressListener() {
                    @Override
                    public void onPress(Dialog dialog) {
                        MyApplication.getInstance().exitApp();
                        System.exit(0);
                    }
                }, new SSButtonPressListener() {
                    @Override
                    public void onPress(Dialog dialog) {
                        MyApplication.getInstance().exitApp();
                        System.exit(0);
                    }
                }, null);
                break;
            case R.id.img_window:
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, RocketService.class);
                // Turning on starts RocketService and turning off stops it; the new state is
                // stored under "flag".
                if (!windowEnabled) {
                    imgWindow.setImageResource(R.mipmap.open);
                    startService(intent);
                    windowEnabled = true;
                } else {
                    imgWindow.setImageResource(R.mipmap.close);
                    stopService(intent);
                    windowEnabled = false;
                }
                prefsEditor.putBoolean("flag", windowEnabled);
                break;
            case R.id.img_lock:
                // Only the icon and the stored "islock" value change; no service is touched.
                if (!lockEnabled) {
                    imgLock.setImageResource(R.mipmap.open);
                    lockEnabled = true;
                } else {
                    imgLock.setImageResource(R.mipmap.close);
                    lockEnabled = false;
                }
                prefsEditor.putBoolean("islock", lockEnabled);
                break;
        }
        // Runs after every click, including back and finish, and writes synchronously; for those
        // two clicks it has nothing new to write.
        prefsEditor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the four view references once the screen is destroyed.
        ButterKnife.reset(this);
    }

}
