package app.core2;

import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garrato.af_pub.activity.AddScriptActivity;
import com.garrato.af_pub.activity.AiProductDescScriptsActivity;
import com.garrato.af_pub.activity.AiPromotionScriptsActivity;
import com.garrato.af_pub.activity.AiRoomMsgScriptsActivity;
import com.garrato.af_pub.activity.AiTransitionScriptsActivity;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.activity.VoiceActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfoAdapter;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.asset.LoadCallback;
import app.session.ResourceWrapper;
import app.task.ActionRunnable;
import app.task.DispatchTask;
import app.task.SampleBuffer;
import app.settings.PlanListAdapter;
import app.tasks.TaskRunner;
import app.text.DispatchRunnable;
import app.ui.LoginResponseTask;
import app.ui.PendingAction;
import app.ui.ProductDescRefreshTask;
import app.ui.PromotionRefreshTask;
import app.ui.ScriptProgressRunnable;
import app.ui.TaskRunnable;
import app.ui.TransitionTask;
import app.ui.UiRefreshRunnable;
import app.ui.VoiceListRefreshTask;
import app.core3.Logger;
import app.core3.ResponseCallback;
import app.core3.VoiceResultCallback;
import app.plan.PlanManager;
import app.text.StringJoiner;
import app.audiocompat.AttributesHelper;
import app.jobs.IndexedTask;
import compat.NotificationAudioCompat;
import app.mediautil.ByteReader;
import app.mediautil.ByteUtil;
import app.mediautil.LogUtil;
import app.collect.ReadOnlyList;
import app.menu.Menu;
import app.menu.MenuImpl;
import app.menu.PanelEntry;
import app.menu.PanelHost;
import app.menu.PanelListener;
import app.menu.PanelScheduler;
import app.menu.PanelState;
import app.menu.ShowRunnable;
import app.widget.MenuCallback;
import app.widget.MenuHost;
import app.widget.MenuItemClickListener;
import app.widget.MenuPresenterImpl;
import app.widget.ResultCallback;
import app.audio.SinkErrorRunnable;
import app.audio.SinkHost;
import app.playback.ConfigData;
import app.playback.PairData;
import app.marker.CallbackMarker;
import media.decoder.DecoderHandle;

/**
 * One object serves many callback roles, and kind decides which one. payload must have the type
 * that kind's branch casts to, or the cast throws ClassCastException. Kinds with no case of their
 * own fall into each switch's default branch.
 */
public class CallbackDispatcher implements ResultCallback, LoadCallback, VoiceResultCallback, ResponseCallback, PanelListener, PanelScheduler, MenuCallback, CallbackMarker {
    public final int kind;
    public Object payload;

    /**
     * Kind 23 leaves payload null, so none of its methods may read payload. Kind 29 gets an
     * IndexedTask(19), and every other kind gets a fresh TaskRunner for setFlag.
     */
    public CallbackDispatcher(int i) {
        this.kind = i;
        switch (i) {
            case 23:
                return;
            case 29:
                this.payload = new IndexedTask(19);
                return;
            default:
                this.payload = new TaskRunner();
                return;
        }
    }

    /**
     * Builds the AudioAttributes for an AudioConfig and keeps them in payload under kind 0. Only
     * the content type comes from the config.
     */
    public CallbackDispatcher(AudioConfig audioConfig) {
        this.kind = 0;
        // Usage 1 is AudioAttributes.USAGE_MEDIA and flags start at 0. The version-gated helpers
        // below may change the builder further.
        AudioAttributes.Builder usage = new AudioAttributes.Builder().setContentType(audioConfig.contentType).setFlags(0).setUsage(1);
        int sdkInt = Build.VERSION.SDK_INT;
        // Each helper runs only at or above its API level (29, then 32). Older devices keep the
        // builder's defaults for those settings.
        if (sdkInt >= 29) {
            NotificationAudioCompat.allowAllCapture(usage);
        }
        if (sdkInt >= 32) {
            AttributesHelper.configureSpatialization(usage);
            AttributesHelper.configureHaptics(usage);
        }
        this.payload = usage.build();
    }

    public CallbackDispatcher(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public boolean shouldPanelOpen(Menu menu) {
        // Opening the host's current menu again is refused before any listener is asked.
        MenuHost menuHost = (MenuHost) this.payload;
        if (menu == menuHost.currentMenu) {
            return false;
        }
        ((MenuImpl) menu).menuItem.getClass();
        PanelListener panelListener = menuHost.listener;
        // With no listener set, the panel never opens.
        return panelListener != null ? panelListener.shouldPanelOpen(menu) : false;
    }

    private final void releaseMenu(Menu menu) {
    }

    /** Reads the caption service descriptor (tag 134) into caption formats. */
    public List readCaptionFormats(SampleBuffer sampleBuffer) {
        ByteReader byteReader = new ByteReader((byte[]) sampleBuffer.data);
        // If no tag-134 descriptor is present, the list held in payload is returned unchanged.
        List list = (ReadOnlyList) this.payload;
        while (byteReader.bytesLeft() > 0) {
            int unsignedByte = byteReader.readUnsignedByte();
            int unsignedByte2 = byteReader.readUnsignedByte();
            // Each descriptor is a tag byte and a length byte followed by that many body bytes.
            // The end offset is taken now, so the jump at the bottom skips any bytes the parser
            // did not read.
            int position = byteReader.position + unsignedByte2;
            // A second 134 descriptor replaces the list from an earlier one, so the last one wins.
            if (unsignedByte == 134) {
                ArrayList arrayList = new ArrayList();
                list = arrayList;
                // Only the low 5 bits count services, so there are 0 to 31 entries per descriptor.
                int unsignedByte3 = byteReader.readUnsignedByte() & 31;
                for (int i = 0; i < unsignedByte3; i++) {
                    String readString = byteReader.readString(3, StandardCharsets.UTF_8);
                    int unsignedByte4 = byteReader.readUnsignedByte();
                    // Bit 7 set means a CEA-708 service and clear means CEA-608.
                    boolean z = (unsignedByte4 & 128) != 0;
                    String str = "application/cea-608";
                    if (z) {
                        // The channel is the low 6 bits, so a byte of 0x85 gives 708 service 5.
                        unsignedByte4 &= 63;
                        str = "application/cea-708";
                    } else {
                        // 608 entries always use channel 1.
                        unsignedByte4 = 1;
                    }
                    byte readUnsignedByte = (byte) byteReader.readUnsignedByte();
                    // The byte after the flags byte is not used.
                    byteReader.skipBytes(1);
                    List singletonList;
                    if (z) {
                        // For 708 entries, bit 6 of the flags byte becomes a one-byte init data of
                        // {1} when set and {0} when clear. 608 entries get no init data.
                        boolean z2 = (readUnsignedByte & 64) != 0;
                        byte[] bArr2 = ByteUtil.EMPTY;
                        singletonList = Collections.singletonList(z2 ? new byte[]{1} : new byte[]{0});
                    } else {
                        singletonList = null;
                    }
                    FormatBuilder formatBuilder = new FormatBuilder();
                    formatBuilder.sampleMimeType = MimeTypes.normalize(str);
                    formatBuilder.language = readString;
                    formatBuilder.channelNumber = unsignedByte4;
                    formatBuilder.initData = singletonList;
                    Format format = new Format(formatBuilder);
                    arrayList.add(format);
                }
            }
            // Moves to the descriptor's declared end whatever the tag was.
            byteReader.setPosition(position);
        }
        return list;
    }

    public void onAudioSinkError(Exception exc) {
        LogUtil.logError("MediaCodecAudioRenderer", "Audio sink error", exc);
        PlanManager planManager = ((SinkHost) this.payload).manager;
        Handler handler = (Handler) planManager.handler;
        // When the manager has no handler the error is only logged and nobody else is told.
        if (handler != null) {
            handler.post(new SinkErrorRunnable(planManager, exc, 5));
        }
    }

    public boolean canHandle(String mediaId) {
        return false;
    }

    public DecoderHandle getSummary() {
        return null;
    }

    @Override
    public void onResult(int i, Serializable serializable) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors, so for them serializable must be a Throwable or
        // the cast throws. Codes with no name, 9 among them, log an empty message.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.payload).setResultCode(i);
    }

    @Override
    public void onIntChanged(int i) {
    }

    @Override
    public void onIndexChanged(int i) {
    }

    public void setFlag(int i, boolean z) {
        TaskRunner taskRunner = (TaskRunner) this.payload;
        if (z) {
            taskRunner.start(i);
        } else {
            // Clearing a flag starts nothing, but it still throws if payload is null.
            taskRunner.getClass();
        }
    }

    @Override
    public void onSuccess(String str) {
        // Network result for the screen in payload. Each script kind appends the returned strings
        // to that screen's list, shows progress against its target, then asks for the next batch.
        switch (this.kind) {
            case 8:
                final AiProductDescScriptsActivity aiProductDescScriptsActivity = (AiProductDescScriptsActivity) this.payload;
                try {
                    // Any missing field, wrong JSON type or parse error lands in the catch, which
                    // resets the screen's state and reports on the UI thread.
                    JsonObject asJsonObject = JsonParser.parseString(str).getAsJsonObject();
                    JsonObject asJsonObject2 = asJsonObject.getAsJsonObject("data");
                    JsonArray asJsonArray = asJsonObject2.getAsJsonArray("scripts");
                    aiProductDescScriptsActivity.usedTemplateIds = asJsonObject2.get("usedTemplateIds").getAsString();
                    for (JsonElement jsonElement : asJsonArray) {
                        aiProductDescScriptsActivity.unusedList.add(jsonElement.getAsString());
                    }
                    // The list is appended to and never cleared here, so the count covers items
                    // already held plus this batch.
                    int size = aiProductDescScriptsActivity.unusedList.size();
                    aiProductDescScriptsActivity.existingCount = size;
                    aiProductDescScriptsActivity.runOnUiThread(new ScriptProgressRunnable(aiProductDescScriptsActivity, size, aiProductDescScriptsActivity.totalCount, 2));
                    aiProductDescScriptsActivity.requestExpand();
                } catch (Exception e) {
                    Logger.errorWithException("AiProductDescScriptsActivity", "解析响应数据失败", e);
                    ProductDescRefreshTask productDescRefreshTask = new ProductDescRefreshTask(aiProductDescScriptsActivity, 0);
                    int i = AiProductDescScriptsActivity.INITIAL_POS;
                    aiProductDescScriptsActivity.runOnUiThread(productDescRefreshTask);
                    aiProductDescScriptsActivity.runOnUiThread(new DispatchRunnable(17, this));
                }
                return;
            case 9:
                final AiPromotionScriptsActivity aiPromotionScriptsActivity = (AiPromotionScriptsActivity) this.payload;
                try {
                    JsonObject asJsonObject3 = JsonParser.parseString(str).getAsJsonObject().getAsJsonObject("data");
                    JsonArray asJsonArray2 = asJsonObject3.getAsJsonArray("scripts");
                    aiPromotionScriptsActivity.scriptTemplateIds = asJsonObject3.get("usedTemplateIds").getAsString();
                    for (JsonElement jsonElement2 : asJsonArray2) {
                        aiPromotionScriptsActivity.pendingItems.add(jsonElement2.getAsString());
                    }
                    int size2 = aiPromotionScriptsActivity.pendingItems.size();
                    aiPromotionScriptsActivity.currentCount = size2;
                    aiPromotionScriptsActivity.runOnUiThread(new ScriptProgressRunnable(aiPromotionScriptsActivity, size2, aiPromotionScriptsActivity.targetCount, 3));
                    aiPromotionScriptsActivity.generateBatch();
                } catch (Exception e2) {
                    Logger.errorWithException("AiPromotionScriptsActivity", "解析响应数据失败", e2);
                    PromotionRefreshTask promotionRefreshTask = new PromotionRefreshTask(aiPromotionScriptsActivity, 0);
                    aiPromotionScriptsActivity.runOnUiThread(promotionRefreshTask);
                    aiPromotionScriptsActivity.runOnUiThread(new DispatchRunnable(18, this));
                }
                return;
            case 10:
                final AiRoomMsgScriptsActivity aiRoomMsgScriptsActivity = (AiRoomMsgScriptsActivity) this.payload;
                try {
                    JsonArray asJsonArray3 = JsonParser.parseString(str).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("messages");
                    Logger.debug("AiRoomMsgScriptsActivity", "onSuccess: " + asJsonArray3.size());
                    // An empty messages array skips the progress update, but the next batch is
                    // still requested.
                    if (!asJsonArray3.isEmpty()) {
                        for (JsonElement jsonElement3 : asJsonArray3) {
                            aiRoomMsgScriptsActivity.unusedList.add(jsonElement3.getAsString());
                        }
                        int size3 = aiRoomMsgScriptsActivity.unusedList.size();
                        aiRoomMsgScriptsActivity.existingCount = size3;
                        aiRoomMsgScriptsActivity.runOnUiThread(new ScriptProgressRunnable(aiRoomMsgScriptsActivity, size3, aiRoomMsgScriptsActivity.totalCount, 4));
                    }
                    int i3 = AiRoomMsgScriptsActivity.REQUEST_CODE;
                    aiRoomMsgScriptsActivity.generateBatchMessages();
                } catch (Exception e3) {
                    Logger.errorWithException("AiRoomMsgScriptsActivity", "解析响应数据失败", e3);
                    int i4 = AiRoomMsgScriptsActivity.REQUEST_CODE;
                    aiRoomMsgScriptsActivity.hideLoading();
                    aiRoomMsgScriptsActivity.runOnUiThread(new DispatchRunnable(19, this));
                }
                return;
            case 11:
                final AiTransitionScriptsActivity aiTransitionScriptsActivity = (AiTransitionScriptsActivity) this.payload;
                try {
                    JsonObject asJsonObject4 = JsonParser.parseString(str).getAsJsonObject();
                    Logger.verbose("AiTransitionScriptsActivity", "生成成功: " + asJsonObject4);
                    JsonObject asJsonObject5 = asJsonObject4.getAsJsonObject("data");
                    JsonArray asJsonArray4 = asJsonObject5.getAsJsonArray("scripts");
                    aiTransitionScriptsActivity.usedTemplateIds = asJsonObject5.get("usedTemplateIds").getAsString();
                    for (JsonElement jsonElement4 : asJsonArray4) {
                        aiTransitionScriptsActivity.extraList.add(jsonElement4.getAsString());
                    }
                    int size4 = aiTransitionScriptsActivity.extraList.size();
                    aiTransitionScriptsActivity.currentScripts = size4;
                    aiTransitionScriptsActivity.runOnUiThread(new ScriptProgressRunnable(aiTransitionScriptsActivity, size4, aiTransitionScriptsActivity.maxScripts, 5));
                    aiTransitionScriptsActivity.requestExpandScripts();
                } catch (Exception e4) {
                    Logger.errorWithException("AiTransitionScriptsActivity", "解析响应数据失败", e4);
                    TransitionTask transitionTask = new TransitionTask(aiTransitionScriptsActivity, 0);
                    int i5 = AiTransitionScriptsActivity.DEFAULT_STATE;
                    aiTransitionScriptsActivity.runOnUiThread(transitionTask);
                    aiTransitionScriptsActivity.runOnUiThread(new DispatchRunnable(20, this));
                }
                return;
            // Every kind without its own case, including values after 16, is treated as a
            // VoiceActivity.
            default:
                final VoiceActivity voiceActivity = (VoiceActivity) this.payload;
                StringJoiner.logWithValue("onResponse: ", str, "VoiceActivity");
                try {
                    JSONArray jSONArray = new JSONObject(str).getJSONObject("data").getJSONArray("rows");
                    // Zero rows and a filled list take different UI paths. The parsed voices are
                    // stored before the refresh is posted.
                    if (jSONArray.length() == 0) {
                        voiceActivity.runOnUiThread(new VoiceListRefreshTask(this, 0));
                    } else {
                        voiceActivity.voiceItems = VoiceActivity.parseVoices(voiceActivity, jSONArray);
                        voiceActivity.runOnUiThread(new VoiceListRefreshTask(this, 1));
                    }
                } catch (JSONException e5) {
                    voiceActivity.runOnUiThread(new ActionRunnable(this, 26, e5));
                }
                return;
            case 13:
                Logger.verbose("LoginActivity", "登录接口数据： " + str);
                final LoginActivity loginActivity = (LoginActivity) this.payload;
                // Login parsing happens in the posted task, so nothing here can throw on bad JSON.
                loginActivity.runOnUiThread(new LoginResponseTask(this, str, 1));
                return;
            case 14:
                final ReferenceQaActivity referenceQaActivity = (ReferenceQaActivity) this.payload;
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    Logger.debug("ReferenceQaActivity", "推荐问答数据: " + jSONObject);
                    // The data array is stored on the screen before the UI refresh is posted that
                    // reads it.
                    referenceQaActivity.recommendations = jSONObject.getJSONArray("data");
                    Logger.debug("ReferenceQaActivity", "推荐问答数据:成功 " + referenceQaActivity.recommendations);
                    referenceQaActivity.runOnUiThread(new DispatchRunnable(27, this));
                } catch (JSONException e6) {
                    referenceQaActivity.runOnUiThread(new ActionRunnable(this, 22, e6));
                }
                return;
            case 15:
                final SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                settingsActivity.runOnUiThread(new DispatchRunnable(29, this));
                return;
            case 16:
                final TranscriptScriptActivity transcriptScriptActivity = (TranscriptScriptActivity) this.payload;
                try {
                    for (JsonElement jsonElement5 : JsonParser.parseString(str).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("scripts")) {
                        transcriptScriptActivity.pending.add(jsonElement5.getAsString());
                    }
                    int size5 = transcriptScriptActivity.pending.size();
                    transcriptScriptActivity.savedCount = size5;
                    transcriptScriptActivity.runOnUiThread(new ScriptProgressRunnable(transcriptScriptActivity, size5, transcriptScriptActivity.totalCount, 6));
                    transcriptScriptActivity.submitRewrite();
                } catch (Exception e7) {
                    Logger.errorWithException("TranscriptScriptActivity", "解析响应数据失败", e7);
                    UiRefreshRunnable refreshRunnable = new UiRefreshRunnable(transcriptScriptActivity, 0);
                    transcriptScriptActivity.runOnUiThread(refreshRunnable);
                    transcriptScriptActivity.runOnUiThread(new TaskRunnable(0, this));
                }
        }
    }

    @Override
    public boolean onMenuItemSelected(Menu menu, MenuItem menuItem) {
        switch (this.kind) {
            case 19: {
                // Kind 19 never handles an item itself. The provider list must be empty, because
                // any element makes it throw.
                MenuItemClickListener clickListener = ((ActionMenuView) this.payload).C;
                if (clickListener != null) {
                    Iterator iterator = ((CopyOnWriteArrayList) ((MenuPresenterImpl) clickListener).host.menuHelper.providers).iterator();
                    if (iterator.hasNext()) {
                        throw StringJoiner.unexpectedElement(iterator);
                    }
                }
                return false;
            }
            default: {
                // With no pending action the item is reported as not handled.
                PendingAction pendingAction = (PendingAction) ((ResourceWrapper) this.payload).extra;
                boolean handled = false;
                if (pendingAction != null) {
                    HomeFragmentPlan homeFragmentPlan = (HomeFragmentPlan) pendingAction.target;
                    homeFragmentPlan.getClass();
                    int itemId = menuItem.getItemId();
                    // code is an index into the fragment's current plans array.
                    int i = pendingAction.code;
                    if (itemId == 2131230781) {
                        PlanManager planManager = homeFragmentPlan.planManager;
                        PlanDetails planDetails = planManager.getPlan(homeFragmentPlan.plans[i].getId());
                        if (planDetails != null) {
                            // A Gson round trip gives an independent copy of the plan. The adapter
                            // is needed so PlanScriptsInfo fields survive serialization.
                            Gson gson = new GsonBuilder().registerTypeAdapter(PlanScriptsInfo.class, new PlanScriptsInfoAdapter()).setPrettyPrinting().create();
                            String json = gson.toJson(planDetails);
                            PlanDetails planDetails2 = gson.fromJson(json, PlanDetails.class);
                            // The copy is marked by a "-复制" suffix on its display name.
                            planDetails2.setDisplayName(planDetails.getDisplayName() + "-复制");
                            planManager.addPlan(planDetails2);
                        }
                        // The list reloads from the manager even when no details were found.
                        // Adapter and fragment then share the same array.
                        PlanAbstract[] plans = homeFragmentPlan.plans = homeFragmentPlan.planManager.getPlans();
                        PlanListAdapter planListAdapter = homeFragmentPlan.planAdapter;
                        planListAdapter.plans = plans;
                        planListAdapter.notifyDataSetChanged();
                    } else {
                        // Any other item id returns false.
                        if (menuItem.getItemId() != 2131230783) {
                            return handled;
                        }
                        // The export plan id is stored before the folder-picker intent is handed
                        // on.
                        homeFragmentPlan.pendingExportPlanId = homeFragmentPlan.plans[i].getId();
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        ((androidx.fragment.app.o_2) pendingAction.argument).a(intent);
                    }
                    // Reached only for the two recognised items.
                    handled = true;
                }
                return handled;
            }
        }
    }

    @Override
    public void dismissPanel(Menu menu) {
        switch (this.kind) {
            case 19:
                // Only kind 19 forwards dismissal, and only when a presenter is set. Other kinds
                // ignore it.
                MenuPresenterImpl presenter = ((ActionMenuView) this.payload).u;
                if (presenter != null) {
                    presenter.dismissPanel(menu);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onFailure(int i, String str) {
        switch (this.kind) {
            case 8:
                final AiProductDescScriptsActivity aiProductDescScriptsActivity = (AiProductDescScriptsActivity) this.payload;
                // Failure mirrors success for each kind. Most script screens reset their state
                // before the error is shown.
                Log.d("AiProductDescScriptsActivity", "onFailure: 111" + str);
                int initialPos = AiProductDescScriptsActivity.INITIAL_POS;
                aiProductDescScriptsActivity.runOnUiThread(new ProductDescRefreshTask(aiProductDescScriptsActivity, 0));
                aiProductDescScriptsActivity.runOnUiThread(new ActionRunnable(this, 13, str));
                return;
            case 9:
                final AiPromotionScriptsActivity aiPromotionScriptsActivity = (AiPromotionScriptsActivity) this.payload;
                aiPromotionScriptsActivity.runOnUiThread(new PromotionRefreshTask(aiPromotionScriptsActivity, 0));
                aiPromotionScriptsActivity.runOnUiThread(new ActionRunnable(this, 14, str));
                return;
            case 10:
                final AiRoomMsgScriptsActivity aiRoomMsgScriptsActivity = (AiRoomMsgScriptsActivity) this.payload;
                aiRoomMsgScriptsActivity.runOnUiThread(new ActionRunnable(this, 15, str));
                return;
            case 11:
                int defaultState = AiTransitionScriptsActivity.DEFAULT_STATE;
                final AiTransitionScriptsActivity aiTransitionScriptsActivity = (AiTransitionScriptsActivity) this.payload;
                aiTransitionScriptsActivity.runOnUiThread(new TransitionTask(aiTransitionScriptsActivity, 0));
                aiTransitionScriptsActivity.runOnUiThread(new ActionRunnable(this, 16, str));
                return;
            default:
                final VoiceActivity voiceActivity = (VoiceActivity) this.payload;
                voiceActivity.runOnUiThread(new ActionRunnable(this, 27, str));
                Logger.error("VoiceActivity", "API请求失败: " + i + " - " + str);
                return;
            case 13:
                final LoginActivity loginActivity = (LoginActivity) this.payload;
                loginActivity.runOnUiThread(new LoginResponseTask(this, str, 0));
                return;
            case 14:
                final ReferenceQaActivity referenceQaActivity = (ReferenceQaActivity) this.payload;
                referenceQaActivity.runOnUiThread(new ActionRunnable(this, 23, str));
                return;
            case 15:
                final SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                // Settings gets the numeric code, not the message.
                settingsActivity.runOnUiThread(new DispatchTask(this, i, 4));
                return;
            case 16:
                final TranscriptScriptActivity transcriptScriptActivity = (TranscriptScriptActivity) this.payload;
                transcriptScriptActivity.runOnUiThread(new UiRefreshRunnable(transcriptScriptActivity, 0));
                transcriptScriptActivity.runOnUiThread(new ActionRunnable(this, 25, str));
        }
    }

    /**
     * Removes only the callbacks that scheduleShow posted with this menu as token.
     */
    @Override
    public void cancelPending(Menu menu, PanelState panelState) {
        ((PanelHost) this.payload).handler.removeCallbacksAndMessages(menu);
    }

    @Override
    public void onPanelClosed(Menu menu, boolean z) {
        // A closed MenuImpl's controller is disabled before the listener is told.
        if (menu instanceof MenuImpl) {
            ((MenuImpl) menu).presenter.getController().setEnabled(false);
        }
        MenuHost menuHost = (MenuHost) this.payload;
        PanelListener panelListener = menuHost.listener;
        if (panelListener != null) {
            panelListener.onPanelClosed(menu, z);
        }
    }

    @Override
    public void onResult(String str) {
        switch (this.kind) {
            case 7:
                // Null or empty results are ignored. Otherwise the text goes in at the cursor.
                if (!TextUtils.isEmpty(str)) {
                    AddScriptActivity addScriptActivity = (AddScriptActivity) this.payload;
                    int selectionStart = addScriptActivity.inputEdit.getSelectionStart();
                    addScriptActivity.inputEdit.getText().insert(selectionStart, str);
                    break;
                }
                break;
            default:
                if (!TextUtils.isEmpty(str)) {
                    CreateProductInfo createProductInfo = (CreateProductInfo) this.payload;
                    int selectionStart2 = createProductInfo.inputEdit.getSelectionStart();
                    createProductInfo.inputEdit.getText().insert(selectionStart2, str);
                    break;
                }
                break;
        }
    }

    public UUID getUniqueId() {
        return IdGenerator.instanceId;
    }

    @Override
    public void onFailure() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public ConfigData getConfig() {
        return (ConfigData) this.payload;
    }

    public int getLevel() {
        return 1;
    }

    @Override
    public void scheduleShow(Menu menu, PanelState state) {
        PanelHost panelHost = (PanelHost) this.payload;
        // A null token clears every pending show, not only this menu's.
        panelHost.handler.removeCallbacksAndMessages(null);
        ArrayList entries = panelHost.entries;
        int index = -1;
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            if (menu == ((PanelEntry) entries.get(i)).menu) {
                index = i;
                break;
            }
        }
        // A menu not in the list schedules nothing. Earlier pending shows are already cancelled by
        // then.
        if (index == -1) {
            return;
        }
        // The entry after the menu, or null when the menu is last.
        PanelEntry entry = index + 1 < entries.size() ? (PanelEntry) entries.get(index + 1) : null;

        long when = SystemClock.uptimeMillis() + 200;
        // The menu is the token so cancelPending can remove this post. It fires 200 ms after the
        // call on the uptime clock.
        panelHost.handler.postAtTime(new ShowRunnable(this, entry, state, menu), menu, when);
    }

    @Override
    public void showError(String str) {
        switch (this.kind) {
            case 7:
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText((AddScriptActivity) this.payload, str, 0).show();
                break;
            default:
                Toast.makeText((CreateProductInfo) this.payload, str, 0).show();
                break;
        }
    }

    public void onEvent(PairData pairData) {
    }

    public void onPlaybackEvent(PairData pairData) {
    }
}
