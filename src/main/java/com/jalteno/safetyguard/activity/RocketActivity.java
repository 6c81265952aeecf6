/*
 * Plays a one-second, accelerating flight of the rocket image up by the full screen height, asks
 * the system in the same onCreate to end other apps' background processes, and finishes the screen
 * when the flight ends.
 */
package com.jalteno.safetyguard.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;

import com.jalteno.safetyguard.uitls.KillProgress;

import tool.appcleaner.master.R;

/**
 * 火箭发射：the rocket flies up off the screen while the background processes are killed, then the
 * screen closes. RocketService opens it when the ball is released over the launch pad.
 */
public class RocketActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rocket);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Moving from 0 to minus the height in pixels, for example 0 to -1920, lifts the image by
        // exactly one screen, so a rocket that started on screen ends above it.
        ObjectAnimator flight = ObjectAnimator.ofFloat(findViewById(R.id.img_rocket), "translationY", 0f, -screenHeight);
        flight.setDuration(1000);
        flight.setInterpolator(new AccelerateInterpolator());
        flight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
                // Zero for both animations makes the screen vanish with no closing transition once
                // the rocket is gone.
                overridePendingTransition(0, 0);
            }
        });
        flight.start();
        KillProgress.killBackgroundProcesses(this);
    }
}
