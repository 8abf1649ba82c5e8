/*
 * Runs a floating control panel that a Service adds as an overlay through the WindowManager. The
 * constructor inflates the layout, wires the listeners and restores the saved settings from the
 * "common_settings" preferences, then measures the compact window size. show2 attaches the window
 * and registers a local broadcast receiver; destroy unregisters it, drops pending handler
 * messages, closes the open overlays and shrinks the window. setDisplaySize switches the window
 * between the three TextSize layouts. The error list and the script panel are overlays placed in
 * the root view that hide the content and the small region while they are open. The error list's
 * state lives in errorRecords, where a non-null view marks the list as open and pendingItems
 * drives the badge colour.
 */
package app.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audio.rewrite.ScriptsBlock;
import app.audio.rewrite.ScriptsLoader;
import app.shared.ScriptPolishCallback;
import app.core.EntryComparator;
import app.core3.AppUtils;
import app.core3.Logger;
import app.playback.PlaybackControlReceiver;
import app.plan.PlanManager;
import app.settings.CheckedChangeListener;
import app.touch.FloatingTouchListener;
import app.ui.ButtonClickHandler;
import app.ui.SpinnerItemSelectedListener;

import com.garrato.af_pub.R;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public final class FloatingWindow {
    public int initialX;
    public int initialY;
    public View embeddedView;
    public ScriptPanel scriptPanel;
    public PlaybackControlReceiver volumeKeyReceiver;
    /**
     * Changed only by setDisplaySize. showErrorList reads it to remember which size to restore
     * when the list closes.
     */
    public TextSize displaySize = TextSize.small;
    public boolean touchMoving = false;
    public boolean touchHandled = false;
    public long touchDownTime = 0;
    public long lastClickTime = 0;
    /**
     * Holds the error records. items holds every record and pendingItems the ones not yet seen.
     * view and adapter are non-null only from the list's first showing until it is closed, and the
     * other methods use that to tell whether the list is open.
     */
    public final ScriptPolishCallback errorRecords = new ScriptPolishCallback(9);
    public boolean destroyed = false;
    /**
     * All of its pending callbacks and messages are dropped in destroy, and its message 2 is
     * dropped when the script panel closes.
     */
    public final android.support.v4.media.session.i handler = new android.support.v4.media.session.i(this, Looper.getMainLooper(), 4);
    public final Context context;
    public final String planId;
    public final CoreService coreService;
    public final WindowManager windowManager;
    /**
     * Screen bounds in pixels. The constructor's measurement uses them, and so does the
     * full-screen size the embedded view keeps while it is hidden.
     */
    public final int screenWidth;
    public final int screenHeight;
    public final ViewGroup rootView;
    public final FrameLayout topRegion;
    public final View floatingContent;
    public final View operationButton;
    public final TextView statusTextView;
    public final TextView errorBadge;
    public final TextView hintTextView;
    public final Spinner introProductsSpinner;
    public final TextView introStatusText;
    public final View manualPromotionPanel;
    public final KeyListener promotionKeyListener;
    public final View smallRegionArea;
    /**
     * Size the root measured to at construction, bounded by the screen. setDisplaySize uses it
     * again as the compact size.
     */
    public final int windowWidth;
    public final int windowHeight;
    public final WindowManager.LayoutParams windowParams;
    /**
     * Flags as first built. closePromotionEdit puts them back once the rule editing that changed
     * them has ended.
     */
    public final int defaultFlags;
    /**
     * Read once here. Changing the preference later has no effect on an existing window.
     */
    public boolean vibrateOnProductChange;
    /** When the report button was last used; reports are at least 10 s apart. */
    public long lastTapTime;
    /** Set while the manual promotion rule is being edited. */
    public boolean paused;
    /** The details area of the older bottom panel layout; the current layout has none. */
    public View bottomPanel;

    /**
     * The order of the steps matters. errorBadge must be assigned before updateBadge, and the
     * operation button must exist before toggleMute. The views are measured only after all
     * listeners and texts are in place, and the layout params are built from that measured size.
     */
    public FloatingWindow(Service service, String planId, CoreService coreService) {
        this.context = service.getApplicationContext();
        this.planId = planId;
        this.coreService = coreService;
        WindowManager windowManager = (WindowManager) service.getSystemService("window");
        this.windowManager = windowManager;
        // On API 30 and above the size comes from the current window metrics' bounds. Older
        // versions read the default display's metrics.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            this.screenWidth = currentWindowMetrics.getBounds().width();
            this.screenHeight = currentWindowMetrics.getBounds().height();
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
        }
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(service).inflate(R.layout.floating_window, (ViewGroup) null);
        this.rootView = viewGroup;
        viewGroup.setOnTouchListener(new FloatingTouchListener(1, this));
        this.topRegion = (FrameLayout) viewGroup.findViewById(R.id.topRegion);
        View contentView = viewGroup.findViewById(R.id.floatingContent);
        this.floatingContent = contentView;
        View muteButton = contentView.findViewById(R.id.operationButton);
        this.operationButton = muteButton;
        // The button has no tag yet, so this call sends no broadcast. It only sets the label for
        // the unmuted state and stores FALSE. Later calls flip that stored value.
        toggleMute(muteButton);
        muteButton.setOnClickListener(new ActionClickListener(this, 8));
        View errorPanel = viewGroup.findViewById(R.id.errorPanel);
        TextView textView = (TextView) errorPanel.findViewById(R.id.errorInfoButton);
        this.statusTextView = textView;
        TextView textView2 = (TextView) errorPanel.findViewById(R.id.errorBadge);
        this.errorBadge = textView2;
        textView2.setOnClickListener(new ActionClickListener(this, 9));
        updateBadge();
        this.hintTextView = (TextView) viewGroup.findViewById(R.id.hintTextView);
        // The product choice is offered only when block type 2 exists, has a weight above 0 and
        // has at least one script. For example, a weight of 0.0 or a script count of 0 disables
        // the spinner.
        PlanScriptsInfo scriptsInfo = PlanManager.getInstance(this.context).getPlan(planId).getScriptsInfo();
        Spinner spinner = (Spinner) viewGroup.findViewById(R.id.introProductsSpinner);
        TextView textView3 = (TextView) viewGroup.findViewById(R.id.introStatusText);
        BasicScripts blockByType = scriptsInfo.getBlockByType(2);
        if (blockByType == null || !(blockByType.getWeight() > 0.0f) || blockByType.getScriptCount() <= 0) {
            // This keyed tag is the availability flag that updateSpeechStatus reads before doing
            // anything. It is separate from the plain tag set below.
            spinner.setTag(R.id.introProductsSpinner, Boolean.FALSE);
            spinner.setEnabled(false);
            textView3.setText(AppUtils.createColoredSpan(this.context.getColor(R.color.gray), 0, -1, "无可讲解商品"));
        } else {
            // The list starts with the all-products random entry, followed by the activated tags.
            // It falls back to all description tags only when the activated array is null. For
            // example, activated null and tags {"A","B"} give three entries. An empty activated
            // array gives only the first entry.
            ArrayList arrayList = new ArrayList();
            arrayList.add("全部商品随机");
            String[] productDescriptionActivatedTags = scriptsInfo.getProductDescriptionActivatedTags();
            if (productDescriptionActivatedTags == null) {
                productDescriptionActivatedTags = scriptsInfo.getProductDescriptionTags();
            }
            if (productDescriptionActivatedTags != null && productDescriptionActivatedTags.length > 0) {
                arrayList.addAll(Arrays.asList(productDescriptionActivatedTags));
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(this.context, R.layout.spinner_selected_item, arrayList);
            arrayAdapter.setDropDownViewResource(17367049);
            spinner.setAdapter(arrayAdapter);
            spinner.setSelection(0);
            spinner.setTag(R.id.introProductsSpinner, Boolean.TRUE);
            spinner.setTag(0);
            spinner.setOnItemSelectedListener(new IntroProductsSelectedListener(this, spinner, scriptsInfo, textView3, arrayList));
        }
        this.introProductsSpinner = spinner;
        this.introStatusText = textView3;
        RadioGroup radioGroup = (RadioGroup) viewGroup.findViewById(R.id.promotionModeGroup);
        View promotionPanel = viewGroup.findViewById(R.id.manualPromotionPanel);
        this.manualPromotionPanel = promotionPanel;
        EditText editText = (EditText) promotionPanel.findViewById(R.id.promotionScriptEdit);
        // Kept so the field can be made editable again, because closePromotionEdit sets the key
        // listener to null.
        this.promotionKeyListener = editText.getKeyListener();
        boolean manualMode = this.context.getSharedPreferences("common_settings", 0).getBoolean("if_manual_promotion_mode", false);
        // Manual mode is restored only when the preference is on and the stored rule parses to
        // number ranges. Otherwise the radio group and the panel keep their layout defaults.
        if (manualMode && AppUtils.parseNumberRanges(AppUtils.getPromotionRule(this.context)) != null) {
            radioGroup.check(R.id.promotionModeManual);
            updateManualPromotion(true, editText);
        }
        // The listener is attached after check() so that restoring the saved mode does not fire
        // it.
        radioGroup.setOnCheckedChangeListener(new PromotionModeListener(this, editText));
        TextView textView4 = (TextView) promotionPanel.findViewById(R.id.promotionEditButton);
        textView4.setOnClickListener(new ButtonClickHandler(this, editText, textView4, 14));
        promotionPanel.findViewById(R.id.btn_close).setOnClickListener(v -> closePromotionEdit(editText, textView4));
        Switch hardKeyMuteSwitch = (Switch) viewGroup.findViewById(R.id.floatingOptionHardKeyMute);
        // Checked from the preference before its listener is attached, so restoring the saved
        // state does not fire a change.
        hardKeyMuteSwitch.setChecked(service.getSharedPreferences("common_settings", 0).getBoolean("hard_key_mute_enabled", false));
        hardKeyMuteSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 1, service));
        // Each ActionClickListener carries an action code. Code 1 is shared by the scripts option
        // and by both shortcut views below.
        contentView.findViewById(R.id.floatingOptionExit).setOnClickListener(new ActionClickListener(this, 0));
        contentView.findViewById(R.id.floatingOptionHide).setOnClickListener(new ActionClickListener(this, 6));
        contentView.findViewById(R.id.floatingOptionScrpits).setOnClickListener(new ActionClickListener(this, 1));
        // The details expander holds batch comments, the page reload and the vibration switch.
        this.bottomPanel = contentView.findViewById(R.id.fwp_bottom);
        this.bottomPanel.findViewById(R.id.fwp_links_hint).setOnClickListener(new ActionClickListener(this, 7));
        this.bottomPanel.findViewById(R.id.fwp_btn_batch).setOnClickListener(new ActionClickListener(this, 2));
        View smallRegion = viewGroup.findViewById(R.id.smallRegionArea);
        this.smallRegionArea = smallRegion;
        smallRegion.findViewById(R.id.shortcutScriptPanel).setOnClickListener(new ActionClickListener(this, 1));
        TextView textView5 = (TextView) smallRegion.findViewById(R.id.shortcutScriptPanelTextView);
        textView5.setPaintFlags(textView5.getPaintFlags() | 8);
        smallRegion.findViewById(R.id.shortcutScriptPanelTextView).setOnClickListener(new ActionClickListener(this, 1));
        // Both dimensions are bounded by the screen size, so the compact window never measures
        // larger than the screen.
        viewGroup.measure(View.MeasureSpec.makeMeasureSpec(this.screenWidth, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(this.screenHeight, Integer.MIN_VALUE));
        this.windowWidth = viewGroup.getMeasuredWidth();
        this.windowHeight = viewGroup.getMeasuredHeight();
        // Volumes are stored as fractions and shown as percentages. For example, the default vocal
        // 1.0 gives 100 and the default music 0.3 gives 30. The last argument is the type code
        // handed to the SeekBar listener: 3 for vocal, 4 for music.
        initVolumeSlider((TextView) contentView.findViewById(R.id.vocalVolumeTextView), (SeekBar) contentView.findViewById(R.id.vocalVolumeSeekBar), Math.round(service.getSharedPreferences("common_settings", 0).getFloat("vocal_volume", 1.0f) * 100.0f), 3);
        initVolumeSlider((TextView) contentView.findViewById(R.id.musicVolumeTextView), (SeekBar) contentView.findViewById(R.id.musicVolumeSeekBar), Math.round(service.getSharedPreferences("common_settings", 0).getFloat("music_volume", 0.3f) * 100.0f), 4);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(this.windowWidth, this.windowHeight, 2038, 40, -3);
        this.windowParams = layoutParams;
        layoutParams.gravity = 8388661;
        this.defaultFlags = layoutParams.flags;
        // The saved position defaults to (0, 100). A negative x is clamped to 0, but a negative y
        // is reset to 100. For example, saved values (-20, -5) become (0, 100).
        int[] iArr = {0, 100};
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("common_settings", 0);
        iArr[0] = sharedPreferences.getInt("floating_win_x", iArr[0]);
        iArr[1] = sharedPreferences.getInt("floating_win_y", iArr[1]);
        WindowManager.LayoutParams layoutParams2 = this.windowParams;
        int x = iArr[0];
        if (x < 0) {
            x = 0;
        }
        layoutParams2.x = x;
        int y = iArr[1];
        if (y < 0) {
            y = 100;
        }
        layoutParams2.y = y;
        this.vibrateOnProductChange = this.context.getSharedPreferences("common_settings", 0).getBoolean("vibrate_when_intro_product_change", false);
    }

    /**
     * Does nothing until embeddedView is set. In the first two layouts the top region shrinks to
     * 1×1; in any other layout the top region and the embedded view both fill their parent, and
     * the view's translation is reset to 0.
     */
    public final void applySize(TextSize textSize) {
        View view = this.embeddedView;
        if (view != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.topRegion.getLayoutParams();
            int ordinal = textSize.ordinal();
            if (ordinal == 0 || ordinal == 1) {
                // Keep the embedded view laid out at screen size but moved off-screen
                layoutParams.width = 1;
                layoutParams.height = 1;
                this.embeddedView.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth, this.screenHeight));
                this.embeddedView.setTranslationX(9999.0f);
                return;
            }
            layoutParams.width = -1;
            layoutParams.height = -1;
            view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.embeddedView.setTranslationX(0.0f);
        }
    }

    /**
     * Removes only the first record with this code from items, and separately the first from
     * pendingItems. Duplicate codes survive. When items is empty, it returns without touching
     * pendingItems. For example, items with codes [3,5,3] and pending [3] become [5,3] and [] for
     * code 3.
     */
    public final void removeErrorItem(int code) {
        ScriptPolishCallback scriptPolishCallback = this.errorRecords;
        if (((ArrayList) scriptPolishCallback.items).size() > 0) {
            Iterator it = ((ArrayList) scriptPolishCallback.items).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (((TimestampedItem) it.next()).code == code) {
                    it.remove();
                    break;
                }
            }
            Iterator it2 = ((ArrayList) scriptPolishCallback.pendingItems).iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                } else if (((TimestampedItem) it2.next()).code == code) {
                    it2.remove();
                    break;
                }
            }
            // The adapter exists only while the list is open, so the list is re-sorted and
            // refreshed only then. A closed list is sorted when it is next opened.
            if (((TimedEntryAdapter) scriptPolishCallback.adapter) != null) {
                Collections.sort((ArrayList) scriptPolishCallback.items, new EntryComparator(5));
                ((TimedEntryAdapter) scriptPolishCallback.adapter).notifyDataSetChanged();
            }
            updateBadge();
        }
    }

    /**
     * Window size by ordinal: ordinal 0 uses the measured compact size, ordinal 1 uses full width
     * with wrapped height, and the rest fill the screen. The small region is hidden only for
     * small. The content and the gradient background appear only for medium.
     */
    public final void setDisplaySize(TextSize textSize) {
        int ordinal = textSize.ordinal();
        WindowManager.LayoutParams layoutParams = this.windowParams;
        if (ordinal == 0) {
            layoutParams.width = this.windowWidth;
            layoutParams.height = this.windowHeight;
        } else if (ordinal != 1) {
            layoutParams.width = -1;
            layoutParams.height = -1;
        } else {
            layoutParams.width = -1;
            layoutParams.height = -2;
        }
        this.displaySize = textSize;
        View view = this.smallRegionArea;
        view.setVisibility(textSize != TextSize.small ? 0 : 8);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The old rule is removed before the new one is added, so only one of the two placement
        // rules is ever set. large places the small region by the parent; the other sizes place it
        // relative to floatingContent.
        if (textSize == TextSize.large) {
            layoutParams2.removeRule(3);
            layoutParams2.addRule(12);
        } else {
            layoutParams2.removeRule(12);
            layoutParams2.addRule(3, R.id.floatingContent);
        }
        boolean isMedium = textSize == TextSize.medium;
        View view2 = this.rootView;
        View view3 = this.floatingContent;
        if (isMedium) {
            view3.setVisibility(0);
            view2.setBackgroundResource(R.drawable.floating_window_gradient_background_v);
        } else {
            view3.setVisibility(8);
            view2.setBackgroundResource(R.drawable.floating_window_background_v);
        }
        applySize(textSize);
        // Sends the changed params to the window. The root must already have been added by show2.
        this.windowManager.updateViewLayout(view2, layoutParams);
    }

    /**
     * The first call, with no tag, leaves the state unmuted and sends no broadcast. Every later
     * call flips the stored Boolean and broadcasts "mute_scripts_player" with the new "mute"
     * value. The label then shows the opposite action, in red while muted.
     */
    public final void toggleMute(View view) {
        Context context = this.context;
        boolean muted;
        if (view.getTag() != null) {
            muted = !((Boolean) view.getTag()).booleanValue();
            Intent intent = new Intent("mute_scripts_player");
            intent.putExtra("mute", muted);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            muted = false;
        }
        TextView textView = (TextView) view;
        if (muted) {
            textView.setText("恢复智能语音");
            textView.setTextColor(context.getColor(R.color.red));
        } else {
            textView.setText("暂停智能语音");
            textView.setTextColor(context.getColor(R.color.btn_blue));
        }
        view.setTag(Boolean.valueOf(muted));
    }

    /**
     * Shows or hides the rule panel. The text is the stored rule, or a configuration hint when the
     * rule is null or empty.
     */
    public final void updateManualPromotion(boolean visible, TextView textView) {
        this.manualPromotionPanel.setVisibility(visible ? 0 : 8);
        String promotionRule = AppUtils.getPromotionRule(this.context);
        if (promotionRule == null || promotionRule.isEmpty()) {
            textView.setText("点击右侧“编辑”按钮进行配置");
        } else {
            textView.setText(promotionRule);
        }
    }

    /**
     * 关闭 leaves the rule's editing unsaved: the field shows the stored rule again, read-only, and
     * the window stops taking focus.
     */
    public final void closePromotionEdit(EditText editText, TextView editButton) {
        // Clears the editing flag that the edit button sets.
        this.paused = false;
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        // With no key listener the field takes no typing. The saved promotionKeyListener is what
        // makes it editable again.
        editText.setKeyListener(null);
        updateManualPromotion(true, editText);
        editButton.setText("编辑");
        this.windowParams.flags = this.defaultFlags;
        this.windowManager.updateViewLayout(this.rootView, this.windowParams);
        this.manualPromotionPanel.findViewById(R.id.btn_close).setVisibility(8);
    }

    /**
     * destroyed is set first, before any view work. The window stays attached; it only shrinks to
     * the compact size and shows the roaming status text.
     */
    public final void destroy() {
        this.destroyed = true;
        View view = (View) this.errorRecords.view;
        // A positive id on the list view means the error list is open.
        if ((view == null ? -1 : view.getId()) > 0) {
            showErrorList(false);
        }
        // This check looks at the script panel view, so this step closes the script panel.
        if (isErrorListShowing()) {
            setScriptPanelVisible(false);
        }
        // Nulling the field means a second destroy skips unregistering.
        if (this.volumeKeyReceiver != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.volumeKeyReceiver);
            this.volumeKeyReceiver = null;
        }
        this.handler.removeCallbacksAndMessages((Object) null);
        setDisplaySize(TextSize.small);
        setStatusText(this.context.getString(R.string.roaming_text));
    }

    /**
     * The label and progress are set before the listener is attached, so the initial setProgress
     * does not report a change.
     */
    public final void initVolumeSlider(TextView textView, SeekBar seekBar, int progress, int type) {
        textView.setText(progress + "%");
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this, textView, type));
    }

    /** Whether the window is on screen. */
    public final boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * True only when the script panel view has been added to the root and is visible. The error
     * list is not consulted.
     */
    public final boolean isErrorListShowing() {
        View findViewById = this.rootView.findViewById(R.id.scriptPanelView);
        return findViewById != null && findViewById.getVisibility() == 0;
    }

    /**
     * Opening refuses, with a toast, when the plan has no scripts. The panel view is created once,
     * added once, and from then on only hidden and shown. Its loader, product list and scrolling
     * state are rebuilt on each open and released on each close.
     */
    public final void setScriptPanelVisible(boolean show) {
        Context context = this.context;
        String str = this.planId;
        if (show && PlanManager.getInstance(context).getPlan(str).getScriptsInfo().getTotalScriptCount() == 0) {
            Toast.makeText(context, "缺少直播话术，无法使启动提词器", 1).show();
            return;
        }
        ViewGroup viewGroup = this.rootView;
        View view = this.floatingContent;
        View view2 = this.smallRegionArea;
        View panelView = viewGroup.findViewById(R.id.scriptPanelView);
        if (show) {
            View view3 = this.operationButton;
            // The constructor's toggleMute call always leaves a tag, so an unmuted FALSE here is
            // flipped to muted and the mute is broadcast. An already muted panel opens without
            // changing the mute.
            if (view3.getTag() == null || !((Boolean) view3.getTag()).booleanValue()) {
                toggleMute(view3);
                Toast.makeText(context, "启动提词器将暂停自动话术，您可在退出后手动恢复", 0).show();
            }
            if (panelView == null) {
                if (this.scriptPanel == null) {
                    this.scriptPanel = new ScriptPanel(context, str, this.coreService);
                }
                panelView = this.scriptPanel.panelView;
                panelView.findViewById(R.id.scriptPanelCloseButton).setOnClickListener(new ActionClickListener(this, 5));
                // Height 0 with anchors to topRegion and to the small region, so the panel's
                // height comes from those two views. It is inserted as child 2 of the root.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, 0);
                layoutParams.addRule(3, R.id.topRegion);
                layoutParams.addRule(8, view2.getId());
                viewGroup.addView(panelView, 2, layoutParams);
            }
            ScriptPanel scriptPanel = this.scriptPanel;
            Context panelContext = scriptPanel.context;
            PlanScriptsInfo scriptsInfo = PlanManager.getInstance(panelContext).getPlan(scriptPanel.planId).getScriptsInfo();
            if (scriptPanel.scriptsLoader == null) {
                scriptPanel.scriptsLoader = new ScriptsLoader(scriptsInfo);
            }
            BasicScripts blockByType = scriptsInfo.getBlockByType(2);
            // Same product rule as the window's own spinner: block type 2 with a positive weight
            // and at least one script.
            scriptPanel.hasProducts = blockByType != null && blockByType.getWeight() > 0.0f && blockByType.getScriptCount() > 0;
            View view4 = scriptPanel.panelView;
            Spinner spinner = (Spinner) view4.findViewById(R.id.scriptPanelProductsSpinner);
            if (scriptPanel.hasProducts) {
                ArrayList arrayList = scriptPanel.productItems;
                // productItems is cleared on every close, so this refills it once per opening. The
                // spinner's adapter is rebuilt on each open.
                if (arrayList.isEmpty()) {
                    arrayList.add("全部商品随机");
                    String[] productDescriptionActivatedTags = scriptsInfo.getProductDescriptionActivatedTags();
                    if (productDescriptionActivatedTags == null) {
                        productDescriptionActivatedTags = scriptsInfo.getProductDescriptionTags();
                    }
                    if (productDescriptionActivatedTags != null && productDescriptionActivatedTags.length > 0) {
                        arrayList.addAll(Arrays.asList(productDescriptionActivatedTags));
                    }
                }
                ArrayAdapter arrayAdapter = new ArrayAdapter(panelContext, R.layout.spinner_selected_item, arrayList);
                arrayAdapter.setDropDownViewResource(17367049);
                spinner.setAdapter(arrayAdapter);
                spinner.setSelection(0);
                spinner.setTag(0);
                spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(scriptPanel, 5, spinner));
            } else {
                spinner.setVisibility(8);
                ((TextView) view4.findViewById(R.id.scriptPanelProductEmptyTextView)).setText("“商品描述”话术为空，或者权重配置为0");
            }
            scriptPanel.productsSpinner = spinner;
            // A panel closed before (which stops its scrolling) scrolls again once reopened.
            scriptPanel.autoScroll = true;
            // A delay of 0 posts the first refresh for the next turn of the main loop.
            scriptPanel.scheduleRefresh(0);
            panelView.setVisibility(0);
            view.setVisibility(4);
            view2.setVisibility(4);
        } else if (panelView != null) {
            ScriptPanel scriptPanel2 = this.scriptPanel;
            scriptPanel2.handler.removeCallbacksAndMessages((Object) null);
            TextAdapter textAdapter = scriptPanel2.textAdapter;
            textAdapter.items.clear();
            textAdapter.notifyDataSetChanged();
            // Each block is reset before the loader is dropped, so the next open starts a fresh
            // ScriptsLoader.
            ScriptsLoader scriptsLoader = scriptPanel2.scriptsLoader;
            Iterator it = scriptsLoader.blocks.iterator();
            while (it.hasNext()) {
                ((ScriptsBlock) it.next()).reset();
            }
            scriptsLoader.blocks.clear();
            scriptsLoader.descBlock = null;
            scriptPanel2.scriptsLoader = null;
            scriptPanel2.scriptLines.clear();
            scriptPanel2.productItems.clear();
            scriptPanel2.autoScroll = false;
            scriptPanel2.isScrolling = false;
            CoreService service = scriptPanel2.coreService;
            // Passing null tells the core service there is no teleprompter promotion once the
            // panel is closed.
            if (service != null) {
                service.updateTeleprompterPromotion((app.audio.rewrite.ProductDescriptor) null);
            }
            panelView.setVisibility(8);
            // The hint may be mid-animation. Clearing the animation and resetting alpha to 1
            // before hiding it leaves it ready for its next use.
            View view5 = this.hintTextView;
            view5.clearAnimation();
            view5.setAlpha(1.0f);
            view5.setVisibility(8);
            this.handler.removeMessages(2);
            view.setVisibility(0);
            view2.setVisibility(0);
        }
    }

    /**
     * Adds the root only if it has no parent, but creates and registers a new receiver on every
     * call. destroy unregisters the one last stored in volumeKeyReceiver.
     */
    public final void show2() {
        ViewGroup viewGroup = this.rootView;
        if (viewGroup.getParent() == null) {
            this.windowManager.addView(viewGroup, this.windowParams);
        }
        this.volumeKeyReceiver = new PlaybackControlReceiver(4, this);
        IntentFilter intentFilter = new IntentFilter("com.your.package.name.ACTION_VOLUME_KEY_EVENT");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.volumeKeyReceiver, intentFilter);
    }

    /**
     * The list's open state is found through the id of errorRecords.view, with -1 when there is
     * none. Opening when it is already in the root, or closing when it cannot be found, only logs
     * an error.
     */
    public final void showErrorList(boolean show) {
        ScriptPolishCallback scriptPolishCallback = this.errorRecords;
        View view = (View) scriptPolishCallback.view;
        int id = view == null ? -1 : view.getId();
        ArrayList arrayList = (ArrayList) scriptPolishCallback.pendingItems;
        View view2 = this.floatingContent;
        View view3 = this.errorBadge;
        View view4 = this.smallRegionArea;
        ViewGroup viewGroup = this.rootView;
        TextSize textSize = TextSize.medium;
        if (show) {
            if (id > 0 && viewGroup.findViewById(id) != null) {
                Logger.error("FloatingWindow", "Error showing error list view, it's already in floating window.");
                return;
            }
            view3.setVisibility(8);
            TextSize previousSize = this.displaySize;
            // The resize comes first because setDisplaySize(medium) shows floatingContent. The
            // content is hidden again after the list is added.
            if (previousSize != textSize) {
                setDisplaySize(textSize);
            }
            // Inflated only when no list view is held. Records are sorted by EntryComparator(5)
            // before the adapter is built over items and pendingItems.
            if (((View) scriptPolishCallback.view) == null) {
                Context context = this.context;
                scriptPolishCallback.view = LayoutInflater.from(context).inflate(R.layout.error_list_view, (ViewGroup) null);
                ArrayList arrayList2 = (ArrayList) scriptPolishCallback.items;
                Collections.sort(arrayList2, new EntryComparator(5));
                scriptPolishCallback.adapter = new TimedEntryAdapter(context, arrayList2, arrayList);
                ListView listView = (ListView) ((View) scriptPolishCallback.view).findViewById(R.id.error_listView);
                listView.setEmptyView(((View) scriptPolishCallback.view).findViewById(16908292));
                listView.setAdapter((TimedEntryAdapter) scriptPolishCallback.adapter);
            }
            View view5 = (View) scriptPolishCallback.view;
            View closeButton = view5.findViewById(R.id.scriptPanelCloseButton);
            // Remember the size to restore when the list is closed
            closeButton.setTag(previousSize);
            closeButton.setOnClickListener(new ActionClickListener(this, 4));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, 0);
            layoutParams.addRule(3, R.id.topRegion);
            layoutParams.addRule(8, view4.getId());
            viewGroup.addView(view5, layoutParams);
            view2.setVisibility(4);
            view4.setVisibility(4);
            return;
        }
        // Closing drops the view and the adapter, so the next opening inflates the list again.
        // Clearing pendingItems marks every record as seen.
        View listRoot = id > 0 ? viewGroup.findViewById(id) : null;
        if (listRoot == null) {
            Logger.error("FloatingWindow", "Error closing error list view, could not find it in floating window.");
            return;
        }
        viewGroup.removeView(listRoot);
        scriptPolishCallback.view = null;
        scriptPolishCallback.adapter = null;
        arrayList.clear();
        view3.setVisibility(0);
        // Runs after view is nulled, because updateBadge does nothing while the list view is held.
        updateBadge();
        TextSize restoredSize = (TextSize) listRoot.findViewById(R.id.scriptPanelCloseButton).getTag();
        // If the list was opened from another size, setDisplaySize restores that size's own
        // visibility. If it was opened from medium the size stays, so the content and the small
        // region are shown again by hand, unless the script panel is showing.
        if (restoredSize != textSize) {
            setDisplaySize(restoredSize);
        } else if (!isErrorListShowing()) {
            view2.setVisibility(0);
            view4.setVisibility(0);
        }
    }

    /**
     * Skipped while the error list is open. It shows the pending count on one colour when records
     * are pending, and otherwise the total count on another. Counts above 9 read "9+". For
     * example, 0 pending and 12 items show "9+"; 3 pending shows "3".
     */
    public final void updateBadge() {
        int count;
        ScriptPolishCallback scriptPolishCallback = this.errorRecords;
        View view = (View) scriptPolishCallback.view;
        if (!((view == null ? -1 : view.getId()) > 0)) {
            int size = ((ArrayList) scriptPolishCallback.pendingItems).size();
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(1);
            if (size > 0) {
                gradientDrawable.setColor(-65536);
                count = size;
            } else {
                gradientDrawable.setColor(-7829368);
                count = ((ArrayList) scriptPolishCallback.items).size();
            }
            String valueOf = count > 9 ? "9+" : String.valueOf(count);
            TextView textView = this.errorBadge;
            textView.setText(valueOf);
            textView.setBackground(gradientDrawable);
        }
    }

    /**
     * Does nothing unless the spinner's availability tag is TRUE. When speech is off, the spinner
     * is disabled and a red status is shown. When speech is on, the spinner is enabled, and the
     * status text is updated only while the first, random entry is selected.
     */
    public final void updateSpeechStatus(String str, boolean speaking) {
        TextView textView = this.introStatusText;
        Spinner spinner = this.introProductsSpinner;
        if (((Boolean) spinner.getTag(R.id.introProductsSpinner)).booleanValue()) {
            boolean isEnabled = spinner.isEnabled();
            Context context = this.context;
            if (speaking) {
                spinner.setEnabled(true);
                if (spinner.getSelectedItemPosition() == 0) {
                    boolean isEmpty = TextUtils.isEmpty(str);
                    CharSequence charSequence = null;
                    if (!isEmpty) {
                        charSequence = AppUtils.createColoredSpan(-16711936, 4, -1, "讲解中:" + str);
                    }
                    CharSequence text = textView.getText();
                    textView.setText(charSequence);
                    boolean changed = true;
                    // No change when the old and new texts are both empty or equal. For example,
                    // announcing the same product twice does not vibrate.
                    if ((TextUtils.isEmpty(str) && TextUtils.isEmpty(text)) || TextUtils.equals(charSequence, text)) {
                        changed = false;
                    }
                    // isEnabled == speaking means the spinner was already enabled before this
                    // call. So the first product after speech starts does not vibrate; only later
                    // changes do.
                    if (this.vibrateOnProductChange && isEnabled == speaking && changed) {
                        Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(1000, -1));
                        }
                        // After the 1000 ms one-shot, this pattern is played once, since its
                        // repeat index is -1.
                        long[] jArr = {0, 200, 100, 200, 100, 200};
                        Vibrator vibrator2 = (Vibrator) context.getSystemService("vibrator");
                        if (vibrator2 != null) {
                            vibrator2.vibrate(VibrationEffect.createWaveform(jArr, -1));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            spinner.setEnabled(false);
            textView.setText(AppUtils.createColoredSpan(context.getColor(R.color.red), 0, -1, "语音未启动"));
        }
    }

    /**
     * Skips setText when the shown text already matches.
     */
    public final void setStatusText(String str) {
        TextView textView = this.statusTextView;
        if (!TextUtils.equals(str, textView.getText())) {
            textView.setText(str);
        }
    }
}
