/*
 * Shows a popup activity with used memory, a count of running processes and a used-memory
 * percentage, and runs a clean when the image is tapped. A tap starts a swinging animation and
 * queues two TimerTasks on one shared Timer. One task sums every installed package's cache size
 * through a reflective getPackageSizeInfo callback and then asks freeStorageAndNotify to free
 * space. The other kills background processes outside a fixed exclusion list. Both report back
 * through a handler on the main thread, which shows the totals and stops the animation. The other
 * buttons open an activity and close this one, and onDestroy cancels the timer and makes sure
 * RocketService runs.
 */
package com.jalteno.safetyguard.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalteno.safetyguard.service.RocketService;
import com.jalteno.safetyguard.uitls.AppUtil;
import com.jalteno.safetyguard.uitls.MemInfoReader;
import com.jalteno.safetyguard.uitls.ServiceUtil;
import com.jalteno.safetyguard.uitls.T;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tool.appcleaner.master.R;

public class SuppendDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Reset to 0 at the start of each clean, then grown by the stats callbacks as they arrive,
     * possibly after clearAllCache has returned.
     */
    private long cacheSizeTotal = 0;// 缓存总大小
    /**
     * PackageManager 的实例，用以获取已安装应用程序的缓存信息。
     */
    private PackageManager packageManager = null;
    /**
     * Reset to 0 at the start of each killBackgroundApps run and raised once per kill request;
     * handler message 1 reads it from the main thread while the timer thread writes it.
     */
    private int killedProcessCount = 0;// 清理进程个数
    /**
     * Rebuilt by handler message 1 each time it runs and shown as the result toast.
     */
    private String memoryText = "";
    private TimerTask killProcessTask;
    private TimerTask clearCacheTask;
    /**
     * Both cleaning tasks share this Timer, so they run in turn on its single background thread
     * and never at the same time.
     */
    private Timer timer = new Timer();
    /**
     * Message 1 is only sent by the cleaning work that a tap on the image starts, and that tap
     * sets this field first, so it is set when message 1 cancels it.
     */
    ObjectAnimator animator;
    /**
     * Read once in onCreate; String.format fills it with the kill count, the formatted cache total
     * and the formatted used memory, in that order.
     */
    private String memoryFormat;
    /**
     * Counted once in onCreate so message 1 can show how far the current count has moved from it.
     */
    private int initialProcessCount;
    /**
     * All fields tagged InjectView are filled by ButterKnife.inject in onCreate and are null
     * before that.
     */
    @InjectView(R.id.img_home)
    ImageView imgHome;      //返回应用按钮
    @InjectView(R.id.img_setting)
    ImageView imgSetting;   //设置按钮
    @InjectView(R.id.layout1)
    LinearLayout layout1;
    @InjectView(R.id.layout2)
    LinearLayout layout2;
    @InjectView(R.id.phone_accelerate)
    LinearLayout phoneAccelerate;   //手机加速按钮
    @InjectView(R.id.ccleaner)
    LinearLayout ccleaner;          //CCleaner按钮
    @InjectView(R.id.appmanager)
    LinearLayout appmanager;        //应用管理按钮
    @InjectView(R.id.image)
    ImageView image;
    @InjectView(R.id.mTxtMemory)
    TextView mTxtMemory;        //内存大小
    @InjectView(R.id.mProcessCount)
    TextView mProcessCount;     //进程数量
    @InjectView(R.id.root)
    RelativeLayout root;        //窗口布局
    @InjectView(R.id.tv_memory)
    TextView tvMemory;          //内存占用率
    /**
     * This handler is created with the activity on the main thread, so its messages run there.
     * Message 1 refreshes the results and toast, stops the spinner and asks for message 2, which
     * refreshes the memory percentage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // This runs once per message 1, so during a clean the toast text is rebuilt
                    // after each kill and after each package found with a nonzero cache.
                    memoryText = String.format(memoryFormat, killedProcessCount, formatSize(cacheSizeTotal), formatSize(getUsedMemory()));
                    // For example, 20 processes at start and 14 now shows 6; Math.abs keeps the
                    // figure positive if more are running than at start.
                    mProcessCount.setText(Math.abs(initialProcessCount - countRunningProcesses()) + "");
                    mTxtMemory.setText(formatSize(getUsedMemory()) + "");
                    T.show(SuppendDialogActivity.this, memoryText);
                    animator.cancel();
                    tvMemory.setVisibility(View.VISIBLE);
                    image.setImageResource(R.mipmap.round_s);
                    sendEmptyMessage(2);
                    break;
                case 2:
                    long availableMemory = AppUtil.getAvailableMemory(SuppendDialogActivity.this);
                    long totalMemory = AppUtil.getTotalMemory(SuppendDialogActivity.this);
                    // For example, 4096 MB total and 1024 MB available gives 3072 / 4096 * 100 =
                    // 75.0; the double cast keeps long division from truncating this to 0.
                    double usedPercent = (totalMemory - availableMemory) / (double) totalMemory * 100;
                    // The int cast truncates, so 74.9 is shown as 74%.
                    tvMemory.setText((int) usedPercent + "%");
                    break;
            }
        }
    };
    /**
     * 回调统计应用程序缓存数据
     */
    private IPackageStatsObserver.Stub statsObserver = new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // The total before adding is kept so that a package with a zero cache sends no
            // refresh; each package that adds bytes sends one message 1.
            long temp = cacheSizeTotal;
            cacheSizeTotal += pStats.cacheSize;
            if (temp != cacheSizeTotal) {
                // The callback comes in through a binder stub, so it posts to the handler instead
                // of touching views.
                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Picks the largest binary unit not above size and drops the decimal once the value passes
     * 100. For example, 512 gives "512 B", 1536 gives "1.5 KB", 157286400 gives "150 MB" and
     * 3221225472 gives "3.0 GB", while exactly 100 MB still prints "100.0 MB" because the test is
     * strictly greater.
     */
    public static String formatSize(long size) {
        String result;
        // These are long constants, so gb is 1073741824 and size comparisons stay in long.
        long mb = 1024 * 1024;
        long gb = mb * 1024;

        if (size >= gb) {
            result = String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            result = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= 1024) {
            float f = (float) size / 1024;
            result = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            result = String.format("%d B", size);
        }
        return result;
    }

    private void setClickListeners() {
        phoneAccelerate.setOnClickListener(this);
        ccleaner.setOnClickListener(this);
        appmanager.setOnClickListener(this);
        imgHome.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        image.setOnClickListener(this);
        // Touches that reach the root layout close the dialog; returning false leaves the event
        // unconsumed.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
    }

    //提取函数，主要用于跳转
    private void startActivityAndFinish(Class<?> clazz) {
        // The target is started before finish so that this dialog is not left behind it.
        Intent it = new Intent(SuppendDialogActivity.this, clazz);
        startActivity(it);
        finish();
    }

    /**
     * 获取包的缓存大小
     *
     * @param pkgName 包名
     */
    private void queryPackageSize(String pkgName) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // A null or empty package name is skipped without querying.
        if (!TextUtils.isEmpty(pkgName)) {
            // The PackageManager is fetched once and cached in the field, which
            // queryAllPackageSizes and clearAllCache also use.
            if (packageManager == null) {
                packageManager = getBaseContext().getPackageManager();
            }
            try {
                // 使用反射调用getPackageSizeInfo获取缓存大小
                Method getPackageSizeInfo = packageManager.getClass().getMethod(
                        "getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                // 调用getPackageSizeInfo方法统计应用程序缓存信息
                getPackageSizeInfo.invoke(packageManager, pkgName, statsObserver);
            } catch (Exception e) {
                // 捕捉异常，打印异常信息
                Log.wtf("tag", "queryPkgSize()-->NoSuchMethodException");
                e.printStackTrace();
                // The exception is thrown again after logging; queryAllPackageSizes catches it per
                // package, so one failure does not end the loop.
                throw e;
            }
        }
    }

    //启动动画
    private void startRotateAnimation() {
        // The image swings 0, 60, 0, -60 degrees every 700 ms and repeats until message 1 cancels
        // it. Each tap cancels the last animator and builds a new one in this field.
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(image, "rotation", 0F, 60F, 0F, -60F);
        animator.setDuration(700);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);    //循环播放
        animator.start();
    }

    //设置清理缓存任务
    private void scheduleCacheClear() {
        // Cancelling a task that has not started yet stops repeated taps from queueing duplicate
        // cleans; a task already running carries on.
        if (clearCacheTask != null) {
            clearCacheTask.cancel();
        }
        clearCacheTask = new ClearCacheTask();
        // The delay is 0, but the task itself first sleeps 550 ms.
        timer.schedule(clearCacheTask, 0);
    }

    //设置清理进程任务
    private void scheduleProcessKill() {
        if (killProcessTask != null) {
            killProcessTask.cancel();
        }
        killProcessTask = new KillProcessTask();
        timer.schedule(killProcessTask, 0);
    }

    private long getUsedMemory() {
        MemInfoReader memreader = new MemInfoReader();
        memreader.readMemInfo();
        // The figure shown as memory use is the sum of these two MemInfoReader readings.
        return memreader.getUsedSize() + memreader.getCachedSize();
    }

    private long getTotalStorage() {
        long totalInternalStorage = 0;
        File data = Environment.getDataDirectory();
        // With no data directory the total is 0.
        if (data == null) {
            return totalInternalStorage;
        }
        String path = data.getPath();
        StatFs stats = new StatFs(path);
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getBlockCount();
        // Both values are long, so for example 4096-byte blocks times 2,000,000 blocks gives
        // 8,192,000,000 bytes without int overflow.
        totalInternalStorage = blockSize * totalBlocks;
        return totalInternalStorage;
    }

    /**
     * 遍历所有已安装的应用程序，并且获得它们的缓存大小。
     */
    private void queryAllPackageSizes() {
        if (packageManager == null) {
            packageManager = getBaseContext().getPackageManager();
        }
        // GET_UNINSTALLED_PACKAGES also lists packages that are uninstalled but still keep data.
        List<ApplicationInfo> packageInfos = packageManager.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES);
        for (ApplicationInfo info : packageInfos) {
            String pkgName = info.packageName;
            try {
                // Each call only starts an asynchronous query, so the loop ends before the cache
                // totals are complete.
                queryPackageSize(pkgName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //结束后台应用
    private void killBackgroundApps() {
        // Reset each run so the toast reports only this clean's kills.
        killedProcessCount = 0;
        ActivityManager activityManager = (ActivityManager) getBaseContext()
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunning = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : mRunning) {
            if (runningProcess != null && runningProcess.processName != null
                    && runningProcess.processName.length() > 0) {
                String processName = runningProcess.processName;
                // Skips system and launcher processes, a fixed list of package names, this app's
                // own process and any name starting with "com.lefter".
                if (!"system".equals(processName) && !"launcher".equals(processName)
                        && !"android.process.media".equals(processName)
                        && !"android.process.acore".equals(processName)
                        && !"com.android.phone".equals(processName)
                        && !"com.fb.FileBrower".equals(processName)
                        && !"com.ott_pro.launcher".equals(processName)
                        && !"com.ott_pro.upgrade".equals(processName)
                        && !"com.example.airplay".equals(processName)
                        && !"com.amlogic.mediacenter".equals(processName)
                        && !"com.android.dreams.phototable".equals(processName)
                        && !"com.amlogic.inputmethod.remote".equals(processName)
                        && !getPackageName().equals(processName)
                        && !processName.startsWith("com.lefter")) {
                    // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission, and
                    // the platform only ends processes that are in the background, so the count is
                    // of requests, not of confirmed kills.
                    activityManager.killBackgroundProcesses(processName);
                    killedProcessCount++;
                    // One message 1 per kill refreshes the counts and toast as the loop goes.
                    handler.sendEmptyMessage(1);
                }
            }

        }
    }

    private int countRunningProcesses() {
        int runningCount = 0;
        ActivityManager activityManager = (ActivityManager) getBaseContext()
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunning = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : mRunning) {
            if (runningProcess != null && runningProcess.processName != null
                    && runningProcess.processName.length() > 0) {
                String processName = runningProcess.processName;
                // This is the same exclusion list as killBackgroundApps, so the count matches what
                // would be killed. The tally is its own, so the kill count stays.
                if (!"system".equals(processName) && !"launcher".equals(processName)
                        && !"android.process.media".equals(processName)
                        && !"android.process.acore".equals(processName)
                        && !"com.android.phone".equals(processName)
                        && !"com.fb.FileBrower".equals(processName)
                        && !"com.ott_pro.launcher".equals(processName)
                        && !"com.ott_pro.upgrade".equals(processName)
                        && !"com.example.airplay".equals(processName)
                        && !"com.amlogic.mediacenter".equals(processName)
                        && !"com.android.dreams.phototable".equals(processName)
                        && !"com.amlogic.inputmethod.remote".equals(processName)
                        && !getPackageName().equals(processName)
                        && !processName.startsWith("com.lefter")) {
                    // The count only grows; no process is killed here.
                    runningCount++;
                }
            }

        }
        return runningCount;
    }

    //清理应用缓存
    private void clearAllCache() {
        // Cleared before the queries so the reported total belongs to this clean only.
        cacheSizeTotal = 0;
        queryAllPackageSizes();
        try {
            if (packageManager == null) {
                packageManager = getBaseContext().getPackageManager();
            }
            Method freeStorageAndNotify = packageManager.getClass().getMethod(
                    "freeStorageAndNotify", long.class,
                    IPackageDataObserver.class);
            // The whole data partition size from getTotalStorage is asked for, so the system frees
            // as much cache as it can; the observer does nothing with the result.
            freeStorageAndNotify.invoke(packageManager, getTotalStorage(),
                    new IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String packageName,
                                                      boolean succeeded) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_home:         //返回应用
                startActivityAndFinish(MainActivity.class);
                break;
            case R.id.img_setting:      //设置
                startActivityAndFinish(SettingActivity.class);
                break;
            case R.id.phone_accelerate: //手机加速
                startActivityAndFinish(PhoneAccelerateActivity.class);
                break;
            case R.id.ccleaner:         //CCleaner
                startActivityAndFinish(CCleanerActivity.class);
                break;
            case R.id.appmanager:       //应用管理
                startActivityAndFinish(AppManagerActivity.class);
                break;
            case R.id.image:
                // The percentage is hidden and the image swapped until message 1 shows the
                // percentage and puts the round image back.
                tvMemory.setVisibility(View.GONE);
                image.setImageResource(R.mipmap.clean);
                startRotateAnimation();
                // This thread only queues the two timer tasks, so message 2 is posted at once.
                // That is before either task has slept its 550 ms, so the percentage reflects
                // memory before cleaning until message 1 refreshes it.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        scheduleCacheClear();
                        scheduleProcessKill();
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView must come before ButterKnife.inject, and inject before setClickListeners
        // and the setText calls, or the view fields are still null.
        setContentView(R.layout.activity_suppend);
        ButterKnife.inject(this);
        memoryFormat = getResources().getString(R.string.content);
        setClickListeners();
        //显示内存大小和运行进程数
        mTxtMemory.setText(formatSize(getUsedMemory()) + "");
        // The processes are counted twice, so the shown number and the stored baseline can differ
        // if processes start or end in between.
        mProcessCount.setText(countRunningProcesses() + "");
        initialProcessCount = countRunningProcesses();
        long availableMemory = AppUtil.getAvailableMemory(this);
        long totalMemory = AppUtil.getTotalMemory(this);
        // Same formula as handler message 2: 4096 MB total and 1024 MB free shows 75%.
        double usedPercent = (totalMemory - availableMemory) / (double) totalMemory * 100;
        tvMemory.setText((int) usedPercent + "%");
    }

    //若RocketService未运行则启动它
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cleaning tasks still queued and ends the timer's thread.
        timer.cancel();
        // RocketService is started only if ServiceUtil reports it is not already running, so
        // closing the dialog leaves it running.
        if (!ServiceUtil.isServiceRunning(this, RocketService.class)) {
            startService(new Intent(getApplicationContext(), RocketService.class));
        }
    }

    //清理后台应用任务
    class KillProcessTask extends TimerTask {

        @Override
        public void run() {
            try {
                // The 550 ms pause comes before any work, so the animation is visible first; an
                // interrupt only cuts the wait short and the kill still runs.
                Thread.sleep(550);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            killBackgroundApps();
        }
    }

    //清理应用缓存任务
    class ClearCacheTask extends TimerTask {

        @Override
        public void run() {
            try {
                // Same 550 ms pause as KillProcessTask; an interrupt skips the rest of the wait
                // and the cache clean still runs.
                Thread.sleep(550);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            clearAllCache();
        }
    }
}
