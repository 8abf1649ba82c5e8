/*
 * Inflates a layout by its raw resource number under the app theme, then checks that two raw view
 * numbers find a TabLayout and the root itself, so a renumbered resource makes this test fail.
 */
package com.garrato.af_pub;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The code names layouts and views by number: the build must keep those numbers.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourcesTest {

    @Test
    public void homeLayoutInflatesUnderItsNumericIds() {
        // TabLayout is a Material view and needs an app theme to inflate.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View home = LayoutInflater.from(context).inflate(2131427368, null);
        assertTrue(home.findViewById(2131231395) instanceof TabLayout);
        assertTrue(home.findViewById(2131231143) == home);
    }
}
