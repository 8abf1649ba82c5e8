/*
 * Drives a screen where the user picks a saved product template, asks the server for batches of
 * room messages about it, ticks the ones to keep, and appends them to a plan's room-message list.
 * The lists words, selectedFlags and wordSensitiveSets are read by index together: index i holds a
 * message, whether it is ticked, and the sensitive words last found in it. KeywordAdapter renders
 * them, and SearchPanel edits them through the SearchHost methods. Accepting ticked messages runs
 * a sensitive-word scan first, then either adds them at once or asks for confirmation. Adding them
 * saves the plan and empties all three lists.
 */
package com.garrato.af_pub.activity;

import androidx.core.view.ViewCompat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.R;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.utils.ProductTemplateManager;

import app.ui.ActivityInsetsHandler;
import app.plan.PlanManager;

import app.core2.CallbackDispatcher;

import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.Logger;
import app.core3.SearchHost;
import app.core3.SearchPanel;

import app.platform.PlatformConfig;

import app.playback.BaseActivity;

import script.ScriptType;

import app.settings.ChangeListener;
import app.settings.KeywordAdapter;

import app.ui.ButtonClickHandler;
import app.ui.ConfirmClickListener;
import app.ui.RoomMsgCreditClickListener;
import app.ui.RoomMsgTask;
import app.ui.SpinnerSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles its own clicks. It is the ChangeListener passed to KeywordAdapter as the adapter's last
 * constructor argument. As a SearchHost it gives SearchPanel the list, the adapter and the message
 * texts.
 */
public class AiRoomMsgScriptsActivity extends BaseActivity
        implements View.OnClickListener, ChangeListener, SearchHost {

    /**
     * Assigned 0 in the static block, so it equals REQUEST_CODE. onActivityResult matches results
     * from CreateProductInfo against this value.
     */
    public static final int REQUEST_CODE_ADD_TEMPLATE;
    public static final int REQUEST_CODE = 0;

    static {
        REQUEST_CODE_ADD_TEMPLATE = 0;
    }

    // UI 控件
    public Spinner platformSpinner;
    /**
     * Built in onCreate after loadTemplates and bound to the price inputs and product bar views.
     * addSelectedWords hides its panel after a successful add.
     */
    public SearchPanel sensitiveWordHelper;
    public TextView titleText, countText, hintText, availableText, priceLabelText,
            addButton, existingCountText, originalPriceText, currentPriceText;
    public ListView wordListView;
    public EditText originalPriceInput, currentPriceInput;
    public ImageView imageIcon, imageLeft, imageRight;
    public TextView nameTextA, nameTextB, tagTextA, tagTextB;
    public RelativeLayout toolbarLayout;
    public EmptyView emptyView;
    public LinearLayout emptyContainer;
    public TextView messageText;

    // 数据
    public ArrayList templates;
    public ProductTemplateManager.ProductTemplate selectedTemplate;
    public String platformId;
    public PlanDetails planDetails;
    public PlanManager planManager;

    /**
     * Holds Boolean values that run parallel to words. The add button scans them by index, and
     * onChanged uses them to decide the button style.
     */
    public final ArrayList selectedFlags = new ArrayList();
    public final ArrayList words = new ArrayList();
    /**
     * Holds one String[] per message with the sensitive words found in it. It can fall out of step
     * with words, so the add handler pads or trims it before writing into it by index.
     */
    public final ArrayList wordSensitiveSets = new ArrayList();
    public final ArrayList unusedList = new ArrayList();
    public KeywordAdapter wordAdapter;

    // 状态
    public int existingCount;
    /**
     * Together with existingCount this caps the next batch request: totalCount minus existingCount
     * is how many messages may still be requested.
     */
    public int totalCount;

    /**
     * A single-thread executor, shut down in onDestroy. mainHandler posts to the main looper and
     * has its queue cleared at the same point.
     */
    public ExecutorService executor;
    public Handler mainHandler;
    public AlertDialog dialog;
    public TextView submitText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room_msg);
        View rootView = findViewById(R.id.root_view);
        ActivityInsetsHandler insetsListener = new ActivityInsetsHandler(27);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
        this.platformSpinner = (Spinner) this.findViewById(R.id.spinner_platform);
        this.titleText = (TextView) this.findViewById(R.id.textview_title);
        this.countText = (TextView) this.findViewById(R.id.textview_count);
        this.hintText = (TextView) this.findViewById(R.id.textview_hint);
        this.availableText = (TextView) this.findViewById(R.id.textview_available);
        this.emptyView = (EmptyView) this.findViewById(R.id.empty_view);
        this.emptyContainer = (LinearLayout) this.findViewById(R.id.empty_container);
        this.priceLabelText = (TextView) this.findViewById(R.id.textview_price_label);
        this.addButton = (TextView) this.findViewById(R.id.button_add);
        this.existingCountText = (TextView) this.findViewById(R.id.textview_existing_count);
        this.originalPriceText = (TextView) this.findViewById(R.id.textview_original_price_label);
        this.currentPriceText = (TextView) this.findViewById(R.id.textview_current_price_label);
        this.imageIcon = (ImageView) this.findViewById(R.id.image_icon);
        this.addButton.setOnClickListener(this);
        this.findViewById(R.id.button_back).setOnClickListener(this);
        this.findViewById(R.id.tv_add_product).setOnClickListener(this);
        this.findViewById(R.id.button_check_room).setOnClickListener(this);
        this.originalPriceInput = (EditText) this.findViewById(R.id.edittext_original_price);
        this.currentPriceInput = (EditText) this.findViewById(R.id.edittext_current_price);
        this.imageLeft = (ImageView) this.findViewById(R.id.bar_product_option_image);
        this.imageRight = (ImageView) this.findViewById(R.id.bar_product_option_delete);
        this.nameTextA = (TextView) this.findViewById(R.id.bar_product_option_productName);
        this.nameTextB = (TextView) this.findViewById(R.id.bar_product_option_plan_name);
        this.toolbarLayout = (RelativeLayout) this.findViewById(R.id.bar_product_option);
        this.tagTextA = (TextView) this.findViewById(R.id.bar_product_option_productTag);
        this.tagTextB = (TextView) this.findViewById(R.id.bar_product_option_productTag_B);
        Intent intent = this.getIntent();
        this.platformId = intent.getStringExtra("platformId");
        String planId = intent.getStringExtra("planId");
        this.planManager = PlanManager.getInstance(this);
        this.planDetails = this.planManager.getPlan(planId);
        // The plan may have no messages yet. A null array then counts as zero in the "already
        // have" label.
        String[] wordsArrayStatic = this.planDetails.getInteractionInfo().getRoomMessageInteraction().getMessages();
        int length = wordsArrayStatic != null ? wordsArrayStatic.length : 0;
        this.existingCountText.setText("（已有" + length + "条）");
        // For platforms in dailyPricePlatforms the two price labels are renamed to daily price and
        // live price. The same set picks the request keys in generateBatchMessages.
        if (PlatformConfig.dailyPricePlatforms.contains(this.platformId)) {
            this.originalPriceText.setText("日常价：");
            this.currentPriceText.setText("直播价：");
        }
        this.wordAdapter = new KeywordAdapter(this, this.words, this.selectedFlags, this.wordSensitiveSets, this);
        this.wordListView = (ListView) this.findViewById(R.id.room_room_list);
        this.wordListView.setAdapter(this.wordAdapter);
        // When the adapter reports no rows, the list shows emptyView in their place.
        this.wordListView.setEmptyView(this.emptyView);
        this.loadTemplates();
        this.sensitiveWordHelper = new SearchPanel(this);
        this.sensitiveWordHelper.bind(this.originalPriceInput, this.currentPriceInput, this.imageLeft, this.imageRight,
                this.nameTextA, this.nameTextB, this.tagTextA, this.tagTextB, this.toolbarLayout, this.imageIcon);
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Rebuilds the spinner from every stored template. Position 0 is always a placeholder: "please
     * select" when templates exist, "no data" when there are none. Template i therefore sits at
     * spinner position i + 1. For example, with three templates the spinner has four entries, and
     * the template at list index 1 appears at position 2. Each call installs a fresh adapter and a
     * fresh selection listener.
     */
    public final void loadTemplates() {
        this.templates = new ProductTemplateManager(this).getAllTemplates();
        Logger.debug("AiRoomMsgScriptsActivity", "所有平台模板数量: " + this.templates.size());
        java.util.ArrayList<String> displayList = new java.util.ArrayList();
        if (this.templates.isEmpty()) {
            displayList.add("暂无数据");
        } else {
            displayList.add("请选择");
            for (Object item : this.templates) {
                ProductTemplateManager.ProductTemplate template = (ProductTemplateManager.ProductTemplate) item;
                String name = PlatformConfig.getPlatformName(template.platformId);
                displayList.add(template.productName + " (" + name + ")");
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, displayList);
        this.platformSpinner.setAdapter(adapter);
        this.platformSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(2, this));
    }

    /**
     * Trims the text before parsing, so " 12 " gives 12. Empty text, non-digits, and values beyond
     * int range all throw NumberFormatException and come back as 0. A leading minus sign still
     * parses, so negatives are returned as they are.
     */
    public static int parseIntOrZero(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Requests at most five messages per call and never more than remain under totalCount. For
     * example, total 12 and existing 5 leave 7, so the batch is 5. With existing 10 the batch is
     * 2. With existing 12 nothing is requested and RoomMsgTask mode 2 runs on the UI thread
     * instead.
     */
    public final void generateBatchMessages() {
        int remaining = this.totalCount - this.existingCount;
        int batchSize = Math.min(remaining, 5);
        if (batchSize <= 0) {
            this.runOnUiThread(new RoomMsgTask(this, 2));
            return;
        }
        // Any exception while building or posting the request is logged and reported through
        // RoomMsgTask mode 3 on the UI thread. That includes the NullPointerException raised when
        // no template is selected.
        try {
            JsonObject productInfo = new JsonObject();
            productInfo.addProperty("商品名称", this.selectedTemplate.productName);

            // Price keys depend on the platform. dailyPricePlatforms take precedence and send
            // daily and live price, and originalPricePlatforms send original and current price. A
            // platform in neither set sends no price fields at all.
            if (PlatformConfig.dailyPricePlatforms.contains(this.platformId)) {
                productInfo.addProperty("日常价", this.selectedTemplate.origPrice);
                productInfo.addProperty("直播价", this.selectedTemplate.curPrice);
            } else {
                if (PlatformConfig.originalPricePlatforms.contains(this.platformId)) {
                    productInfo.addProperty("原价", this.selectedTemplate.origPrice);
                    productInfo.addProperty("现价", this.selectedTemplate.curPrice);
                }
            }

            productInfo.addProperty("商品描述", this.selectedTemplate.productDesc);
            JsonObject requestBody = new JsonObject();
            requestBody.add("productInfo", productInfo);
            requestBody.addProperty("count", batchSize);
            String body = requestBody.toString();
            Logger.debug("AiRoomMsgScriptsActivity", "批量生成参数: " + body);
            // The call returns without waiting. The server's reply is handed to a
            // CallbackDispatcher built with mode 10 and this activity.
            HttpUtils.postJson("/api/script/roommessages", body, new CallbackDispatcher(10, this));
        } catch (Exception e) {
            Logger.errorWithException("AiRoomMsgScriptsActivity", "生成异常", e);
            this.runOnUiThread(new RoomMsgTask(this, 3));
        }
    }

    /**
     * Posts RoomMsgTask mode 0 to the UI thread, so it can be called from any thread. onDestroy
     * calls it too.
     */
    public final void hideLoading() {
        this.runOnUiThread(new RoomMsgTask(this, 0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_back) {
            this.finish();
        } else {
            if (id == R.id.button_add) {
                ArrayList selectedWords = new ArrayList();
                ArrayList<Integer> selectedIndices = new ArrayList<>();

                // Collects the ticked messages together with their list indices. The indices are
                // needed later to store scan results and to find the matching row views.
                for (int s = 0; s < this.selectedFlags.size(); ++s) {
                    if ((Boolean) this.selectedFlags.get(s)) {
                        selectedWords.add((String) this.words.get(s));
                        selectedIndices.add(s);
                    }
                }

                if (selectedWords.isEmpty()) {
                    Toast.makeText(this, "请先选择要采纳的话术", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashSet sensitiveWords = new HashSet();

                // The visible range is captured once, so a list index can be turned into a child
                // view position. For example, if the first visible row is 4, message 6 is child 2.
                int firstVisible = this.wordListView.getFirstVisiblePosition();
                int lastVisible = this.wordListView.getLastVisiblePosition();
                // Pads with empty arrays or drops trailing entries until the size equals
                // words.size(). Without this, set(index, …) below could go out of bounds.
                while (this.wordSensitiveSets.size() < this.words.size()) {
                    this.wordSensitiveSets.add(new String[0]);
                }

                while (this.wordSensitiveSets.size() > this.words.size()) {
                    this.wordSensitiveSets.remove(this.wordSensitiveSets.size() - 1);
                }

                // Only ticked messages are rescanned, and each result replaces that message's
                // stored set. Only rows currently on screen get their text highlighted, because
                // rows scrolled out of view have no child view.
                for (int index : selectedIndices) {
                    String[] result = AppUtils.findSensitiveWords(this, (String) this.words.get(index));
                    this.wordSensitiveSets.set(index, result);
                    if (result.length > 0) {
                        Collections.addAll(sensitiveWords, result);
                        if (index >= firstVisible && index <= lastVisible) {
                            View view = this.wordListView.getChildAt(index - firstVisible);
                            AppUtils.highlightKeywords(this, (EditText) view.findViewById(R.id.item_edittext_desc), result);
                        }
                    }
                }

                // With no sensitive words found anywhere, the ticked messages are added right away
                // with no dialog.
                if (sensitiveWords.isEmpty()) {
                    this.addSelectedWords(selectedWords);
                    return;
                }

                TextUtils.join("、", sensitiveWords);
                // Offers "continue adding" or "go edit". The positive listener is given
                // selectedWords, and the negative button has no listener.
                AppUtils.showConfirmDialog(this, "提示", "敏感词提示", "继续添加", "去修改", new ConfirmClickListener(this, 5, selectedWords), null);
            } else if (id == R.id.button_check_room) {
                // Builds the custom-count dialog, prefilled with a count of 10 and an estimated
                // cost of 2 points. Both stepper listeners and the generate handler share
                // countInput. The generate handler also receives the dialog it belongs to.
                View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_customize_scripts, null);
                EditText countInput = (EditText) dialogView.findViewById(R.id.edt_num);
                TextView priceText = (TextView) dialogView.findViewById(R.id.tv_price);
                TextView subBtn = (TextView) dialogView.findViewById(R.id.tv_self_sub);
                TextView addBtn = (TextView) dialogView.findViewById(R.id.tv_self_add);
                TextView generateBtn = (TextView) dialogView.findViewById(R.id.gen_btn);
                countInput.setText(String.valueOf(10));
                priceText.setText("预计消耗文案点数：" + 2);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                Dialog customizeDialog = builder.create();
                subBtn.setOnClickListener(new RoomMsgCreditClickListener(this, countInput, priceText, 0));
                addBtn.setOnClickListener(new RoomMsgCreditClickListener(this, countInput, priceText, 1));
                generateBtn.setOnClickListener(new ButtonClickHandler(this, countInput, customizeDialog, 7));
                customizeDialog.show();
            } else if (id == R.id.tv_add_product) {
                // Opens CreateProductInfo with template id 0 for the current platform and
                // room-message script type. The outcome comes back through onActivityResult.
                Intent intent = new Intent(this, CreateProductInfo.class);
                intent.putExtra("productTempId", 0);
                intent.putExtra("platformId", platformId);
                intent.putExtra("scriptsIndex", ScriptType.ROOM_MESSAGE);
                startActivityForResult(intent, REQUEST_CODE_ADD_TEMPLATE);
            }
        }
    }

    /**
     * addMessages returns the plan's resulting message array, and its length becomes the new
     * "already have" count. The plan is saved before the lists are touched. All three lists are
     * then cleared together so they stay aligned by index. onChanged runs last, and with no flags
     * left it gives the add button its disabled look.
     */
    public final void addSelectedWords(ArrayList selectedWords) {
        String[] usedWords = planDetails.getInteractionInfo().getRoomMessageInteraction().addMessages((String[]) selectedWords.toArray(new String[0]));
        existingCountText.setText("（已有" + usedWords.length + "条）");
        planManager.savePlan(planDetails);
        words.clear();
        selectedFlags.clear();
        wordSensitiveSets.clear();
        wordAdapter.notifyDataSetChanged();
        sensitiveWordHelper.setPanelVisible(false);
        onChanged();
        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
    }

    // 实现 SearchHost 接口
    @Override
    public final ListView getListView() {
        return wordListView;
    }

    @Override
    public final void replaceItem(int index, String text) {
        // Only the message text changes. The tick state and stored sensitive words at that index
        // are left as they were.
        words.set(index, text);
    }

    @Override
    public final KeywordAdapter getAdapter() {
        return wordAdapter;
    }

    @Override
    public final ArrayList getMatches() {
        return words;
    }

    @Override
    public final void replaceAllText(String originalWord, String replacedWord) {
        // String.replace swaps every literal occurrence, not just the first. For example, "好价好价"
        // with "好价" replaced by "优惠" becomes "优惠优惠".
        for (int i = 0; i < words.size(); i++) {
            String current = (String) words.get(i);
            if (current.contains(originalWord)) {
                words.set(i, current.replace(originalWord, replacedWord));
            }
        }
    }

    // 其他 Activity 生命周期
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result with a non-zero template id reloads the spinner and selects that
        // template at position i + 1. A cancelled result, or one with no data, resets the spinner
        // to the placeholder. A successful result with id 0, or with an id not found in the list,
        // leaves the fresh adapter's default selection.
        if (requestCode == REQUEST_CODE_ADD_TEMPLATE) {
            if (resultCode == RESULT_OK && data != null) {
                int returnedTemplateId = data.getIntExtra("productTempId", 0);
                if (returnedTemplateId != 0) {
                    loadTemplates();
                    if (templates != null) {
                        for (int i = 0; i < templates.size(); i++) {
                            if (((ProductTemplateManager.ProductTemplate) templates.get(i)).id == returnedTemplateId) {
                                platformSpinner.setSelection(i + 1);
                                break;
                            }
                        }
                    }
                }
            } else {
                platformSpinner.setSelection(0);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown() stops new submissions but lets tasks already queued run to completion.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (mainHandler != null) {
            // Passing null removes every pending callback and message on this handler, so nothing
            // posted earlier runs after the screen is gone.
            mainHandler.removeCallbacksAndMessages(null);
        }
        hideLoading();
    }

    /**
     * Gives the add button its active colours when at least one message is ticked. With an empty
     * list or no ticks it gets the grey style.
     */
    @Override
    public final void onChanged() {
        boolean hasSelection = false;
        for (int i = 0; i < selectedFlags.size(); i++) {
            if ((Boolean) selectedFlags.get(i)) {
                hasSelection = true;
                break;
            }
        }
        if (hasSelection) {
            addButton.setTextColor(getResources().getColor(R.color.white));
            addButton.setBackgroundResource(R.drawable.shape_roc_color_r24);
        } else {
            addButton.setTextColor(getResources().getColor(R.color.gray_cc));
            addButton.setBackgroundResource(R.drawable.shape_gray_f2_r24);
        }
    }
}
