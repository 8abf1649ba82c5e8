/*
 * Exercises the voice list and voice recording screens against a signed-in StubServer holding one
 * voice, with a fresh plan store and plan for each test. voices() builds VoiceActivity for the
 * plan in edit mode and keeps laying out its window while it waits for the server's list to fill
 * listLayout. Tests choose a voice for the plan and delete voices one at a time while one plays.
 * They also check how many clones each account type may start, and use cloned() to record, refuse
 * a short take and clone on the server before saving or leaving. Results are read back both from
 * the plan store and from the server's own lists.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.plans.PlanDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.plan.PlanManager;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoicesTest {
    private StubServer server;
    private Context context;
    /**
     * Id of the plan made in setUp; plan() looks it up again every time it is needed.
     */
    private String planId;
    /**
     * Id the server gave to the one voice it starts with.
     */
    private String voiceId;

    @Before
    public void setUp() throws Exception {
        // Reset before the plan is added, so only this test's plan exists.
        Plans.resetStore();
        server = Stub.signedIn();
        context = RuntimeEnvironment.getApplication();
        planId = Plans.add(new PlanDetails("x", "声音方案", "douyin"));
        voiceId = server.addVoice("我的声音");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads from PlanManager on each call instead of keeping an object, so changes saved by the
     * screen are seen.
     */
    private PlanDetails plan() {
        return PlanManager.getInstance(context).getPlan(planId);
    }

    /** The voices screen with its list loaded from the server and laid out. */
    private VoiceActivity voices() throws InterruptedException {
        VoiceActivity screen = Robolectric.buildActivity(VoiceActivity.class,
                new Intent(context, VoiceActivity.class).putExtra("planId", planId).putExtra("pageType", "edit")).setup().get();
        View root = screen.getWindow().getDecorView();
        Stub.await(() -> {
            // Measure and layout at 1080×1920 run on every poll, so rows added when the server's
            // answer arrives are laid out before the check.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return screen.voiceList != null && screen.listLayout.getChildCount() > 0;
        });
        return screen;
    }

    private View firstVoice(VoiceActivity screen) {
        // Each row of listLayout is a container; its first child takes the clicks and holds the
        // play and delete icons.
        return ((ViewGroup) screen.listLayout.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void aListedVoiceIsChosenForThePlanAndNoChoiceRefused() throws Exception {
        VoiceActivity screen = voices();
        assertEquals(1, screen.voiceList.size());
        screen.findViewById(2131231470).performClick();
        // Clicking this view before any voice is chosen is refused with this toast.
        assertEquals("请选择语音", ShadowToast.getTextOfLatestToast());
        // One gender is checked from the start, and the checked one's tag is stored.
        assertEquals(2131231284, screen.genderGroup.getCheckedRadioButtonId());
        // The tag of the radio button checked here is what the plan later stores as its secondary
        // voice, male.
        screen.genderGroup.check(2131231286);
        firstVoice(screen).performClick();
        screen.findViewById(2131231470).performClick();
        assertEquals(voiceId, plan().getVoiceId());
        assertEquals("male", plan().getSecondaryVoice());
        // A successful choice finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theChosenVoiceIsDeletedWithoutLeavingTheScreen() throws Exception {
        // The voice is already the plan's choice, so deleting it must also clear the plan's voice
        // id.
        plan().setVoice(voiceId, "我的声音", "female");
        PlanManager.getInstance(context).savePlan(plan());
        VoiceActivity screen = voices();
        firstVoice(screen).findViewById(com.garrato.af_pub.R.id.iv_voice_delete).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation's positive button reads 删除 (delete).
        assertEquals("删除", confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        Screens.confirm();
        Stub.await(() -> screen.voiceList.isEmpty());
        assertTrue(server.voices.isEmpty());
        assertNull(plan().getVoiceId());
        // Unlike choosing a voice, deleting one keeps the screen open and empties the list layout.
        assertFalse(screen.isFinishing());
        assertEquals(0, screen.listLayout.getChildCount());
    }

    @Test
    public void deletingVoicesOneAfterAnotherRemovesEachItsOwnAndStopsTheOnePlaying() throws Exception {
        // A second voice gives the list two rows, so the test can check which row each delete
        // removes.
        server.addVoice("第二个声音");
        VoiceActivity screen = voices();
        assertEquals(2, screen.voiceList.size());
        // The host's player knows the trial clip as a one-second piece of audio.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                ((app.ui.VoiceItem) screen.voiceList.get(0)).url), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so playback can
        // start; a set playingIcon shows it began.
        firstVoice(screen).findViewById(com.garrato.af_pub.R.id.iv_voice_play).performClick();
        assertTrue(screen.playingIcon != null);
        firstVoice(screen).findViewById(com.garrato.af_pub.R.id.iv_voice_delete).performClick();
        Screens.confirm();
        Stub.await(() -> screen.voiceList.size() == 1);
        // Deleting the playing voice stops playback, clearing both the icon and the player.
        assertNull(screen.playingIcon);
        assertNull(screen.player);
        // The voice left was the list's second; its delete removes it, not another.
        assertEquals("第二个声音", ((app.ui.VoiceItem) screen.voiceList.get(0)).name);
        firstVoice(screen).findViewById(com.garrato.af_pub.R.id.iv_voice_delete).performClick();
        Screens.confirm();
        Stub.await(() -> screen.voiceList.isEmpty());
        assertTrue(server.voices.isEmpty());
    }

    @Test
    public void aBasicAccountClonesOneVoiceAndAPremiumOneUpToThree() throws Exception {
        VoiceActivity screen = voices();
        // With no account_type stored, this view opens a dialog and no RecordVoiceActivity is
        // started.
        screen.findViewById(2131231450).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());

        // commit writes synchronously, so the next screen already reads account type 2 when it is
        // built.
        context.getSharedPreferences("account_info", 0).edit().putInt("account_type", 2).commit();
        VoiceActivity premium = voices();
        premium.findViewById(2131231450).performClick();
        assertEquals(com.garrato.af_pub.activity.RecordVoiceActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
        // Two more voices make three with the one from setUp; the new screen must list all three
        // before the click is refused.
        server.addVoice("第二个");
        server.addVoice("第三个");
        VoiceActivity full = voices();
        Stub.await(() -> full.voiceList.size() == 3);
        full.findViewById(2131231450).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(org.robolectric.Shadows.shadowOf(full).getNextStartedActivity());
        assertTrue(String.valueOf(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText())
                .contains("最多可克隆三个音色"));
    }

    /** Records (a too-short take refused, then twelve seconds) and clones the recording. */
    private com.garrato.af_pub.activity.RecordVoiceActivity cloned() throws Exception {
        // Granted before the activity is built, so recording can start.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.garrato.af_pub.activity.RecordVoiceActivity record =
                Robolectric.buildActivity(com.garrato.af_pub.activity.RecordVoiceActivity.class).setup().get();
        record.findViewById(com.garrato.af_pub.R.id.btn_start_record).performClick();
        record.findViewById(com.garrato.af_pub.R.id.btn_stop_record).performClick();
        // Stopping right after starting gives a take under the 10-second minimum, which is refused
        // with this toast.
        assertEquals("录音时间太短，至少需要10秒", ShadowToast.getTextOfLatestToast());
        record.findViewById(com.garrato.af_pub.R.id.btn_start_record).performClick();
        // Twelve seconds pass.
        record.recordStartTime -= 12000;
        record.findViewById(com.garrato.af_pub.R.id.btn_stop_record).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("录制完成"));
        record.findViewById(com.garrato.af_pub.R.id.btn_start_clone).performClick();
        // audioId is set once the server's clone answer arrives, and the server then holds exactly
        // one clone.
        Stub.await(() -> record.audioId != null);
        assertEquals(1, server.clones.size());
        return record;
    }

    @Test
    public void aRecordingOfTenSecondsOrMoreIsClonedAndSavedUnderAName() throws Exception {
        com.garrato.af_pub.activity.RecordVoiceActivity record = cloned();
        // The clone's trial comes from the server.
        record.findViewById(com.garrato.af_pub.R.id.play_icon).performClick();
        Stub.await(() -> record.playbackPath != null);
        // The trial path is the server's base URL plus /files/voices/, the audio id and .wav; for
        // id abc that is base + /files/voices/abc.wav.
        assertEquals(server.baseUrl() + "/files/voices/" + record.audioId + ".wav", record.playbackPath);
        record.findViewById(com.garrato.af_pub.R.id.btn_save_voice).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog save = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        save.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty name is refused with a toast, and the same dialog is used again for the second
        // try.
        assertEquals("音色名称不能为空", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) save.findViewById(com.garrato.af_pub.R.id.dialog_et_edit_nickname)).setText("我的新声音");
        save.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved voice joins the one from setUp as the server's second entry, carrying the
        // typed name in audioName.
        Stub.await(() -> server.voices.size() == 2);
        assertEquals("我的新声音", server.voices.get(1).get("audioName").getAsString());
    }

    @Test
    public void leavingWithoutSavingDeletesTheCloneOnTheServer() throws Exception {
        com.garrato.af_pub.activity.RecordVoiceActivity record = cloned();
        // Backing out without saving must make the server drop the clone, while its voices still
        // hold only setUp's voice.
        record.findViewById(com.garrato.af_pub.R.id.back_leftBtn).performClick();
        Stub.await(() -> server.clones.isEmpty());
        assertTrue(server.clones.isEmpty());
        assertEquals(1, server.voices.size());
    }
}
