/*
 * Bundles several deferred UI callbacks into one class: each instance holds a kind code, a list
 * position and a target object, and each method casts the target according to the kind.
 * insertScript replaces one edited script row, saves the plan and refreshes the list. onConfirm
 * forwards a selection for kind 1 and otherwise removes one entry and refreshes the matching
 * adapter. onPlaybackEnded resets a row's play icon. The target is cast without checks, so a kind
 * paired with the wrong target type fails with ClassCastException when the method runs.
 */
package app.sheet;


import app.text.StringJoiner;


import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.audio.rewrite.PlaybackCallback;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.InteractionMessageActivity;
import com.garrato.af_pub.activity.MuteWordsActivity;
import com.garrato.af_pub.activity.ScriptsProductDescActivity;
import com.garrato.af_pub.fragment.HomeFragmentPlan;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.PlanAbstract;
import com.garrato.af_pub.plans.scripts.BasicScripts;

import app.core3.ActionCallback;
import app.core3.Logger;
import app.core3.TagDialogs;
import app.core3.TagViewHolder;




import java.io.File;
import java.util.ArrayList;


import app.plan.PlanManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.InteractionQaAdapter;
import app.settings.ListItemAdapter;
import app.settings.PlanListAdapter;
import app.settings.ReplaceWordAdapter;
import app.settings.ScriptLineAdapter;
import app.settings.SwitchableListAdapter;

import app.ui.BaseAudioScriptsActivity;
import app.ui.BaseAudioScriptsActivity2;
import app.ui.DelayedTextWatcher;

// kind selects which of the bundled callbacks this instance performs
public final class DeferredAction implements ActionCallback, PlaybackCallback {
    public final int kind;
    /**
     * position is an index into the target's shown list; in insertScript it indexes the filtered
     * rows while a search is active, elsewhere it is used directly as the array or list index.
     */
    public final int position;
    public final Object target;

    /**
     * Always kind 11. onPlaybackEnded expects the target to be a TagViewHolder.
     */
    public DeferredAction(int position, TagViewHolder target) {
        this.kind = 11;
        this.position = position;
        this.target = target;
    }

    /**
     * Targets by kind: insertScript casts to BaseAudioScriptsActivity2 for kind 2 and
     * ScriptsProductDescActivity otherwise; onConfirm casts to BaseAudioScriptsActivity (1),
     * InteractionMessageActivity (3), MuteWordsActivity (4), ReplaceWordAdapter (6),
     * InteractionQaAdapter (7) and HomeFragmentPlan for every other kind.
     */
    public DeferredAction(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    /**
     * Kind 2 stores the row as {fullInfo, tags} and ignores desc; any other kind stores {fullInfo,
     * "", desc, ""} and ignores tags. Nothing happens while the activity has no basicScripts.
     */
    public void insertScript(String fullInfo, String desc, String tags) {
        switch (this.kind) {
            case 2: {
                BaseAudioScriptsActivity2 activity = (BaseAudioScriptsActivity2) this.target;
                BasicScripts basicScripts = activity.basicScripts;
                if (basicScripts != null) {
                    int index = this.position;
                    // While searching, extraArgs holds only the filtered rows, so position cannot
                    // index basicScripts directly; the row's first column is used as a key to find
                    // its index in allScripts. Example: filtered row 0 whose key sits at
                    // allScripts[5] replaces script 5. If no row matches, i becomes -1 and no
                    // script changes, though the save and refresh below still run.
                    if (activity.isTagSearch || activity.isContentSearch) {
                        String key = ((String[][]) activity.extraArgs)[index][0];
                        int i = 0;
                        while (true) {
                            String[][] allScripts = activity.allScripts;
                            if (i < allScripts.length) {
                                if (!allScripts[i][0].equals(key)) {
                                    i++;
                                    continue;
                                }
                            } else {
                                i = -1;
                            }
                            if (i != -1) {
                                // Insert then remove replaces in place: the new row goes in at i,
                                // pushing the old row to i + 1, which is then dropped.
                                activity.basicScripts.insertScript(i, new String[]{fullInfo, tags});
                                activity.basicScripts.removeScriptAt(i + 1);
                            }
                            break;
                        }
                    } else {
                        basicScripts.insertScript(index, new String[]{fullInfo, tags});
                        activity.basicScripts.removeScriptAt(index + 1);
                    }
                    // Both fields are reset to the full, unfiltered array, so the adapter first
                    // shows every row; the filter calls below narrow it again when a non-empty
                    // search term is active.
                    activity.allScripts = (String[][]) (activity.extraArgs = activity.basicScripts.getScriptsArray());
                    activity.planRepository.savePlan(activity.planDetails);
                    ScriptLineAdapter scriptLineAdapter = activity.scriptsAdapter2;
                    scriptLineAdapter.items = (String[][]) activity.extraArgs;
                    scriptLineAdapter.notifyDataSetChanged();
                    if (activity.isTagSearch && !activity.searchTag.isEmpty()) {
                        activity.filterByTag(activity.searchTag);
                    } else if (activity.isContentSearch && !activity.searchContent.isEmpty()) {
                        activity.filterByContent(activity.searchContent);
                    }
                }
                return;
            }
            default: {
                String[] values = {fullInfo, "", desc, ""};
                ScriptsProductDescActivity scriptsProductDescActivity = (ScriptsProductDescActivity) this.target;
                BasicScripts basicScripts = scriptsProductDescActivity.basicScripts;
                if (basicScripts != null) {
                    int index = this.position;
                    if (scriptsProductDescActivity.isTagSearch || scriptsProductDescActivity.isContentSearch) {
                        // Same key lookup as kind 2: the filtered row's first column locates the
                        // row in allScripts.
                        String key = ((String[][]) scriptsProductDescActivity.extraArgs)[index][0];
                        int i = 0;
                        while (true) {
                            String[][] allScripts = scriptsProductDescActivity.allScripts;
                            if (i < allScripts.length) {
                                if (!allScripts[i][0].equals(key)) {
                                    i++;
                                    continue;
                                }
                            } else {
                                i = -1;
                            }
                            if (i != -1) {
                                scriptsProductDescActivity.basicScripts.insertScript(i, values);
                                scriptsProductDescActivity.basicScripts.removeScriptAt(i + 1);
                            }
                            break;
                        }
                    } else {
                        basicScripts.insertScript(index, values);
                        scriptsProductDescActivity.basicScripts.removeScriptAt(index + 1);
                    }
                    scriptsProductDescActivity.allScripts = (String[][]) (scriptsProductDescActivity.extraArgs = scriptsProductDescActivity.basicScripts.getScriptsArray());
                    scriptsProductDescActivity.planRepository.savePlan(scriptsProductDescActivity.planDetails);
                    ScriptLineAdapter scriptLineAdapter = scriptsProductDescActivity.adapter;
                    scriptLineAdapter.items = (String[][]) scriptsProductDescActivity.extraArgs;
                    scriptLineAdapter.notifyDataSetChanged();
                    if (scriptsProductDescActivity.isTagSearch && !scriptsProductDescActivity.searchTag.isEmpty()) {
                        // In this activity the tag search term is reapplied through
                        // filterByProduct.
                        scriptsProductDescActivity.filterByProduct(scriptsProductDescActivity.searchTag);
                    } else if (scriptsProductDescActivity.isContentSearch && !scriptsProductDescActivity.searchContent.isEmpty()) {
                        scriptsProductDescActivity.filterByContent(scriptsProductDescActivity.searchContent);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onConfirm() {
        // Each branch except kind 1 removes the entry at position from its data source, writes the
        // result into the adapter and notifies it.
        int index = this.position;
        Object obj = this.target;
        switch (this.kind) {
            case 1:
                ((BaseAudioScriptsActivity) obj).onScriptSelected(index);
                return;
            case 3: {
                InteractionMessageActivity interactionMessageActivity = (InteractionMessageActivity) obj;
                // removeMessage returns the remaining messages; that array becomes both the
                // activity's messages and the adapter data before the plan is saved.
                String[] messages = interactionMessageActivity.messages = interactionMessageActivity.roomMessage.removeMessage(index);
                ListItemAdapter listItemAdapter = interactionMessageActivity.messageAdapter;
                listItemAdapter.data = messages;
                listItemAdapter.notifyDataSetChanged();
                interactionMessageActivity.planManager.savePlan(interactionMessageActivity.planDetails);
                return;
            }
            case 4: {
                MuteWordsActivity muteWordsActivity = (MuteWordsActivity) obj;
                String[] words = muteWordsActivity.bannedWords;
                // An out-of-range index skips removal, but the current words are still saved and
                // the adapter refreshed. Otherwise the two copies close the gap: for [a, b, c] and
                // index 1, the first copies a and the second copies c, giving [a, c].
                if (words != null && index >= 0 && index < words.length) {
                    if (words.length == 1) {
                        muteWordsActivity.bannedWords = new String[0];
                    } else {
                        String[] remaining = new String[words.length - 1];
                        System.arraycopy(words, 0, remaining, 0, index);
                        String[] current = muteWordsActivity.bannedWords;
                        System.arraycopy(current, index + 1, remaining, index, (current.length - index) - 1);
                        muteWordsActivity.bannedWords = remaining;
                    }
                }
                String[] savedWords = muteWordsActivity.bannedWords;
                SharedPreferences.Editor edit = muteWordsActivity.getSharedPreferences("common_settings", 0).edit();
                // Words are stored as one string joined with "/#/" in private-mode preferences; an
                // empty array stores an empty string.
                edit.putString("banned_words", TextUtils.join("/#/", savedWords));
                edit.apply();
                SwitchableListAdapter switchableListAdapter = muteWordsActivity.adapter;
                switchableListAdapter.data = muteWordsActivity.bannedWords;
                switchableListAdapter.notifyDataSetChanged();
                Toast.makeText(muteWordsActivity, "已删除", 0).show();
                return;
            }
            case 6: {
                ReplaceWordAdapter replaceWordAdapter = (ReplaceWordAdapter) obj;
                replaceWordAdapter.getClass();
                Logger.debug("MessageListAdapter", "删除的索引是：" + index);
                // A null result is replaced with an empty array so the adapter is never left
                // holding null after a removal.
                if ((replaceWordAdapter.words = replaceWordAdapter.interaction.removeWordReplacement(index)) == null) {
                    replaceWordAdapter.words = new QuestionInteraction.ManyToOneStringPair[0];
                }
                replaceWordAdapter.notifyDataSetChanged();
                return;
            }
            case 7: {
                InteractionQaAdapter interactionQaAdapter = (InteractionQaAdapter) obj;
                interactionQaAdapter.getClass();
                Logger.debug("MessageListAdapter", "删除的索引是：" + index);
                // Same null-to-empty handling as the word replacement branch, for the QA pair
                // list.
                if ((interactionQaAdapter.pairs = interactionQaAdapter.interaction.removeQAPair(index)) == null) {
                    interactionQaAdapter.pairs = new QuestionInteraction.QAPair[0];
                }
                interactionQaAdapter.notifyDataSetChanged();
                return;
            }
            default: {
                // The plan shown at position is matched by id in planManager.planList, not by
                // index.
                HomeFragmentPlan homeFragmentPlan = (HomeFragmentPlan) obj;
                PlanAbstract plan = homeFragmentPlan.plans[index];
                String id = plan.getId();
                PlanManager planManager = homeFragmentPlan.planManager;
                String id2 = plan.getId();
                for (int i = 0; i < ((ArrayList) planManager.planList).size(); i++) {
                    PlanAbstract listedPlan = (PlanAbstract) ((ArrayList) planManager.planList).get(i);
                    if (listedPlan.getId().equals(id2)) {
                        ((ArrayList) planManager.planList).remove(i);
                        // The cached file q_vectors_<id>.dat in the app's files directory is
                        // removed; a failed delete is only logged and the removal continues.
                        File file = new File(((Context) planManager.context).getFilesDir(), StringJoiner.concat("q_vectors_", id2, ".dat"));
                        if (file.exists()) {
                            if (file.delete()) {
                                Logger.debug("QMatcher", "Cached vectors successfully deleted.");
                            } else {
                                Logger.error("QMatcher", "Failed to delete cached vectors!");
                            }
                        }
                        // The plan list is saved only when the details directory was deleted;
                        // otherwise the in-memory removal above stays unsaved.
                        if (listedPlan.deleteDetailsDirectory()) {
                            planManager.savePlanList();
                        }
                        StringJoiner.logWithValue("被删除的id为: ", id, "HomeFragmentPlan");
                        // Plans are reloaded after the removal, then the plan's key is dropped
                        // from the afterSaleInfo JSON; a JSONException is printed and the adapter
                        // is still refreshed.
                        homeFragmentPlan.plans = homeFragmentPlan.planManager.getPlans();
                        SharedPreferences sharedPreferences = homeFragmentPlan.requireContext().getSharedPreferences("afterSaleInfo", 0);
                        String string = sharedPreferences.getString("data", "{}");
                        try {
                            JSONObject jSONObject = new JSONObject(string);
                            if (jSONObject.has(id)) {
                                jSONObject.remove(id);
                                sharedPreferences.edit().putString("data", jSONObject.toString()).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PlanListAdapter planListAdapter = homeFragmentPlan.planAdapter;
                        planListAdapter.plans = homeFragmentPlan.plans;
                        planListAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                // Reached only when no listed plan has the shown plan's id.
                throw new IllegalStateException("尝试删除的方案并不在PlanManager当前的方案例表中！");
            }
        }
    }

    @Override
    public void onPlaybackEnded() {
        // Logs the finished position, then switches the row's icon back to the play image.
        Logger.log("INFO", "EditScriptDialogHelper", String.format("Audio play ended for list item %d", Integer.valueOf(this.position)), null);
        ((TagViewHolder) this.target).iconView.setImageResource(R.drawable.ic_play);
        DelayedTextWatcher tagWatcher = TagDialogs.tagWatcher;
    }
}
