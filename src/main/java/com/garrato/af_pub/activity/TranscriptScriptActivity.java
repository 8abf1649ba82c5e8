/*
 * Lets the user rewrite an original script into new variants through a server call, pick the ones
 * to keep, check them for sensitive words and append them to a script block of a stored plan.
 * onCreate reads the plan, script type and original script from the launching intent, finds the
 * target block and sets up the list, tag spinner and editor panel. The list adapter shares the
 * scriptTexts, checked and rewriteResults lists with this activity, so they are changed in place
 * and never replaced. Pressing add collects the checked rows, scans them and either saves them
 * straight away or asks for confirmation first.
 */
package com.garrato.af_pub.activity;

import app.plan.PlanManager;

import androidx.core.view.ViewCompat;
import app.text.StringJoiner;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.playback.BaseActivity;
import app.core2.CallbackDispatcher;
import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.Logger;
import app.core3.SearchHost;
import app.core3.SearchPanel;
import app.core3.TagItem;
import app.core3.TagManager;
import app.settings.ChangeListener;
import app.settings.KeywordAdapter;
import app.settings.SpinnerTextAdapter;
import app.ui.ActivityInsetsHandler;
import app.ui.ButtonClickHandler;
import app.ui.ConfirmClickListener;
import app.ui.PointsStepClickListener;
import app.ui.SpinnerItemSelectedListener;
import app.ui.UiRefreshRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TranscriptScriptActivity
        extends BaseActivity
        implements View.OnClickListener, ChangeListener, SearchHost {

    private static final String TAG = "TranscriptScriptActivity";

    /**
     * Single-thread executor created at the end of onCreate and shut down in onDestroy.
     */
    public ExecutorService executor;

    /**
     * Read from the intent extra "type", -1 when absent; 999 means the target block is looked up
     * by name instead of by type, and type 2 rows carry a product column and get no tag spinner.
     */
    public int scriptType;
    public PlanDetails planDetails;
    public PlanManager planStore;
    public BasicScripts scripts;
    /**
     * Tag items in spinner order, offset by the two fixed labels that come first in the spinner.
     */
    public List tags;
    /**
     * Sent as the "script" field of each rewrite request and shown above the list.
     */
    public String origScript;

    /**
     * Written only into the third column of type 2 rows.
     */
    public String productName;

    public TagManager tagStore;
    /**
     * Null means saved rows get an empty tag name.
     */
    public TagItem selectedTag;

    public EmptyView emptyView;
    public TextView startButton;
    public TextView addButton;
    public TextView existingCountText;
    public TextView originalScriptText;
    public Spinner tagSpinner;
    public RelativeLayout resultPanel;
    public ListView listView;
    public TextView countHint;

    public EditText firstEdit;
    public EditText secondEdit;
    public ImageView leftImage;
    public ImageView rightImage;
    public TextView tipText1;
    public TextView tipText2;
    public RelativeLayout panel;
    public TextView labelText1;
    public TextView labelText2;
    public ImageView micImage;
    public SearchPanel scriptEditor;

    public KeywordAdapter adapter;
    /**
     * checked holds one Boolean per row of scriptTexts at the same index, and rewriteResults holds
     * that row's sensitive-word hits; the adapter reads all three lists, so they must only be
     * mutated, never reassigned.
     */
    public final ArrayList checked = new ArrayList();
    public final ArrayList scriptTexts = new ArrayList();
    public final ArrayList rewriteResults = new ArrayList();

    /**
     * submitRewrite requests totalCount minus savedCount more results, at most three per call.
     */
    public int totalCount;
    public int savedCount;
    public final ArrayList pending = new ArrayList();

    public AlertDialog dialog;
    public TextView dialogText;

    /**
     * Text that is not a plain integer after trimming, such as "12a", yields 0 instead of
     * throwing.
     */
    public static int parseCount(EditText edit) {
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Asks the server for the next batch of rewrites of origScript; the reply goes to a
     * CallbackDispatcher built with code 16 and this activity.
     */
    public final void submitRewrite() {
        int remaining = totalCount - savedCount;
        // Caps each request at three: totalCount 7 and savedCount 5 give remaining 2 and a batch
        // of 2, while savedCount 0 gives a batch of 3.
        int batchSize = Math.min(remaining, 3);
        // When nothing remains, no request is sent; two UI refresh runnables with codes 0 and 2
        // are posted instead.
        if (batchSize <= 0) {
            runOnUiThread(new UiRefreshRunnable(this, 0));
            runOnUiThread(new UiRefreshRunnable(this, 2));
            return;
        }
        int scriptTypeVal = this.scriptType;
        String typeParam;
        // Types 1 to 4 are sent as themselves, 999 is sent as "5", and any other type is sent as
        // an empty string.
        if (scriptTypeVal == 1) {
            typeParam = "1";
        } else if (scriptTypeVal == 2) {
            typeParam = "2";
        } else if (scriptTypeVal == 3) {
            typeParam = "3";
        } else if (scriptTypeVal == 4) {
            typeParam = "4";
        } else if (scriptTypeVal == 999) {
            typeParam = "5";
        } else {
            typeParam = "";
        }

        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("type", typeParam);
        requestJson.addProperty("script", this.origScript);
        // The count is added as a JSON number, while type is sent as a string.
        requestJson.addProperty("count", Integer.valueOf(batchSize));
        String jsonStr = requestJson.toString();

        Logger.debug(TAG, "\u6279\u91cf\u8f6c\u5199API: /api/rewrite-proxy/rewrite-multiple, \u53c2\u6570: " + jsonStr);
        String url = "/api/rewrite-proxy/rewrite-multiple";
        CallbackDispatcher callback = new CallbackDispatcher(16, this);
        HttpUtils.postJson(url, jsonStr, callback);
    }

    /**
     * Reloads the tag list into the spinner and selects the last tag, or the first fixed label
     * when there are no tags.
     */
    public final void loadTags() {
        this.tags = this.tagStore.getTagItems();

        ArrayList spinnerLabels = new ArrayList();
        spinnerLabels.add("\u8BF7\u9009\u62E9\u6807\u7B7E");
        spinnerLabels.add("\u65B0\u5EFA\u6807\u7B7E");

        Iterator tagIter = this.tags.iterator();
        while (tagIter.hasNext()) {
            TagItem tagItem = (TagItem) tagIter.next();
            spinnerLabels.add(tagItem.name);
        }

        SpinnerTextAdapter spinnerAdapter =
                new SpinnerTextAdapter(this, spinnerLabels, 1);
        tagSpinner.setAdapter(spinnerAdapter);

        int labelCount = spinnerLabels.size();
        if (labelCount > 2) {
            // Three tags give five labels, so position 4 is selected and tagIndex 2 is the last
            // tag.
            tagSpinner.setSelection(labelCount - 1);
            // The first two spinner entries are not tags
            int tagIndex = labelCount + -3;
            if (tagIndex < tags.size()) {
                this.selectedTag = (TagItem) tags.get(tagIndex);
            }
        } else {
            tagSpinner.setSelection(0);
            selectedTag = null;
        }
    }

    /**
     * Appends each entry as a row of [text, tag name], or [text, tag name, productName] for type
     * 2. The tag name is empty when no tag is selected. Without a script block nothing is saved
     * and only a toast is shown.
     * Type 2 rows have a fourth column too, the product id, empty as the product writer leaves it.
     */
    public final void saveScripts(ArrayList contentList) {
        // Stays empty when no tag is selected, so rows are still saved, only without a tag.
        String tagName = "";
        if (this.scripts != null) {
            if (this.selectedTag != null) {
                TagItem tagItem = this.selectedTag;
                tagName = tagItem.name;
            }
            String[][] data;
            if (scriptType == 2) {
                int listSize1 = contentList.size();
                data = new String[listSize1][4];
                for (int i = 0; i < contentList.size(); i++) {
                    String content = (String) contentList.get(i);
                    data[i][0] = content;
                    data[i][1] = tagName;
                    data[i][2] = productName;
                    data[i][3] = "";
                }
            } else {
                int listSize2 = contentList.size();
                data = new String[listSize2][2];
                for (int i = 0; i < contentList.size(); i++) {
                    String content = (String) contentList.get(i);
                    data[i][0] = content;
                    data[i][1] = tagName;
                }
            }
            Logger.debug(TAG, "\u4fdd\u5b58\u8f6c\u5199\u8bdd\u672f\u6570\u7ec4: " + Arrays.deepToString(data));
            Logger.debug(TAG, "\u4f7f\u7528\u7684\u6807\u7b7e: " + tagName);
            // Appends the rows to the block, then shows the block's new total, which includes rows
            // already there.
            this.scripts.appendScripts(data);
            int totalCount = this.scripts.getScriptCount();
            StringBuilder sb = new StringBuilder();
            sb.append("\uFF08\u5DF2\u6709");
            sb.append(totalCount);
            sb.append("\u6761\uFF09");
            String countText = sb.toString();
            existingCountText.setText(countText);
            // scripts is a block inside planDetails, so saving the plan is what persists the
            // appended rows.
            planStore.savePlan(planDetails);
            // Clearing the rows and checks and then calling onChanged returns the add button to
            // its unselected look before the adapter redraws.
            this.scriptTexts.clear();
            this.checked.clear();
            onChanged();
            startButton.setText("\u5F00\u59CB\u8F6C\u5199");
            adapter.notifyDataSetChanged();
            scriptEditor.setPanelVisible(Boolean.FALSE);
            // 8 is View.GONE; the result panel and editor panel are hidden until the next rewrite.
            resultPanel.setVisibility(8);
            this.rewriteResults.clear();
            Toast.makeText(this, "\u6DFB\u52A0\u6210\u529F", 0).show();
        } else {
            Toast.makeText(this, "\u8BDD\u672F\u5757\u4E0D\u5B58\u5728", 0).show();
        }
    }

    @Override
    public final ListView getListView() {
        return this.listView;
    }

    @Override
    public final void replaceItem(int index, String text) {
        // index must be within scriptTexts, or ArrayList.set throws.
        this.scriptTexts.set(index, text);
    }

    @Override
    public final void onChanged() {
        // Scans every checked flag; any true one gives the add button its active colours,
        // otherwise it gets the inactive ones. A null flag would throw on unboxing.
        boolean hasSelection = false;
        int selectionIdx = 0;
        while (selectionIdx < this.checked.size()) {
            ArrayList checkedList = this.checked;
            Object checkedValue = checkedList.get(selectionIdx);
            Boolean isChecked = (Boolean) checkedValue;
            if (isChecked.booleanValue()) {
                hasSelection = true;
            }
            selectionIdx = selectionIdx + 1;
        }
        if (hasSelection) {
            addButton.setTextColor(getResources().getColor(2131034871));
            addButton.setBackgroundResource(2131165462);
        } else {
            addButton.setTextColor(getResources().getColor(2131034145));
            addButton.setBackgroundResource(2131165460);
        }
    }

    @Override
    public final KeywordAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public final ArrayList getMatches() {
        return this.scriptTexts;
    }

    @Override
    public final void replaceAllText(String oldText, String newText) {
        // Replaces every literal occurrence within each row: "ab x ab" with "ab" replaced by "c"
        // becomes "c x c". Rows without oldText are left untouched.
        int idx = 0;
        while (idx < this.scriptTexts.size()) {
            ArrayList textList = this.scriptTexts;
            Object textValue = textList.get(idx);
            String itemText = (String) textValue;
            if (itemText.contains(oldText)) {
                this.scriptTexts.set(idx, itemText.replace(oldText, newText));
            }
            idx = idx + 1;
        }
    }

    @Override
    public void onClick(View view) {
        // Three buttons are handled here: start opens the count dialog, add saves the checked
        // rows, and the third view closes the activity.
        int viewId = view.getId();
        if (viewId == 2131231499) {
            View dialogView = getLayoutInflater().inflate(2131427427, (ViewGroup) null);
            EditText countEdit = (EditText) dialogView.findViewById(2131230938);
            TextView hintText = (TextView) dialogView.findViewById(2131231472);
            TextView minusButton = (TextView) dialogView.findViewById(2131230831);
            TextView plusButton = (TextView) dialogView.findViewById(2131230833);
            TextView okButton = (TextView) dialogView.findViewById(2131230838);

            // The count field starts at 6 each time the dialog opens.
            countEdit.setText(String.valueOf(6));
            hintText.setText("\u9884\u8BA1\u6D88\u8017\u6587\u6848\u70B9\u6570\uFF1A2");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            AlertDialog dlg = builder.create();

            // Both step listeners get the same count field and hint, so stepping down or up
            // updates the hint that the dialog shows.
            minusButton.setOnClickListener(new PointsStepClickListener(this, countEdit, hintText, 0));
            plusButton.setOnClickListener(new PointsStepClickListener(this, countEdit, hintText, 1));
            // The OK handler is built with code 12 and is given the count field and the dialog it
            // belongs to.
            okButton.setOnClickListener(new ButtonClickHandler(this, countEdit, dlg, 12));
            dlg.show();
        } else if (viewId == 2131231458) {
            ArrayList selectedContent = new ArrayList();
            ArrayList selectedIndices = new ArrayList();
            int i = 0;
            // Builds two parallel lists, the checked texts and their row indices, in list order.
            while (i < checked.size()) {
                ArrayList checkedList = checked;
                Object checkedValue = checkedList.get(i);
                Boolean isChecked = (Boolean) checkedValue;
                if (isChecked.booleanValue()) {
                    ArrayList textList = scriptTexts;
                    Object textValue = textList.get(i);
                    String itemText = (String) textValue;
                    selectedContent.add(itemText);
                    Integer idxInt = Integer.valueOf(i);
                    selectedIndices.add(idxInt);
                }
                i = i + 1;
            }
            // With nothing checked, only a toast is shown and nothing is scanned.
            if (!selectedContent.isEmpty()) {
                HashSet scanResults = new HashSet();
                int firstVisible = this.listView.getFirstVisiblePosition();
                int lastVisible = this.listView.getLastVisiblePosition();
                // Pads with empty arrays or trims from the end so rewriteResults has exactly one
                // slot per row; the set call below would otherwise go out of bounds.
                while (this.rewriteResults.size() < scriptTexts.size()) {
                    this.rewriteResults.add(new String[0]);
                }
                while (this.rewriteResults.size() > scriptTexts.size()) {
                    int removeIdx = this.rewriteResults.size() - 1;
                    this.rewriteResults.remove(removeIdx);
                }
                Iterator idxIter = selectedIndices.iterator();
                while (idxIter.hasNext()) {
                    Object indexObj = idxIter.next();
                    int indexInt = ((Integer) indexObj).intValue();
                    ArrayList textList = scriptTexts;
                    Object textValue = textList.get(indexInt);
                    String itemText = (String) textValue;
                    // Only checked rows are rescanned; unchecked rows keep whatever result their
                    // slot already had.
                    String[] sensitive = AppUtils.findSensitiveWords(this, itemText);
                    this.rewriteResults.set(indexInt, sensitive);
                    int senLen = sensitive.length;
                    if (senLen > 0) {
                        // The set removes repeats, so a word found in several rows is listed once
                        // in the dialog.
                        Collections.addAll(scanResults, sensitive);
                        // Only rows currently on screen have a child view to highlight
                        if (indexInt >= firstVisible && indexInt <= lastVisible) {
                            // ListView children only cover visible rows: with firstVisible 4, row
                            // 6 is child 2.
                            int childIndex = indexInt + -firstVisible;
                            View itemView = this.listView.getChildAt(childIndex);
                            EditText contentEdit = (EditText) itemView.findViewById(2131230945);
                            AppUtils.highlightKeywords(this, contentEdit, sensitive);
                        }
                    }
                }

                // Any hit asks for confirmation first; with no hits the rows are saved at once.
                if (!scanResults.isEmpty()) {
                    String joined = TextUtils.join("\u3001", scanResults);
                    String dialogMsg = StringJoiner.concat("\u300C", joined, "\u300D\u5C5E\u4E8E\u654F\u611F\u8BCD\uFF0C\u662F\u5426\u7EE7\u7EED\u6DFB\u52A0");
                    String confirmLabel = "\u7EE7\u7EED\u6DFB\u52A0";
                    String cancelLabel = "\u53BB\u4FEE\u6539";
                    // Confirming runs a listener built with code 9 and the same selected texts
                    // that saveScripts would receive.
                    ConfirmClickListener confirmAdd = new ConfirmClickListener(this, 9, selectedContent);
                    AppUtils.showConfirmDialog(this, "\u654F\u611F\u8BCD\u63D0\u793A", dialogMsg, confirmLabel, cancelLabel, confirmAdd, null);
                } else {
                    this.saveScripts(selectedContent);
                }
            } else {
                Toast.makeText(this, "\u8BF7\u5148\u9009\u62E9\u8981\u91C7\u7EB3\u7684\u8BDD\u672F", 0).show();
            }
        } else if (viewId == 2131231045) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131427394);

        View rootView = findViewById(2131231143);
        // Window insets for the root view go to a handler built with code 24.
        ActivityInsetsHandler insetsHandler = new ActivityInsetsHandler(24);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsHandler);

        emptyView = (EmptyView) findViewById(2131231005);
        startButton = (TextView) findViewById(2131231499);
        addButton = (TextView) findViewById(2131231458);
        existingCountText = (TextView) findViewById(2131231473);
        originalScriptText = (TextView) findViewById(2131231531);
        startButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        findViewById(2131231045).setOnClickListener(this);
        firstEdit = (EditText) findViewById(2131230959);
        secondEdit = (EditText) findViewById(2131230956);
        leftImage = (ImageView) findViewById(2131231051);
        rightImage = (ImageView) findViewById(2131231046);
        tipText1 = (TextView) findViewById(2131231558);
        tipText2 = (TextView) findViewById(2131231557);
        panel = (RelativeLayout) findViewById(2131231295);
        labelText1 = (TextView) findViewById(2131231576);
        labelText2 = (TextView) findViewById(2131231580);
        micImage = (ImageView) findViewById(2131231034);
        countHint = (TextView) findViewById(2131231589);
        tagSpinner = (Spinner) findViewById(2131231018);
        resultPanel = (RelativeLayout) findViewById(2131231308);
        listView = (ListView) findViewById(2131231138);

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // scriptType stays -1 when the extra is missing, which matches no block type mapping
            // in submitRewrite.
            scriptType = launchIntent.getIntExtra("type", -1);
            String planId = launchIntent.getStringExtra("planId");
            origScript = launchIntent.getStringExtra("origScript");
            launchIntent.getStringExtra("platformId");
            String typeName = launchIntent.getStringExtra("scriptsTypeName");
            productName = launchIntent.getStringExtra("productName");

            Logger.debug(TAG, (new StringBuilder("initArguments: type=")).append(scriptType).toString());
            Logger.debug(TAG, "initArguments: planId=" + planId);
            Logger.debug(TAG, "initArguments: origScript=" + origScript);

            originalScriptText.setText(origScript);

            this.planStore = PlanManager.getInstance(this);
            // planDetails is dereferenced next, so the planId extra must name a plan that
            // PlanManager holds.
            this.planDetails = planStore.getPlan(planId);

            PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();
            int typeValue = scriptType;
            // Type 999 blocks are found by the scriptsTypeName extra; every other type is found by
            // its number.
            if (typeValue == 999) {
                this.scripts = scriptsInfo.getBlockByName(typeName);
            } else {
                this.scripts = scriptsInfo.getBlockByType(typeValue);
            }

            // Shows zero when no matching block exists; saveScripts then refuses to save.
            int existingCount = 0;
            if (scripts != null) {
                existingCount = scripts.getScriptCount();
            }
            existingCountText.setText((new StringBuilder("\uFF08\u5DF2\u6709")).append(existingCount).append("\u6761\uFF09").toString());
        }

        // The adapter gets the same three list objects this activity mutates, plus this activity
        // as its host.
        this.adapter = new KeywordAdapter(this, scriptTexts, checked, rewriteResults, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Type 2 skips the tag store, so tags and tagStore stay null and rows are saved with an
        // empty tag.
        if (scriptType != 2) {
            tagStore = TagManager.getInstance(this);
            tags = tagStore.getTagItems();

            ArrayList spinnerLabels = new ArrayList();
            spinnerLabels.add("\u8BF7\u9009\u62E9\u6807\u7B7E");
            spinnerLabels.add("\u65B0\u5EFA\u6807\u7B7E");

            Iterator tagIter = tags.iterator();
            while (tagIter.hasNext()) {
                TagItem tagItem = (TagItem) tagIter.next();
                spinnerLabels.add(tagItem.name);
            }

            SpinnerTextAdapter spinnerAdapter =
                    new SpinnerTextAdapter(this, spinnerLabels, 1);
            tagSpinner.setAdapter(spinnerAdapter);
            tagSpinner.setSelection(0);

            // A one-element array lets the listener change a flag it shares with this method.
            boolean[] firstSelection = new boolean[]{true};
            tagSpinner.setOnItemSelectedListener(
                    new SpinnerItemSelectedListener(this, 4, firstSelection));
        }

        // The editor panel is bound to the two edits, images, tips, labels, panel and mic view
        // found above.
        this.scriptEditor = new SearchPanel(this);
        scriptEditor.bind(
                firstEdit, secondEdit, leftImage, rightImage,
                tipText1, tipText2, labelText1, labelText2, panel, micImage);

        // Created last, after all views and data are set up.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // shutdown lets queued tasks finish but accepts no new ones; the check avoids shutting it
        // down twice.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }

        // Posts a UI refresh runnable with code 0, the same one submitRewrite posts when no
        // rewrites remain.
        runOnUiThread(new UiRefreshRunnable(this, 0));
    }
}
