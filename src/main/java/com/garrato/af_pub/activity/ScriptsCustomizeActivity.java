/*
 * Sets up the shared script-generation screen for script type 999 with its own layout, and returns
 * ScriptsProductDescActivity as the next activity class.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.ui.BaseAudioScriptsActivity2;

/**
 * 自定义话术
 */
public class ScriptsCustomizeActivity extends BaseAudioScriptsActivity2 {

    @Override
    public final int getLayoutId() {
        return R.layout.activity_generate_customize_scripts;
    }

    @Override
    public final int getScriptsType() {
        return 999;
    }

    @Override
    public final Class<?> getNextActivityClass() {
        return ScriptsProductDescActivity.class;
    }
}
