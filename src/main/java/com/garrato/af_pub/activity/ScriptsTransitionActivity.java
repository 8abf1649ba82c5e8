/*
 * Supplies the base audio-scripts activity with its own layout, script type code 1 and
 * ScriptsProductDescActivity as the next activity class. Final overrides fix all three values.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.ui.BaseAudioScriptsActivity2;

/**
 * 过渡话术
 */
public class ScriptsTransitionActivity extends BaseAudioScriptsActivity2 {

    @Override
    public final int getLayoutId() {
        return R.layout.activity_generate_trans_scripts;
    }

    @Override
    public final int getScriptsType() {
        return 1;
    }

    @Override
    public final Class<?> getNextActivityClass() {
        return ScriptsProductDescActivity.class;
    }
}
