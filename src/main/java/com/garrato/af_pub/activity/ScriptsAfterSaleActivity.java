/*
 * Sets up the shared script-generation screen for script type 4 with its own layout, and returns
 * InteractionWelcomeActivity as the next activity class.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.ui.BaseAudioScriptsActivity2;

/**
 * 自定义售后
 */
public class ScriptsAfterSaleActivity extends BaseAudioScriptsActivity2 {

    @Override
    public final int getLayoutId() {
        return R.layout.activity_generate_after_scales;
    }

    @Override
    public final int getScriptsType() {
        return 4;
    }

    @Override
    public final Class<?> getNextActivityClass() {
        return InteractionWelcomeActivity.class;
    }
}
