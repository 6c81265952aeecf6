/*
 * Shows how full the device memory is, lists the user apps running in the background, and closes
 * the checked ones on request. initContent binds CoreService; once connected, the service scans,
 * and onScanCompleted fills the list shared with ClearMemoryAdapter and stops the spinner. A press
 * on the accelerate button, after AdManager reports back, kills the checked processes through the
 * service and posts cleanRunnable. cleanRunnable drops one row every 500 ms, then shows the result
 * and the new memory percentage. cleanFinished turns the next press into closing the screen, and
 * onDestroy unbinds the service and stops pending work.
 */
package com.jalteno.safetyguard.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalteno.safetyguard.adapter.ClearMemoryAdapter;
import com.jalteno.safetyguard.application.MyApplication;
import com.jalteno.safetyguard.base.MyBaseActivity;
import com.jalteno.safetyguard.bean.AppProcessInfo;
import com.jalteno.safetyguard.service.CoreService;
import com.jalteno.safetyguard.uitls.AppUtil;
import com.jalteno.safetyguard.uitls.StorageUtil;
import com.jalteno.safetyguard.view.WaveView;

import java.util.ArrayList;
import java.util.List;

import tool.appcleaner.master.R;

/**
 * Of the service callbacks, only onScanCompleted does any work; the other four are empty.
 */
public class PhoneAccelerateActivity extends MyBaseActivity implements View.OnClickListener, CoreService.OnPeocessActionListener {


    @InjectView(R.id.btn_accelerates)
    Button btnAccelerates;
    @InjectView(R.id.img_round)
    ImageView imgRound;
    @InjectView(R.id.list_app)
    ListView listApp;
    @InjectView(R.id.wave_view)
    WaveView waveView;
    @InjectView(R.id.tv_memory)
    TextView tvMemory;
    @InjectView(R.id.app_num)
    TextView appNum;
    @InjectView(R.id.scan_root2)
    RelativeLayout scanRoot2;
    @InjectView(R.id.scan_root3)
    RelativeLayout scanRoot3;
    @InjectView(R.id.software_layout)
    RelativeLayout softwareLayout;
    @InjectView(R.id.tv_clean)
    TextView tvClean;
    @InjectView(R.id.back)
    ImageView back;

    private ClearMemoryAdapter memoryAdapter;
    private CoreService coreService;
    /**
     * The same list instance the adapter displays; each change to it is followed by
     * notifyDataSetChanged so the rows follow.
     */
    private List<AppProcessInfo> appProcessList;

    /**
     * False until cleanRunnable empties the list after a clean; while true, the accelerate button
     * closes the screen instead of cleaning.
     */
    private boolean cleanFinished = false;
    private int cleanedAppCount = 0;
    /**
     * Sum of the memory field of the checked rows, added up when cleaning starts and printed
     * through StorageUtil.formatSize in the result.
     */
    private long freedMemory = 0;

    private ObjectAnimator rotateAnimator;
    private ValueAnimator appCountAnimator;
    private ValueAnimator progressAnimator;

    /**
     * Memory of all listed apps after a scan; cleanRunnable subtracts freedMemory from it at the
     * end.
     */
    private long totalMemoryToClean = 0;

    /**
     * Counts a percentage up from 0 on the label and the wave, 20 ms per step, after a half-second
     * pause; e.g. 75 runs for 1500 ms starting 500 ms after the call. The listener checks tvMemory
     * because the animation can outlive reset in onDestroy.
     */
    private void animateMemoryProgress(int targetProgress) {
        progressAnimator = ValueAnimator.ofInt(0, targetProgress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) progressAnimator.getAnimatedValue();
                if (tvMemory != null) {
                    tvMemory.setText(value + "%");
                    waveView.setProgress(value);
                }
            }
        });
        progressAnimator.setDuration(targetProgress * 20);
        progressAnimator.setStartDelay(500);
        progressAnimator.start();
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.actitity_phoneaccelerate);
        MyApplication.getInstance().addActivity(this);
        // Order matters: inject must precede every step that touches a view field, and
        // bindCoreService creates the adapter before bindListeners hands it to listApp.
        ButterKnife.inject(this);
        bindCoreService();
        startRotateAnimation();
        bindListeners();
        initMemoryProgress();
    }

    private void bindCoreService() {
        appProcessList = new ArrayList<>();
        memoryAdapter = new ClearMemoryAdapter(PhoneAccelerateActivity.this, appProcessList);
        Intent intent = new Intent(PhoneAccelerateActivity.this, CoreService.class);
        // Binding is asynchronous; the scan starts only in onServiceConnected.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void startRotateAnimation() {
        // One full turn every 200 ms, repeating until cancelled when the scan completes, cleaning
        // ends or the screen is destroyed.
        rotateAnimator = ObjectAnimator.ofFloat(imgRound, "rotation", 0.0f, 360.0f);
        rotateAnimator.setDuration(200);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void bindListeners() {
        back.setOnClickListener(this);
        btnAccelerates.setOnClickListener(this);
        softwareLayout.setOnClickListener(this);
        listApp.setAdapter(memoryAdapter);
    }

    private void initMemoryProgress() {
        long availableBytes = AppUtil.getAvailableMemory(this);
        long totalBytes = AppUtil.getTotalMemory(this);
        // Used memory as a whole percentage, truncated; the double cast keeps the division from
        // rounding down to 0. E.g. 4,000 MB total with 1,000 MB free gives 3000 / 4000 * 100 = 75.
        int currentProgress = (int) ((double) (totalBytes - availableBytes) / totalBytes * 100);
        animateMemoryProgress(currentProgress);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(PhoneAccelerateActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Created without a Looper argument, so it posts to the thread that builds the activity, where
     * cleanRunnable touches the views.
     */
    Handler handler = new Handler();

    // Removes one entry every 500 ms; once the list is empty, shows the cleaning result.
    Runnable cleanRunnable = new Runnable() {
        public void run() {
            // Removes the front entry whether it was checked or not; cleanedAppCount counts only
            // the checked rows, whose processes were killed. An already empty list goes straight
            // to the result.
            if (appProcessList.size() > 0) {
                if (appProcessList.remove(0).checked) {
                    cleanedAppCount++;
                }
                memoryAdapter.notifyDataSetChanged();
            }
            if (appProcessList.size() > 0) {
                // The 500 ms gap between rows matches the pace of the count-down animators started
                // on the clean press.
                handler.postDelayed(cleanRunnable, 500);
            } else {
                btnAccelerates.setEnabled(true);
                rotateAnimator.cancel();
                scanRoot2.setVisibility(View.GONE);
                scanRoot3.setVisibility(View.VISIBLE);
                totalMemoryToClean = totalMemoryToClean - freedMemory;
                tvClean.setText(getString(R.string.shutdown) + " " + cleanedAppCount + " "
                        + getString(R.string.BACKGROUND)
                        + getString(R.string.free) + " " + StorageUtil.formatSize(freedMemory));
                long availableBytes = AppUtil.getAvailableMemory(PhoneAccelerateActivity.this);
                long totalBytes = AppUtil.getTotalMemory(PhoneAccelerateActivity.this);
                // Same percentage as initMemoryProgress, read again after the kills so the wave
                // shows memory use after cleaning.
                int currentProgress = (int) ((double) (totalBytes - availableBytes) / totalBytes * 100);
                animateMemoryProgress(currentProgress);
                // Set at the end, with the button already enabled above, so the next press takes
                // the close branch.
                cleanFinished = true;
                btnAccelerates.setText(getString(R.string.success));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accelerates:
                // The clean runs only inside showFinish, whatever reason the ad code reports.
                AdManager.show(this, new AdManager.AdShowListener() {

                    @Override
                    public void showFinish(int reason) {
                        if (!cleanFinished) {
                            btnAccelerates.setEnabled(false);
                            btnAccelerates.setText(getString(R.string.clean2));
                            btnAccelerates.setBackgroundResource(R.color.bg2);
                            startRotateAnimation();
                            // Walks the rows from the end and asks the service to kill each
                            // checked one, summing its memory; cleanRunnable later removes the
                            // rows themselves, from the front.
                            for (int i = appProcessList.size() - 1; i >= 0; i--) {
                                if (appProcessList.get(i).checked == true) {
                                    freedMemory = freedMemory + appProcessList.get(i).memory;
                                    coreService.killBackgroundProcesses(appProcessList.get(i).processName);
                                }
                                // Counts the label down from size - 1 to 0 at 500 ms per step, in
                                // step with cleanRunnable; e.g. 5 rows count 4 to 0 over 2000 ms.
                                final ValueAnimator myAnim = ValueAnimator.ofInt(
                                        appProcessList.size() - 1, 0);
                                myAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (int) myAnim.getAnimatedValue();
                                        if (appNum != null)
                                            appNum.setText(value + "");
                                    }
                                });
                                myAnim.setDuration((appProcessList.size() - 1) * 500);
                                myAnim.start();
                            }
                            // Posted rather than run directly, so the first row goes on the next
                            // pass of the main loop, after the button and spinner changes above.
                            handler.post(cleanRunnable);
                        } else {
                            // Second press: closes the screen with the push_down exit animation.
                            cleanFinished = false;
                            finish();
                            overridePendingTransition(0, R.anim.push_down);
                        }
                    }
                });
                break;
            case R.id.back:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.software_layout:
                // Opens the app manager and ends this screen with no transition.
                startActivity(new Intent(this, AppManagerActivity.class));
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unbind pairs with bindService in initContent. After reset the view fields are null,
        // so a scan still running reports to no one, the row removal and the spinner stop here,
        // and cancelling the count animator stops it from writing to appNum.
        unbindService(serviceConnection);
        if (coreService != null) {
            coreService.setOnActionListener(null);
        }
        handler.removeCallbacks(cleanRunnable);
        rotateAnimator.cancel();
        ButterKnife.reset(this);
        // Null when no scan has completed, since only onScanCompleted creates it.
        if (appCountAnimator != null) {
            appCountAnimator.cancel();
        }
    }

    @Override
    public void onScanStarted(Context context) {
    }

    @Override
    public void onScanProgressUpdated(Context context, int checkedNum, int totalNum) {
    }

    @Override
    public void onScanCompleted(Context context, List<AppProcessInfo> apps) {
        // Cleared first so a further scan replaces the rows rather than adding to them.
        appProcessList.clear();
        totalMemoryToClean = 0;
        int count = 0;
        for (AppProcessInfo info : apps) {
            // Keeps only non-system processes other than this app's own, so cleaning cannot kill
            // this app; totalMemoryToClean and count cover the kept rows only.
            if (!info.isSystem && !info.processName.equals(this.getPackageName())) {
                appProcessList.add(info);
                totalMemoryToClean = totalMemoryToClean + info.memory;
                count++;
            }
        }
        // Counts the label up from 1 to count at 500 ms per step; e.g. 5 apps count 1 to 5 over
        // 2000 ms. With no apps the duration is 0, so the count ends at once on 0.
        appCountAnimator = ValueAnimator.ofInt(1, count);
        appCountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) appCountAnimator.getAnimatedValue();
                if (appNum != null)
                    appNum.setText(value + "");
            }
        });
        appCountAnimator.setDuration((count > 0 ? count - 1 : 0) * 500);
        appCountAnimator.start();
        memoryAdapter.notifyDataSetChanged();
        // Scan done: the spinner stops and the list panel and button appear; an empty list skips
        // straight to the result panel.
        rotateAnimator.cancel();
        scanRoot2.setVisibility(View.VISIBLE);
        btnAccelerates.setVisibility(View.VISIBLE);
        if (appProcessList.size() == 0) {
            scanRoot2.setVisibility(View.GONE);
            scanRoot3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCleanStarted(Context context) {
    }

    @Override
    public void onCleanCompleted(Context context, long cacheSize) {
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only after a connection, so coreService is set here; the listener is cleared
            // before the reference is dropped.
            coreService.setOnActionListener(null);
            coreService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers this activity before starting the scan so the results reach
            // onScanCompleted.
            coreService = ((CoreService.ProcessServiceBinder) service).getService();
            coreService.setOnActionListener(PhoneAccelerateActivity.this);
            coreService.scanRunProcess();
        }
    };

}
