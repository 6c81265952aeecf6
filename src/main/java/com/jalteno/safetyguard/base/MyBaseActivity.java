/*
 * Gives every screen a fixed start-up order: after the framework's onCreate come init, then
 * initViews, then initContent, each empty unless a subclass overrides it.
 */
package com.jalteno.safetyguard.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. A screen sets itself up in one of init, initViews or initContent,
 * whichever it overrides; onCreate runs all three, so each screen's own runs once.
 */
public abstract class MyBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework's onCreate comes first, so the hooks run on a created activity that can
        // call setContentView.
        super.onCreate(savedInstanceState);
        init();
        initViews();
        initContent();
    }

    protected void init() {
    }

    protected void initViews() {
    }

    protected void initContent() {
    }
}
