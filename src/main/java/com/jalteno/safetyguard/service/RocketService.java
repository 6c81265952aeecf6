/*
 * Keeps a draggable floating memory ball over the home screen and turns a drag onto a pad at the
 * bottom of the screen into a launch. onStartCommand shows the ball and starts a 500 ms timer.
 * That timer's task checks from a background thread whether a home app is in front, then posts the
 * ball's creation or removal to the main thread. The ball's touch listener moves its window and
 * shows the pad once a drag passes 20 px. On release it either starts RocketActivity and removes
 * the ball, or snaps the ball to a side edge and saves its position; a tap opens
 * SuppendDialogActivity. A time-tick receiver and updateBallColor recolour the ball from the share
 * of memory in use.
 */
package com.jalteno.safetyguard.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.safetyguard.activity.RocketActivity;
import com.jalteno.safetyguard.activity.SuppendDialogActivity;
import com.jalteno.safetyguard.uitls.AppUtil;
import com.jalteno.safetyguard.uitls.DenstyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tool.appcleaner.master.R;

//主服务用来控制小火箭图标
public class RocketService extends Service {

    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Recreated by each showBall call; x and y are window pixels from the screen's top-left, since
     * gravity is TOP|LEFT.
     */
    private WindowManager.LayoutParams ballParams;
    /**
     * Null until the first showLauncher, and checkLaunchZone reads it, so zone checks must only
     * follow a drag that has shown the pad.
     */
    private WindowManager.LayoutParams launcherParams;
    private Vibrator vibrator;// 震动
    private Timer refreshTimer; //timer to refresh icon's visibility
    View ballView; //大球的View实例
    ImageView ballImage;
    TextView memoryText;
    /**
     * These static fields are shared by every instance of the service rather than held per
     * instance.
     */
    private static AnimationDrawable launcherAnimation;
    private static AnimationDrawable fireAnimation;
    private static View rocketLauncherView;
    private static int launcherHeight;
    private static int launcherWidth;
    private MyOnClickListener clickListener;
    /**
     * Set by the first drag move that shows the pad and cleared on each ACTION_UP, so one gesture
     * adds the pad at most once.
     */
    boolean launcherShown = false;
    private Handler handler = new Handler();
    /**
     * Level 1 goes with the red ball (80% or more in use), 2 with yellow and 3 with white.
     */
    int memoryLevel = 0; //内存等级分为1~3，1表示最高等级

    public RocketService() {
    }

    /**
     * Does nothing until a pad view exists; the cast to AnimationDrawable relies on status_tip
     * being an animation drawable.
     */
    private void updateLauncherAnimation(boolean isReady) {
        if (rocketLauncherView != null) {
            if (isReady) {
                // 如果已经在发射区域则指示背景就为ready的图片
                rocketLauncherView.setBackgroundResource(
                        R.mipmap.desktop_bg_tips_3);
                if (launcherAnimation != null) {
                    launcherAnimation.stop();
                }

            } else {
                // 如果还没在发射区域则播放提示动画
                rocketLauncherView
                        .setBackgroundResource(R.drawable.status_tip);
                launcherAnimation = (AnimationDrawable) rocketLauncherView
                        .getBackground();
                if (!launcherAnimation.isRunning()) {
                    launcherAnimation.start();
                }
            }
        }
    }

    /**
     * 判断是否已在发射区域
     */
    private boolean checkLaunchZone(float x, float y) {
        boolean inZone = true;
        // Raw screen coordinates must fall strictly inside the pad's horizontal span and below its
        // top edge. Example: if the pad is 600x240 px on a 1080x1920 screen, it sits at x 240, y
        // 1680, so a touch at (500, 1700) is in the zone and (200, 1700) is not.
        if (x > launcherParams.x && x < launcherParams.x + launcherParams.width
                && y > launcherParams.y) {
            updateLauncherAnimation(true);
            Log.d("RocketService", "is ready to launch.. true");
            // Runs on every call that finds the touch in the zone, so each move event inside the
            // pad vibrates again for 100 ms.
            vibrator.vibrate(100);
        } else {
            updateLauncherAnimation(false);
            inZone = false;
        }
        return inZone;
    }

    /**
     * 移除悬浮球
     */
    private void removeBall() {
        // The parent check skips a ball that was never attached, for example after addView failed
        // in showBall; such a ball is not cleared, so ballView stays set.
        if (ballView != null && ballView.getParent() != null) {
            windowManager.removeView(ballView);
            ballView = null;
        }
        //同时移除火箭发射台
        removeLauncher();
    }

    /**
     * 显示火箭发射台
     */
    private void showLauncher() {
        // 先移除，然后创建
        removeLauncher();
        // Any earlier pad has just been removed, so only one pad window exists. The new one is
        // centred horizontally on the bottom edge: a 600 px width on a 1080 px screen gives x =
        // 540 - 300 = 240, and a 240 px height on a 1920 px screen gives y = 1680.
        launcherParams = new LayoutParams();
        rocketLauncherView = new ImageView(getApplicationContext());
        updateLauncherAnimation(false);
        launcherParams.height = (int) DenstyUtil.dip2px(80, getApplicationContext());
        launcherParams.width = (int) DenstyUtil.dip2px(200, getApplicationContext());
        launcherHeight = launcherParams.height;
        launcherWidth = launcherParams.width;
        launcherParams.x = (screenWidth / 2 - launcherWidth / 2);
        launcherParams.y = (screenHeight - launcherHeight);
        launcherParams.gravity = Gravity.LEFT | Gravity.TOP;
        Log.d("RocketService", "create launcher. width::"
                + rocketLauncherView.getWidth());
        launcherParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_KEEP_SCREEN_ON;
        launcherParams.format = PixelFormat.TRANSLUCENT;
        // The pad always uses the toast window type, while showBall chooses the ball's type by API
        // level.
        launcherParams.type = LayoutParams.TYPE_TOAST;
        windowManager.addView(rocketLauncherView, launcherParams);
    }

    /**
     * 移除火箭发射台
     */
    private void removeLauncher() {
        // rocketLauncherView stays set after removal; the parent check turns a repeated call into
        // a no-op.
        if (rocketLauncherView != null
                && rocketLauncherView.getParent() != null) {
            windowManager.removeView(rocketLauncherView);
        }

    }

    /**
     * 判断当前界面是否是桌面
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isHomeForeground() {
        String curentHomePackage;
        //获取现在的活动对象
        ActivityManager activityManager = (ActivityManager) this.getSystemService(
                Context.ACTIVITY_SERVICE);

        // Only the most recent task is requested, and get(0) assumes the list is not empty. Its
        // top activity's package is compared against every package that can answer the HOME
        // intent.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);//获取最近的一个任务
        curentHomePackage = tasksInfo.get(0).topActivity.getPackageName();

        return getHomePackages().contains(curentHomePackage);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<String> getHomePackages() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // If several launchers are installed, each one's package is listed, so any of them in
        // front counts as home.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;//返回属于桌面的包名
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Screen size is read once here, so the pad's placement and the edge snap on release use
        // these values for the service's whole life.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(display);
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
        clickListener = new MyOnClickListener();
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        // TIME_TICK arrives once a minute and is delivered only to receivers registered in code,
        // which is why it is registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_TICK");
        registerReceiver(timeTickReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // removeBall also removes the pad; cancelling the timer stops further refresh tasks from
        // posting view changes.
        removeBall();
        removeLauncher();
        unregisterReceiver(timeTickReceiver);
        refreshTimer.cancel();
        refreshTimer = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("RocketService", "on start command create icon");
        // Every start command rebuilds the ball from saved preferences, but the timer is created
        // only on the first start, so a single refresh task runs.
        showBall();

        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(), 0, 500);//delay 0s, rate 500ms
        }
        // The base implementation picks the returned start mode; the flags and id passed here are
        // not the ones this call received.
        return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY | Service.START_FLAG_RETRY, 2);
    }

    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread. Window changes are posted to the Handler,
            // which belongs to the main thread because the service object is constructed there.
            if (isHomeForeground()) {
                //添加必须要和主线程同步
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //悬浮球被移除后ballView为null，需要重新创建
                        if (ballView == null) {
                            // ballView is cleared only when an attached ball is removed, so this
                            // rebuilds the ball after home is left and then returns.
                            Log.e("RocketService", "refresh task create icon, and the icon is null");
                            showBall();
                        }
                    }
                });

            } else {
                // Home is queried again here, so if that second check sees home in front, removal
                // is skipped for this tick.
                if (!isHomeForeground()) {
                    //添加必须要和主线程同步
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeBall();
                        }
                    });
                }
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
            Intent rocketDialogIntent = new Intent();
            rocketDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rocketDialogIntent.setClass(getApplicationContext(),
                    SuppendDialogActivity.class);
            startActivity(rocketDialogIntent);
        }

    }

    private class MyOnTouchListener implements View.OnTouchListener {
        /**
         * Touch position inside the ball view at ACTION_DOWN. It is kept for the whole gesture so
         * moves are measured from it and the window is offset by it.
         */
        float x = 0;
        float y = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 获取相对View的坐标，即以此View左上角为原点
                    x = event.getX();
                    y = event.getY();
                    //拖动时隐藏内存显示数字
                    memoryText.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tmpX = (int) event.getX();
                    int tmpY = (int) event.getY();
                    // 防止手/笔微颤被当成拖动
                    if (Math.abs(tmpX - x) > 20.0f || Math.abs(tmpY - y) > 20.0f) {
                        if (!launcherShown) {
                            // 防止多次显示
                            showLauncher();
                            launcherShown = true;
                        }
                        // Marks the gesture as a drag so ACTION_UP treats it as a drop, not a tap;
                        // the field is declared further down the class.
                        launching = true;
                        // 拖动时显示火箭喷火动画
                        ballImage.setBackgroundResource(R.drawable.rocket_fire);
                        // The fire animation is reset and restarted on every move event past the
                        // threshold.
                        fireAnimation = (AnimationDrawable) ballImage
                                .getBackground();
                        fireAnimation.start();
                        // ballParams.height holds WRAP_CONTENT, which is -2, so subtracting it
                        // adds 2 px. Example: raw (500, 1000), offset (40, 40) and a 160x150 image
                        // give x = 500 - 40 - 40 = 420 and y = 1000 - 150 + 2 - 40 = 812.
                        float tempX = event.getRawX();
                        float tempY = event.getRawY() - ballImage.getHeight()
                                - ballParams.height;
                        ballParams.x = (int) (tempX - x - ballImage.getWidth()
                                / 4);
                        ballParams.y = (int) (tempY - y);
                        windowManager.updateViewLayout(ballView, ballParams);
                        // Also switches the pad between its ready image and its tip animation as
                        // the finger enters or leaves it.
                        checkLaunchZone(event.getRawX(), event.getRawY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("RocketService", "action up");
                    // launching is true only if some move passed the threshold; otherwise the
                    // release is handled as a tap below.
                    if (launching) {
                        launching = false;// 未发射
                        // Raw coordinates are cut to whole pixels before the zone test here,
                        // unlike during moves.
                        if (checkLaunchZone((int) event.getRawX(),
                                (int) event.getRawY())) {
                            // 如果松开的时候检测发现在发射区域，则跳转到发射界面
                            Intent rocketLaunchIntent = new Intent(RocketService.this,
                                    RocketActivity.class);
                            rocketLaunchIntent
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // After this the ball returns when RefreshTask next finds home in
                            // front or when a new start command arrives.
                            startActivity(rocketLaunchIntent);
                            // 隐藏火箭
                            removeBall();
                        } else {
                            //显示Memory数字
                            memoryText.setVisibility(View.VISIBLE);
                            Log.e("RocketService", "action up create icon.");

                            // Snaps to a side: a release at or left of the middle goes to x = 0,
                            // anything right of it to x = screenWidth. On a 1080 px screen, 540
                            // goes left and 541 goes right. The saved x lets showBall put the ball
                            // back on the same side.
                            if (event.getRawX() <= screenWidth / 2) {
                                ballParams.x = 0;
                                windowManager.updateViewLayout(ballView,
                                        ballParams);
                                prefsEditor.putFloat("x", 0);
                            } else {
                                ballParams.x = screenWidth;
                                windowManager.updateViewLayout(ballView, ballParams);
                                prefsEditor.putFloat("x", screenWidth);
                            }
                            // The saved y is the raw release point minus the image height and
                            // ballParams.height (so plus 2); showBall reads it back as the
                            // window's y.
                            prefsEditor.putFloat("y", event.getRawY() - ballImage.getHeight() - ballParams.height);
                            // commit writes synchronously before returning, on the main thread.
                            prefsEditor.commit();
                            removeLauncher();
                            // Replaces the fire animation background; updateBallColor then sets
                            // the colour for current memory use.
                            ballImage.setBackgroundResource(R.mipmap.ball_white);
                            updateBallColor();
                        }
                    } else {
                        // 如果没有在发射则是点击事件
                        memoryText.setVisibility(View.VISIBLE);
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }

                        prefsEditor.putFloat("y", event.getRawY() - ballImage.getHeight() - ballParams.height);
                        prefsEditor.commit();
                    }
                    // Reset on every release so the next drag shows the pad again.
                    launcherShown = false;
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the down, move and up events of a gesture coming to this
            // listener.
            return true;
        }
    }

    //每分钟刷新一次内存状态
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After removeBall, ballImage and memoryText still point at the detached views, so
            // ticks update those until showBall inflates new ones.
            long available = AppUtil.getAvailableMemory(RocketService.this);
            long total = AppUtil.getTotalMemory(RocketService.this);
            // Truncated share in use: 4 GB total with 1 GB free gives 75, a yellow ball at level
            // 2. If getTotalMemory returned 0, the division gives negative infinity, the int cast
            // yields Integer.MIN_VALUE, and the ball shows white.
            int percentage = (int) (((double) (total - available) / (double) total) * 100);
            if (percentage >= 80) {
                ballImage.setBackgroundResource(R.mipmap.ball_red);
                memoryLevel = 1;
            } else if (60 < percentage && percentage < 80) {
                ballImage.setBackgroundResource(R.mipmap.ball_yellow);
                memoryLevel = 2;
            } else {
                ballImage.setBackgroundResource(R.mipmap.ball_white);
                memoryLevel = 3;
            }
            // Only this receiver and showBall set the text; updateBallColor changes the colour
            // alone.
            memoryText.setText("" + percentage + "%");

        }
    };

    /**
     * Uses the same thresholds and levels as the time-tick receiver but leaves the percentage text
     * as it is. It runs when a ball is created and after a drop outside the pad.
     */
    public void updateBallColor() {
        long available = AppUtil.getAvailableMemory(this);
        long total = AppUtil.getTotalMemory(this);
        int percentage = (int) (((double) (total - available) / (double) total) * 100);
        if (percentage >= 80) {
            ballImage.setBackgroundResource(R.mipmap.ball_red);
            memoryLevel = 1;
        } else if (60 < percentage && percentage < 80) {
            ballImage.setBackgroundResource(R.mipmap.ball_yellow);
            memoryLevel = 2;
        } else {
            ballImage.setBackgroundResource(R.mipmap.ball_white);
            memoryLevel = 3;
        }
    }

    /**
     * True from the first drag move past 20 px until ACTION_UP, and shared by every touch listener
     * this service creates.
     */
    boolean launching = false;

    //显示ball
    public void showBall() {
        //配置持久化存储
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        // The editor field is shared with the touch listener, which saves x and y into the config
        // preferences.
        prefsEditor = prefs.edit();

        // Drops any previous ball and pad so at most one ball window is shown.
        removeBall();
        ballParams = new LayoutParams();
        Log.e("RocketService", "creat icon is not null");
        ballView = View.inflate(this, R.layout.ball_layout, null);
        ballImage = (ImageView) ballView.findViewById(R.id.img_ball);
        memoryText = (TextView) ballView.findViewById(R.id.txt_Memory2);
        //根据不同内存占用率显示图片
        updateBallColor();
        // Memory is read a second time, after updateBallColor, to fill the percentage text.
        long available = AppUtil.getAvailableMemory(this);
        long total = AppUtil.getTotalMemory(this);
        int percentage = (int) (((double) (total - available) / (double) total) * 100);
        memoryText.setText("" + percentage + "%");

        // 触摸监听器
        ballView.setOnTouchListener(new MyOnTouchListener());
        // 悬浮球所在区域所在位置位置
        ballParams.gravity = Gravity.TOP | Gravity.LEFT;
        // 初始位置在屏幕右侧
        ballParams.x = (int) prefs.getFloat("x", screenWidth);
        ballParams.y = (int) prefs.getFloat("y", screenHeight / 2);

        ballParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ballParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        ballParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_KEEP_SCREEN_ON;
        // 设置图片格式，效果为背景透明
        ballParams.format = PixelFormat.TRANSLUCENT;

        // Build.VERSION.SDK holds the API level as a string. From API 20 (KITKAT_WATCH) up, the
        // toast window type is used; below that, the phone type.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT_WATCH) {
            ballParams.type = LayoutParams.TYPE_TOAST;
        } else {
            ballParams.type = LayoutParams.TYPE_PHONE;
        }


        try {
            // A failed addView is only logged. ballView stays set but unattached, and removeBall
            // does not clear it, so RefreshTask will not rebuild it; only another showBall call
            // does.
            windowManager.addView(ballView, ballParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
