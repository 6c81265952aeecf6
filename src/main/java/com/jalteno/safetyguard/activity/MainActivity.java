/*
 * Drives the home screen of a memory-boost tool. At start it binds views, requests permissions,
 * starts or stops RocketService according to a stored "flag" preference, and counts a shown
 * percentage up to an estimate picked at random from a band chosen by current memory usage.
 * Pressing the accelerate button first goes through AdManager.show, whose callback posts FINISH to
 * the handler, or message 292 if the last run started within a minute. FINISH kills background
 * processes, picks a random target of 90 to 99 and counts up to it under two spinning images; when
 * the count ends, the three circles pulse, a gain label bounces and the button is enabled again.
 * onPause cancels the animators and drops pending messages, and onResume restarts the staggered
 * circles.
 */
package com.jalteno.safetyguard.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalteno.safetyguard.activity.AdManager.AdShowListener;
import com.jalteno.safetyguard.application.MyApplication;
import com.jalteno.safetyguard.base.MyBaseActivity;
import com.jalteno.safetyguard.service.RocketService;
import com.jalteno.safetyguard.uitls.KillProgress;
import com.mobcells.CellsView;
import com.mobcells.MobCells;
import com.umeng.analytics.MobclickAgent;

import rate.mobcells.Rate;
import rate.mobcells.RateDialog;
import rate.mobcells.SSButtonPressListener;
import rate.mobcells.ShareDialog;

import tool.appcleaner.master.R;

public class MainActivity extends MyBaseActivity implements View.OnClickListener {

    @InjectView(R.id.phone_accelerate)
    LinearLayout phoneAccelerate;
    @InjectView(R.id.ccleaner)
    LinearLayout ccleaner;
    @InjectView(R.id.appmanager)
    LinearLayout appmanager;
    @InjectView(R.id.img_settings)
    ImageView imgSettings;
    @InjectView(R.id.btn_accelerate)
    Button btnAccelerate;
    @InjectView(R.id.img_round1)
    ImageView imgRound1;
    @InjectView(R.id.img_round)
    ImageView imgRound;
    @InjectView(R.id.circle3)
    ImageView circle3;
    @InjectView(R.id.circle2)
    ImageView circle2;
    @InjectView(R.id.circle1)
    ImageView circle1;
    @InjectView(R.id.root)
    RelativeLayout root;
    @InjectView(R.id.tv_num)
    TextView tvNum;
    @InjectView(R.id.circle)
    ImageView circle;
    @InjectView(R.id.txt)
    TextView txt;
    @InjectView(R.id.img_star)
    ImageView imgStar;
    @InjectView(R.id.tv_parcent)
    TextView tvParcent;

    /**
     * One set per circle view. These sets are swapped between createFadeSet and createPulseSet
     * results before startCircleAnimations plays them, and the delayed MSG_VIEW2_START and
     * MSG_VIEW1_START messages play whichever sets are current when they arrive.
     */
    private AnimationSet circleAnim3, circleAnim2, circleAnim1;//圆圈宾打开动画集合

    /**
     * Zero until the first FINISH, so the first button press always sees more than 60000 ms
     * elapsed and runs the full sequence.
     */
    private long startTime;//开始加速的时间

    /**
     * Spins imgRound clockwise while imgRound1 turns the other way through reverseRotator; both
     * repeat until the count-up in startAccelerate ends and cancels them.
     */
    private ObjectAnimator roundRotator;//图片旋转动画
    private ObjectAnimator reverseRotator;//反向旋转动画

    private ValueAnimator initialPercentAnimator;//初始化数字动画
    private ValueAnimator finalPercentAnimator;//最终数字变化动画
    /**
     * Holds the gain label's rise-and-fade sequence so onPause can cancel it.
     */
    AnimatorSet rotationSet;//动画集合

    /**
     * Chosen in FINISH as 90 to 99; the count-up in startAccelerate runs to it, and the "+n" label
     * shows how far it is above estimatedPercent.
     */
    private int targetPercent;    //目标百分比
    private CellsView cellsView;// mobcell

    /**
     * Last value read from KillProgress.getMemoryUsagePercent; only computeEstimatedPercent uses
     * it.
     */
    private int usagePercent = 0;// 当前内存使用率

    /**
     * Set once in init to a value from 50 to 99; it is both the first number shown and the length
     * factor of the later count-up (100 ms per point).
     */
    private int estimatedPercent = 0;// 初始化估算百分比

    /**
     * In milliseconds: the stagger between circles and the base of their durations, so a pulse
     * cycle lasts 3 × 800 = 2400 ms and a fade set 800 ms.
     */
    private int animDelay = 800;//动画延时

    // 权限
    private String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.KILL_BACKGROUND_PROCESSES,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.GET_PACKAGE_SIZE,
            Manifest.permission.CLEAR_APP_CACHE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            "com.android.launcher.permission.UNINSTALL_SHORTCUT",
            "com.android.launcher.permission.INSTALL_SHORTCUT",
            Manifest.permission.GET_TASKS,};

    // 动画开始消息
    private static final int FINISH = 0x123;
    /**
     * Posted with delays by startCircleAnimations so circle2 and circle1 start after circle3.
     */
    private static final int MSG_VIEW2_START = 0x222;
    private static final int MSG_VIEW1_START = 0x333;

    /**
     * A Handler built with no argument binds to the Looper of the thread creating the activity,
     * the main thread, so every view change below runs on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Full run: restores the counting view from the success state, records startTime,
                // replays the circles as one-shot fade sets and disables the button until the
                // count-up ends.
                case FINISH:
                    root.setVisibility(View.VISIBLE);
                    circle.setImageResource(R.mipmap.circle);
                    imgStar.setVisibility(View.GONE);
                    txt.setText(getResources().getString(R.string.grade));
                    startTime = System.currentTimeMillis();
                    // Stops any pulses still running so the new fade sets replace them instead of
                    // stacking on top of them.
                    clearCircleAnimations();
                    circleAnim3 = createFadeSet();
                    circleAnim2 = createFadeSet();
                    circleAnim1 = createFadeSet();

                    // 开始
                    startCircleAnimations();
                    KillProgress.killBackgroundProcesses(MainActivity.this);// killall
                    btnAccelerate.setText(getResources().getString(
                            R.string.speeding));
                    btnAccelerate.setFocusable(false);
                    btnAccelerate.setEnabled(false);
                    // Math.random() is in [0, 1), so 10 times it truncates to 0 to 9 and the
                    // target is 90 to 99.
                    targetPercent = (int) (10 * Math.random()) + 90;// 90-99
                    // For example, an estimate of 72 and a target of 95 show "+23"; an estimate of
                    // 97 and a target of 93 leave the label empty rather than show a negative
                    // gain.
                    if (estimatedPercent <= targetPercent) {
                        int num = targetPercent - estimatedPercent;
                        tvNum.setText("+" + num);
                    } else {
                        tvNum.setText("");
                    }
                    startAccelerate();// 启动动画
                    break;
                // Sent when the button is pressed again within 60 s of the last FINISH: it flips
                // the circle once about its Y axis, hides the counting area and shows the success
                // image and star, without killing processes or changing the percentage.
                case 292:
                    // 已是最佳状态
                    ObjectAnimator.ofFloat(circle, "rotationY", 0f, 360f)
                            .setDuration(1000).start();
                    root.setVisibility(View.GONE);
                    txt.setText(getResources().getString(R.string.optimal_state));
                    circle.setImageResource(R.mipmap.success);
                    imgStar.setVisibility(View.VISIBLE);
                    break;
                // Arrives 800 ms after circle3 started; MSG_VIEW1_START arrives at 1600 ms, giving
                // the three circles their stagger.
                case MSG_VIEW2_START:
                    circle2.startAnimation(circleAnim2);// 启动的圆圈2
                    break;

                case MSG_VIEW1_START:
                    circle1.startAnimation(circleAnim1);// 启动的圆圈1
                    break;

                default:
                    break;
            }
        }
    };

    // 动画开始
    private void startAccelerate() {
        // 启动动画
        imgRound1.setVisibility(View.VISIBLE);
        imgRound.setVisibility(View.VISIBLE);
        startRoundRotation();
        startReverseRotation();
        // Counts from 0, not from the estimate shown before, up to the target, writing each value
        // into tvParcent.
        finalPercentAnimator = ValueAnimator.ofInt(0, targetPercent);
        finalPercentAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) finalPercentAnimator
                                .getAnimatedValue();
                        tvParcent.setText(animatedValue + "");
                    }
                });
        // When the count ends it switches the circles to endless pulses, plays the gain label,
        // stops both rotators, hides the spinning images and enables the button again.
        finalPercentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 终点动画完
                circleAnim3 = createPulseSet();
                circleAnim2 = createPulseSet();
                circleAnim1 = createPulseSet();

                // 启动
                startCircleAnimations();
                tvNum.setVisibility(View.VISIBLE);
                playNumberAnimation();

                roundRotator.cancel();
                reverseRotator.cancel();
                imgRound.setVisibility(View.GONE);
                imgRound1.setVisibility(View.GONE);
                btnAccelerate.setText(getResources().getString(
                        R.string.accelerate));
                btnAccelerate.setFocusable(true);
                btnAccelerate.setEnabled(true);

            }

        });
        // The duration depends on the estimate, not the target: an estimate of 72 gives 7200 ms.
        // Because the estimate is at least 50, the count always lasts at least 5 s.
        finalPercentAnimator.setDuration(estimatedPercent * 100);
        finalPercentAnimator.start();// 执行动画
    }

    // 数字动画
    private void playNumberAnimation() {
        // A new set on each call, kept in the field so onPause can cancel it.
        rotationSet = new AnimatorSet();
        float sourceP = tvNum.getTranslationY();
        // 上升
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvNum,
                "translationY", sourceP, 360);
        animator.setInterpolator(new BounceInterpolator());
        // 渐变显示
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tvNum, "alpha",
                0, 1);
        // 渐变隐藏
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(tvNum, "alpha",
                1, 0);
        // 回落
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(tvNum,
                "translationY", sourceP, -360);

        // The label rises with a bounce while fading in; fade-out follows fade-in, and the drop
        // follows the fade-out.
        rotationSet.play(animator).with(animator2);
        rotationSet.play(animator3).after(animator2);
        rotationSet.play(animator4).after(animator3);

        // AnimatorSet.setDuration applies to every child, so each of the three stages lasts 2500
        // ms and the whole sequence about 7500 ms.
        rotationSet.setDuration(2500);
        rotationSet.start();
        // Added after start(), but the set is already running, so the listener still receives its
        // end and enables the button again.
        rotationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                btnAccelerate.setText(getResources().getString(
                        R.string.accelerate));
                btnAccelerate.setFocusable(true);
                btnAccelerate.setEnabled(true);
            }
        });
    }

    // 加速中的三个圆圈
    private AnimationSet createPulseSet() {
        // Passing true makes the children share the set's interpolator.
        AnimationSet pulseSet = new AnimationSet(true);
        // Grows the circle from 1× to 1.5× about its own centre.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnim.setDuration(animDelay * 3);
        scaleAnim.setRepeatCount(Animation.INFINITE);

        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.10f);
        alphaAnim.setRepeatCount(Animation.INFINITE);

        // An AnimationSet's duration is pushed to its children, so both the scale and the alpha
        // cycle last 2400 ms and repeat without end.
        pulseSet.setDuration(animDelay * 3);
        pulseSet.addAnimation(scaleAnim);
        pulseSet.addAnimation(alphaAnim);

        return pulseSet;
    }

    /**
     * Stops the view animations on all three circles; used before new sets are assigned and when
     * the screen pauses.
     */
    private void clearCircleAnimations() {
        circle3.clearAnimation();
        circle2.clearAnimation();
        circle1.clearAnimation();
    }

    private void requestPermissions() {
        // Asks for every entry of requiredPermissions at once with request code 0; init goes on
        // without waiting for the answer.
        ActivityCompat.requestPermissions(this, requiredPermissions, 0);
    }

    /**
     * Gives the circles pulse sets at start so startCircleAnimations, also called from onResume,
     * has sets to play before any button press.
     */
    private void initAnimationSets() {
        circleAnim3 = createPulseSet();
        circleAnim2 = createPulseSet();
        circleAnim1 = createPulseSet();
    }

    private void animatePercentUp(int parcent) {
        // Counts from 0 to the given value after a 500 ms delay at 20 ms per point, so 72 takes
        // 1440 ms.
        initialPercentAnimator = ValueAnimator.ofInt(0, parcent);
        initialPercentAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) initialPercentAnimator
                                .getAnimatedValue();
                        tvParcent.setText(animatedValue + "");
                    }
                });

        initialPercentAnimator.setDuration(parcent * 20);
        initialPercentAnimator.setStartDelay(500);
        initialPercentAnimator.start();
    }

    private void startRoundRotation() {
        roundRotator = ObjectAnimator.ofFloat(imgRound, "rotation", 0f, 360f);
        // One full turn every 500 ms; the linear interpolator keeps the speed constant across
        // repeats.
        roundRotator.setDuration(500);
        roundRotator.setInterpolator(new LinearInterpolator());
        roundRotator.setRepeatCount(ObjectAnimator.INFINITE);
        roundRotator.start();
    }

    private void startReverseRotation() {
        reverseRotator = ObjectAnimator.ofFloat(imgRound1, "rotation", 0f,
                -360f);
        // Mirrors startRoundRotation on imgRound1 with a negative angle, at the same speed.
        reverseRotator.setDuration(500);
        reverseRotator.setInterpolator(new LinearInterpolator());
        reverseRotator.setRepeatCount(ObjectAnimator.INFINITE);
        reverseRotator.start();
    }

    private void startCircleAnimations() {
        // circle3 starts now and the other two through delayed handler messages, at 800 ms and
        // 1600 ms.
        circle3.startAnimation(circleAnim3);
        handler.sendEmptyMessageDelayed(MSG_VIEW2_START, animDelay);
        handler.sendEmptyMessageDelayed(MSG_VIEW1_START, animDelay * 2);
    }

    private void computeEstimatedPercent() {
        usagePercent = KillProgress.getMemoryUsagePercent(this);
        // Lower usage gives a higher estimate: usage 0 to 15 maps to 90 to 99, 16 to 30 to 80 to
        // 89, and so on down to 61 to 75 giving 50 to 59. For example, usage 40 gives 70 to 79.
        // Usage above 75, or a negative value, falls to exactly 50.
        if (usagePercent >= 0 && usagePercent <= 15) {
            // 90-99
            estimatedPercent = (int) (10 * Math.random()) + 90;
        } else if (15 < usagePercent && usagePercent <= 30) {
            // 80-89
            estimatedPercent = (int) (10 * Math.random()) + 80;
        } else if (30 < usagePercent && usagePercent <= 45) {
            // 70-79
            estimatedPercent = (int) (10 * Math.random()) + 70;
        } else if (45 < usagePercent && usagePercent <= 60) {
            // 60-69
            estimatedPercent = (int) (10 * Math.random()) + 60;
        } else if (60 < usagePercent && usagePercent <= 75) {
            // 50-59
            estimatedPercent = (int) (10 * Math.random()) + 50;
        } else {
            estimatedPercent = 50;
        }
    }

    private void bindClickListeners() {
        // The settings icon and the three tiles share this activity's onClick; the accelerate
        // button has its own listener below.
        imgSettings.setOnClickListener(this);
        phoneAccelerate.setOnClickListener(this);
        ccleaner.setOnClickListener(this);
        appmanager.setOnClickListener(this);
        btnAccelerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.show(MainActivity.this, new AdShowListener() {
                    public void showFinish(int code) {
                        // Elapsed time since the last FINISH; 60000 ms is the one-minute window
                        // that decides between a full run and the success view.
                        long offset = System.currentTimeMillis() - startTime;
                        if (offset > 60000) {
                            handler.sendEmptyMessage(FINISH);
                        } else {
                            /**
                             * 1分钟内再次点击,只显示最佳状态
                             */
                            handler.sendEmptyMessage(292);
                        }
                    }

                });
            }
        });
    }

    private AnimationSet createFadeSet() {
        // Shrinks from 1.5× to 1× while fading to 0.1 alpha and plays once. The set's 800 ms
        // duration is pushed to its children, so it overrides the 2400 ms set on the scale.
        AnimationSet fadeSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnim.setDuration(3 * animDelay);
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.10f);
        fadeSet.setDuration(animDelay * 1);
        fadeSet.addAnimation(scaleAnim);
        fadeSet.addAnimation(alphaAnim);
        return fadeSet;
    }

    @Override
    protected void init() {
        // The layout must be set before ButterKnife.inject, which looks up views in it, and
        // injection must come before any field of the layout is used.
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        ButterKnife.inject(this);
        requestPermissions();
        // MobCell
        if (cellsView == null) {
            cellsView = new CellsView(this);
            cellsView.setSize(Rate.a(this, 32.0F));
            ((LinearLayout) findViewById(R.id.cells_layout)).addView(cellsView);
        }
        // The estimate has to be computed before animatePercentUp counts up to it.
        initAnimationSets();
        // 初始化估算百分比
        computeEstimatedPercent();

        animatePercentUp(estimatedPercent);

        bindClickListeners();
        /**
         * 按设置启动或停止 RocketService
         */
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        boolean flag = preferences.getBoolean("flag", true);
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, RocketService.class);
        if (!flag)
            stopService(intent);
        else
            startService(intent);
        /**
         * 分享
         */
        ShareDialog.a(this, 200L);
    }

    // ////////////////////////////////////////以下为事件////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only from one of the two
        // callbacks passed here; each one finishes with the push_down exit animation.
        RateDialog.a(this, true,
                new SSButtonPressListener() {
                    @Override
                    public void onPress(Dialog dialog) {
                        MainActivity.this.finish();
                        overridePendingTransition(0, R.anim.push_down);
                    }
                }, new SSButtonPressListener() {
                    @Override
                    public void onPress(Dialog dialog) {
                        MainActivity.this.finish();
                        overridePendingTransition(0, R.anim.push_down);
                    }
                }, null
        );


    }

    @Override
    public void onClick(View v) {
        // Each case first calls AdManager.show and opens its screen only in the showFinish
        // callback, with no transition animation; the callback's code is ignored.
        switch (v.getId()) {
            // 设置
            case R.id.img_settings:
                AdManager.show(MainActivity.this, new AdShowListener() {
                    @Override
                    public void showFinish(int code) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                break;

            // 点击手机加速
            case R.id.phone_accelerate:
                AdManager.show(MainActivity.this, new AdShowListener() {
                    @Override
                    public void showFinish(int code) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, PhoneAccelerateActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                break;

            // 软件管理
            case R.id.appmanager:
                AdManager.show(MainActivity.this, new AdShowListener() {
                    @Override
                    public void showFinish(int code) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AppManagerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                break;
            // 垃圾清理
            case R.id.ccleaner:
                AdManager.show(MainActivity.this, new AdShowListener() {
                    @Override
                    public void showFinish(int code) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, CCleanerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the fields are nulled, pending handler messages are dropped so a delayed circle
        // message cannot reach a null view.
        ButterKnife.reset(this);
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onPause() {
        // Stops all work that would run while the screen is hidden. If finalPercentAnimator is
        // still running, cancelling it also fires its end listener, which starts pulses, a new
        // rotationSet and delayed circle messages. The rotationSet cancel, clearCircleAnimations
        // and removeCallbacksAndMessages that follow stop those too, so this order matters.
        super.onPause();
        MobCells.a(this);
        MobclickAgent.onPause(this);
        tvNum.setVisibility(View.GONE);
        if (roundRotator != null) {
            roundRotator.cancel();
        }
        if (initialPercentAnimator != null) {
            initialPercentAnimator.cancel();
        }
        if (finalPercentAnimator != null) {
            finalPercentAnimator.cancel();
        }
        if (rotationSet != null) {
            rotationSet.cancel();
        }
        clearCircleAnimations();
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onResume() {
        // Restarts the staggered circles with whichever sets are current, pulse or fade, since
        // onPause cleared them.
        super.onResume();
        MobCells.a(MainActivity.this, cellsView);
        MobclickAgent.onResume(this);
        startCircleAnimations();
    }

}
