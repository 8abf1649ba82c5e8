/*
 * Lets the user choose a voice for a plan from a server list of trial voices, set a gender, and
 * record new cloned voices. onCreate reads the plan and page type from the intent, presets the
 * gender from the plan and requests the voice list. The confirm button saves the selected row's
 * voice to the plan, asking first when it differs from the current one. Recording is started for a
 * result, and a successful return reloads the list. Audio preview state, player and playingIcon,
 * is released and reset before recording starts and in onStop and onDestroy.
 */
package com.garrato.af_pub.activity;

import app.plan.PlanManager;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.plans.PlanDetails;

import app.core2.CallbackDispatcher;
import app.playback.BaseActivity;
import app.ui.ActivityInsetsHandler;
import app.ui.ItemActionClickListener;
import app.ui.PendingSaveAction;
import app.ui.VoiceItem;

import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.Logger;

import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VoiceActivity";

    /**
     * Static, refreshed in each onCreate, and read by the add-voice limit check.
     */
    public static int accountType;

    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public LinearLayout emptyLayout;
    public LinearLayout listLayout;
    public EmptyView emptyView;
    public RadioGroup genderGroup;
    public TextView confirmButton;
    public TextView refreshButton;
    public TextView addVoiceButton;
    public RelativeLayout editPanel;
    public LinearLayout createPanel;
    public ScrollView scrollView;
    public LinearLayout bottomLayout;

    public String pageType;
    public PlanDetails planDetails;
    public PlanManager planStore;
    /**
     * Cloned voices the user owns; its size decides whether another can be added.
     */
    public ArrayList voiceList;
    /**
     * The plan's current voice id; null means no current voice, so confirming saves without
     * asking.
     */
    public String selectedAudioId;

    /**
     * Preview player and its playing icon; both are cleared after playback is stopped.
     */
    public MediaPlayer player;
    public ImageView playingIcon;
    /**
     * Row the user last picked; its tag must be a VoiceItem.
     */
    public View selectedItemView;

    public ArrayList voiceItems;

    /**
     * Frees the preview player. A failed release is logged and not thrown.
     */
    public final void releasePlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("\u91ca\u653e\u8d44\u6e90\u5931\u8d25: ");
                sb.append(e.getMessage());
                Logger.error(TAG, sb.toString());
            }
            // Nulled even when release fails, so the player is never reused.
            player = null;
        }
    }

    /**
     * Puts the idle image on the given icon and clears playingIcon; a null icon leaves playingIcon
     * as it is.
     */
    public final void resetPlayIcon(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(2131165469);
            playingIcon = null;
        }
    }

    /**
     * Requests the first page of up to 20 trial voices; the reply goes to a CallbackDispatcher
     * built with code 17 and this activity.
     */
    public final void loadVoices() {
        String url = "/api/audio/triallist";
        JsonObject json = new JsonObject();
        json.addProperty("pageSize", Integer.valueOf(20));
        json.addProperty("pageNum", Integer.valueOf(1));
        String body = json.toString();
        CallbackDispatcher callback = new CallbackDispatcher(17, this);
        HttpUtils.postJson(url, body, callback);
    }

    /**
     * A gender button must be checked, since its tag supplies the sex; with none checked,
     * findViewById gets -1 and the cast result is null.
     */
    public final void confirmVoice(String audioId, String audioName) {
        int checkedId = genderGroup.getCheckedRadioButtonId();
        RadioButton selected = (RadioButton) findViewById(checkedId);
        String sex = (String) selected.getTag();
        planDetails.setVoice(audioId, audioName, sex);
        // The plan is saved before the activity finishes, so the caller sees the new voice.
        planStore.savePlan(planDetails);
        finish();
    }

    /**
     * Each voice becomes a VoiceItem. A missing key throws JSONException and aborts the whole list.
     */
    public static ArrayList parseVoices(VoiceActivity voiceActivity, JSONArray voiceArray)
            throws JSONException {
        ArrayList voices = new ArrayList();
        for (int i = 0; i < voiceArray.length(); i++) {
            // JSON "id" maps to VoiceItem.id, "audioName" to name, "trialUrl" to url and "type" to
            // type.
            JSONObject voiceObj = voiceArray.getJSONObject(i);
            String audioName = voiceObj.getString("audioName");
            String voiceType = voiceObj.getString("type");
            String audioId = voiceObj.getString("id");
            String trialUrl = voiceObj.getString("trialUrl");

            VoiceItem item = new VoiceItem();
            item.id = audioId;
            item.name = audioName;
            item.url = trialUrl;
            item.type = voiceType;

            voices.add(item);
        }
        return voices;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The selected row's tag must be a VoiceItem. With no current voice, or the same one, the
        // voice is saved immediately.
        if (id == 2131231470) {
            if (selectedItemView != null) {
                VoiceItem tag = (VoiceItem) selectedItemView.getTag();
                String name = tag.id;
                String desc = tag.name;
                String audioId = name;
                String audioName = desc;
                if (selectedAudioId != null) {
                    if (selectedAudioId.equals(audioId)) {
                        confirmVoice(audioId, audioName);
                    } else {
                        // A different voice regenerates the audio, so ask first
                        String audioId2 = audioId;
                        String desc2 = desc;
                        AppUtils.showConfirmDialog(this, "\u63d0\u793a", "\u6ce8\u610f\uff1a\u66f4\u6362\u97f3\u8272\u4f1a\u89e6\u53d1\u8bed\u97f3\u91cd\u65b0\u751f\u6210\uff0c\u8fd9\u5c06\u6d88\u8017\u60a8\u7684\u8bed\u97f3\u989d\u5ea6\uff0c\u662f\u5426\u786e\u5b9a\u66f4\u6362\uff1f", "\u786e\u5b9a", "\u53d6\u6d88",
                        new PendingSaveAction(this, audioId2, desc2, tag), null);
                    }
                } else {
                    confirmVoice(audioId, audioName);
                }
            } else {
                Toast.makeText(this, "\u8bf7\u9009\u62e9\u8bed\u97f3", 0).show();
            }
        } else if (id == 2131231045) {
            // Closes the screen without saving.
            finish();
        } else if (id == 2131231556) {
            // Reloads the voice list from the server.
            loadVoices();
        } else if (id == 2131231500) {
            // Stops preview playback first, so audio does not keep playing while recording.
            releasePlayer();
            resetPlayIcon(playingIcon);
            Intent intent = new Intent(this, RecordVoiceActivity.class);
            // Request code 1002 is matched in onActivityResult to reload voices.
            startActivityForResult(intent, 1002);
        } else if (id == 2131231450) {
            int accountType = VoiceActivity.accountType;
            // Account types 2 and 3 may keep up to three cloned voices, others only one
            if (accountType == 2 || accountType == 3) {
                // The block applies at exactly three: with two voices recording is allowed, and
                // with three the limit dialog is shown instead.
                if (voiceList.size() == 3) {
                    AppUtils.showConfirmDialog(this, "\u63d0\u793a", "\u60a8\u6700\u591a\u53ef\u514b\u9686\u4e09\u4e2a\u97f3\u8272\uff0c\u8bf7\u5220\u9664\u5176\u4ed6\u514b\u9686\u97f3\u8272\u540e\u518d\u5c1d\u8bd5\u65b0\u589e", "\u786e\u5b9a", "", null, null);
                } else {
                    releasePlayer();
                    resetPlayIcon(playingIcon);
                    Intent intent = new Intent(this, RecordVoiceActivity.class);
                    startActivityForResult(intent, 1002);
                }
            } else if (!voiceList.isEmpty()) {
                AppUtils.showConfirmDialog(this, "\u63d0\u793a", "\u60a8\u6700\u591a\u53ef\u514b\u9686\u4e00\u4e2a\u97f3\u8272\uff0c\u8bf7\u5220\u9664\u5176\u4ed6\u514b\u9686\u97f3\u8272\u540e\u518d\u5c1d\u8bd5\u65b0\u589e", "\u786e\u5b9a", "", null, null);
            } else {
                releasePlayer();
                resetPlayIcon(playingIcon);
                Intent intent = new Intent(this, RecordVoiceActivity.class);
                startActivityForResult(intent, 1002);
            }
        }
    }

    /**
     * Each delete button is bound to its voice's place in voiceList, which shifts as voices are
     * deleted; the remaining rows' buttons are bound again to their voices' new places.
     */
    public final void rebindDeleteButtons() {
        // listLayout holds rows, and each row holds one cell per voice, with the VoiceItem as the
        // cell's tag.
        for (int rowIndex = 0; rowIndex < listLayout.getChildCount(); rowIndex++) {
            ViewGroup row = (ViewGroup) listLayout.getChildAt(rowIndex);
            for (int cellIndex = 0; cellIndex < row.getChildCount(); cellIndex++) {
                View cell = row.getChildAt(cellIndex);
                // indexOf looks up each cell's tag afresh; a cell whose voice is no longer in
                // voiceList gets -1.
                cell.findViewById(com.garrato.af_pub.R.id.iv_voice_delete).setOnClickListener(new ItemActionClickListener(this, voiceList.indexOf(cell.getTag()), 0));
            }
        }
    }

    /**
     * Shows the empty layout or the list, never both; 0 is View.VISIBLE and 8 is View.GONE.
     */
    public final void updateEmptyState() {
        if (voiceList.isEmpty()) {
            emptyLayout.setVisibility(0);
            listLayout.setVisibility(8);
        } else {
            emptyLayout.setVisibility(8);
            listLayout.setVisibility(0);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled recording leaves the list as it is.
        if (requestCode == 1002 && resultCode == -1) {
            loadVoices();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131427395);

        View rootView = findViewById(2131231143);
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(25);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsHandler);

        headerLayout = (LinearLayout) findViewById(2131231095);
        footerLayout = (LinearLayout) findViewById(2131231094);
        emptyLayout = (LinearLayout) findViewById(2131231111);
        listLayout = (LinearLayout) findViewById(2131231102);
        addVoiceButton = (TextView) findViewById(2131231450);
        confirmButton = (TextView) findViewById(2131231470);
        confirmButton.setOnClickListener(this);
        TextView recordButton = (TextView) findViewById(2131231500);
        editPanel = (RelativeLayout) findViewById(2131231306);
        createPanel = (LinearLayout) findViewById(2131231104);
        scrollView = (ScrollView) findViewById(2131231389);
        emptyView = (EmptyView) findViewById(2131231005);
        refreshButton = (TextView) findViewById(2131231556);
        bottomLayout = (LinearLayout) findViewById(2131231101);
        ((ImageView) findViewById(2131231045)).setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        genderGroup = (RadioGroup) findViewById(2131231337);
        recordButton.setOnClickListener(this);
        addVoiceButton.setOnClickListener(this);

        // getExtras can return null, so the launching intent must carry extras, including planId.
        BaseBundle extras = getIntent().getExtras();
        String planId = extras.getString("planId");
        this.pageType = extras.getString("pageType");

        planStore = PlanManager.getInstance(getBaseContext());
        planDetails = planStore.getPlan(planId);

        // Only "male" or "female" check a button; any other value leaves the group unchecked until
        // the user picks one.
        String sex = planDetails.getSecondaryVoice();
        if ("male".equals(sex)) {
            genderGroup.check(2131231286);
        } else if ("female".equals(sex)) {
            genderGroup.check(2131231284);
        }

        // Read before the list loads, so the add-voice check uses the current account type.
        VoiceActivity.accountType = AppUtils.getAccountType(this);
        StringBuilder sb = new StringBuilder();
        sb.append("initArguments: \u8bfb\u53d6\u8d26\u6237\u7c7b\u578b: ");
        sb.append(accountType);
        Logger.debug(TAG, sb.toString());

        loadVoices();

        // "edit" shows the edit panel and "create" shows the create panel, each with its own
        // confirm label; any other page type shows neither.
        if (Objects.equals(this.pageType, "edit")) {
            editPanel.setVisibility(0);
            Logger.debug(TAG, "onCreate: \u6309\u7f16\u8f91\u5904\u7406");
            confirmButton.setText("\u786e\u8ba4");
        } else if (Objects.equals(this.pageType, "create")) {
            createPanel.setVisibility(0);
            Logger.debug(TAG, "onCreate: \u6309\u521b\u5efa\u5904\u7406");
            confirmButton.setText("\u5b8c\u6210");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Resets the icon before releasing the player, so a playing row goes back to its idle
        // image.
        if (playingIcon != null) {
            resetPlayIcon(playingIcon);
        }
        releasePlayer();
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Stops preview when the screen leaves view; resetPlayIcon ignores a null icon.
        releasePlayer();
        resetPlayIcon(playingIcon);
    }
}
