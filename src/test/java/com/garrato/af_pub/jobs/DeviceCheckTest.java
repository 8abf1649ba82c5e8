/*
 * Checks the device-check screen's record and play buttons under Robolectric. setUp registers a
 * wired headset as the only audio input and opens the screen; each test then grants or denies the
 * microphone permission, clicks a button, and asserts on the activity's recording, recorder and
 * player fields and on the button labels.
 */
package com.garrato.af_pub.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.DeviceCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {
    private DeviceCheckActivity activity;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The headset is given to the shadow AudioManager before the activity is built, so the
        // screen starts with a microphone input present.
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        Shadows.shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setInputDevices(Collections.singletonList(headset));
        activity = Robolectric.buildActivity(DeviceCheckActivity.class).setup().get();
    }

    @Test
    public void recordingStartsWithTheMicrophoneAndTheSamplePlays() {
        // The permission is granted after setUp has built the activity, so it only matters when
        // the record button is clicked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.record_button).performClick();
        assertTrue(activity.recording);
        assertNotNull(activity.recorder);
        assertNotNull(activity.player);
        assertEquals("停止", String.valueOf(((TextView) activity.findViewById(R.id.record_button)).getText()));
        // The same button toggles: this second click ends the recording the first one started.
        activity.findViewById(R.id.record_button).performClick();
        assertTrue(!activity.recording);
    }

    @Test
    public void thePlayButtonStopsThePlayingRecording() {
        TextView play = activity.findViewById(R.id.play_button);
        assertEquals("播放", String.valueOf(play.getText()));
        play.performClick();
        assertNotNull(activity.playbackPlayer);
        assertEquals("停止", String.valueOf(play.getText()));
        play.performClick();
        // Stopping playback sets playbackPlayer back to null as well as restoring the play label.
        assertTrue(activity.playbackPlayer == null);
        assertEquals("播放", String.valueOf(play.getText()));
    }

    @Test
    public void withoutTheMicrophoneItAsksFirst() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.record_button).performClick();
        assertTrue(!activity.recording);
        // Robolectric records the permission request, so the test checks that exactly the
        // microphone permission was asked for.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
