/*
 * Supplies the base audio-scripts activity with its own layout, script type code 3 and
 * ScriptsAfterSaleActivity as the next activity class. Final overrides fix all three values.
 */
package com.garrato.af_pub.activity;

import com.garrato.af_pub.R;

import app.ui.BaseAudioScriptsActivity2;

/**
 * 优惠话术
 */
public class ScriptsPromotionActivity extends BaseAudioScriptsActivity2 {

    @Override
    public final int getLayoutId() {
        return R.layout.actvitiy_generate_promotion;
    }

    @Override
    public final int getScriptsType() {
        return 3;
    }

    @Override
    public final Class<?> getNextActivityClass() {
        return ScriptsAfterSaleActivity.class;
    }
}
