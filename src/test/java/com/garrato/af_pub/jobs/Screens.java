package com.garrato.af_pub.jobs;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Steps the tests take on screens: confirming a dialog, laying views out, leaving the main thread. */
final class Screens {
    private Screens() {
    }

    /** Presses the open confirm dialog's positive button and lets its action run. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the view out on a phone-sized screen, so that a list's rows exist. */
    static <T extends View> T laidOut(T view) {
        view.measure(0, 0);
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** Runs the work off the main thread, as Room requires, and returns its result. */
    static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }
}
