/*
 * Runs one of several unrelated jobs from a single Runnable, chosen by an integer id and applied
 * to an untyped receiver and argument. The jobs include screening and answering live-room
 * messages, replying by voice, playing a secondary voice clip, loading or downloading product and
 * question vectors, refreshing a review list, searching text, and showing a toast. Each switch arm
 * casts target and payload to the types it needs, so the creator must pair the id with matching
 * objects. Several arms share state with their target, such as timestamps, caches, executors and
 * the loaded flag, which later calls read.
 */
package app.live.task;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.k_2;

import app.ui.ConfirmClickListener;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.fragment.HomeFragmentReview;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import app.manager.ActivityTracker;




import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.kuaishou.LiveRoomInteractor;
import app.kuaishou.ProductInfo;
import app.kuaishou.RoomMessage;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.interaction.ExecutorHolder;
import app.interaction.InteractionHandler;
import app.interaction.QAVector;

import app.control.FloatingWindow;
import app.control.TimedEntryAdapter;

import app.shared.ScriptPolishCallback;

import app.audio.rewrite.AudioResult;
import app.audio.rewrite.NoMoreTasksCallback;
import app.audio.rewrite.ProductItem;

import app.settings.KeywordAdapter;
import app.settings.Selection;

import app.core.EntryComparator;


import app.text.StringJoiner;

import types.TypeMapper;

import app.core3.AppUtils;
import app.core3.Logger;
import app.core3.SearchPanel;
import app.core3.SearchTextWatcher;
import app.core3.VoiceResultCallback;

import app.interaction.VectorStore;

import app.voice.PlayerStateListener;
import app.voice.VoicePlayer;
import app.audio.queue.AudioTask;

/**
 * Loosely-typed {@link Runnable} carrying task id plus target and payload for dispatch.
 * The id value selects which call or field is handled inside
 * {@link #run()}. Target and payload are raw
 * {@code Object} references passed to the handler reached by the id.
 */
public final class TaskRunnable implements Runnable {
    /**
     * The switch handles ids 0, 1, 9, 10, 13, 14, 15, 19 and 20 itself. Any other value, including
     * unlisted ones such as 2 or 16, falls through to the default arm and is treated as a voice
     * result callback.
     */
    public final int taskId; // selects which task run() performs

    /** Receiver for the invoked call. */
    public final Object target;

    /**
     * The expected type depends on taskId: a Message for 0, RoomMessage[] for 1, ArrayList for 9,
     * String for 10 and the default arm, AudioTask for 13, ProductInfo[] for 14, QAPair[] for 15,
     * AudioResult for 19 and Editable for 20. A mismatched type makes the cast in run() throw
     * ClassCastException.
     */
    public final Object payload;

    /**
     * Stores the three values as given, with no checks. Most arms dereference target right away,
     * so a null target fails only when run() executes, not here.
     */
    public TaskRunnable(Object target, int taskId, Object payload) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Dispatches the runnable based on taskId. Each arm casts target and payload to the
     * concrete type its handler expects before invoking it.
     */
    @Override
    public final void run() {
        String[] presetMessages;
        // Every arm ends in return, so no case falls through into the next.
        switch (this.taskId) {
            case 0: // Call consumeVoiceCredit(int) on CoreService.
                presetMessages = CoreService.chatMessages;
                CoreService coreService = (CoreService) this.target;
                // Calling getClass() dereferences the target, so a null service throws
                // NullPointerException here, before any work starts.
                coreService.getClass();
                // Only arg1 of the Message is used. Its what and obj fields are ignored.
                coreService.consumeVoiceCredit(((Message) this.payload).arg1);
                return;
            case 1: // Handle incoming room messages.
                presetMessages = CoreService.chatMessages;
                CoreService roomService = (CoreService) this.target;
                // Batches that arrive after the stream has ended are dropped whole. No timestamps
                // or overlay state change.
                if (!roomService.isLive()) {
                    Logger.error("CoreService", "Room message received while streaming is ended, ignore...");
                    return;
                }
                long now = System.currentTimeMillis();
                // lastStartTime holds the time of the last successful batch and is reset further
                // down only on the success path. For example, a last success at 100000 ms and now
                // at 170000 ms gives 70000, which is over the one-minute threshold.
                long sinceLastSuccess = now - roomService.lastStartTime;
                RoomMessage[] roomMessages = (RoomMessage[]) this.payload;
                // A fetch error is signalled by type 5 in the first element only. In that case the
                // rest of the array is not examined and the batch is not processed as messages.
                if (roomMessages != null && roomMessages.length > 0 && roomMessages[0].type == 5) {
                    Logger.warn("CoreService", "Room message fetch error, seconds since last success: " + sinceLastSuccess);
                    // Errors within the first 60 s after the last success are only logged. After
                    // that, each error batch adds a record to the overlay, so a long outage adds
                    // one entry per error batch.
                    if (sinceLastSuccess > 60000) {
                        String errorText = roomMessages[0].text;
                        FloatingWindow floatingWindow = roomService.overlayController;
                        if (floatingWindow != null) {
                            ScriptPolishCallback errorList = floatingWindow.errorRecords;
                            ArrayList entries = (ArrayList) errorList.items;
                            // The same entry goes into both the displayed items list and the
                            // pendingItems list, so the two stay in step.
                            ScriptPolishCallback.addEntry(1, errorText, entries);
                            ScriptPolishCallback.addEntry(1, errorText, (ArrayList) errorList.pendingItems);
                            if (errorList.adapter != null) {
                                // Sorting and refreshing happen only when an adapter is attached.
                                // Without one, the entries are stored unsorted until something
                                // else sorts them.
                                Collections.sort(entries, new EntryComparator(5));
                                ((TimedEntryAdapter) errorList.adapter).notifyDataSetChanged();
                            }
                            // The badge is updated even when no adapter exists, so the count
                            // reflects the new error.
                            floatingWindow.updateBadge();
                        }
                        return;
                    }
                    return;
                }
                // A successful batch after a gap of more than 60 s first calls
                // updateOverlayState(1). This must happen before lastStartTime is reset, or the
                // gap could not be detected.
                if (sinceLastSuccess > 60000) {
                    roomService.updateOverlayState(1);
                }
                roomService.lastStartTime = now;
                RoomMessage[] incomingMessages = (RoomMessage[]) this.payload;
                if (incomingMessages != null) {
                    // Created only when the first keyword hit occurs. Being a set, an author who
                    // posts several flagged comments in one batch is handled once.
                    androidx.collection.ArraySet<String> bannedNames = null;
                    ArrayList acceptedMessages = new ArrayList();
                    for (RoomMessage roomMessage : incomingMessages) {
                        // Only type 1 messages go through keyword and duplicate screening. Every
                        // other type is accepted unchanged.
                        if (roomMessage.type == 1) {
                            ActivityTracker activityTracker = roomService.activityTracker;
                            activityTracker.getClass();
                            String keyword = null;
                            String comment = roomMessage.text;
                            if (!TextUtils.isEmpty(comment)) {
                                String[] keywords = activityTracker.keywords;
                                if (keywords != null) {
                                    int keywordCount = keywords.length;
                                    int keywordIndex = 0;
                                    // Keywords are tested in array order as plain substrings, and
                                    // the first hit wins. With keywords {"ab", "b"} and the
                                    // comment "xb", "b" matches.
                                    while (true) {
                                        if (keywordIndex >= keywordCount) {
                                            break;
                                        }
                                        String candidate = keywords[keywordIndex];
                                        if (comment.contains(candidate)) {
                                            keyword = candidate;
                                            break;
                                        }
                                        keywordIndex++;
                                    }
                                }
                            }
                            // A flagged comment is sent to sendChatMessage with a fixed tag, its
                            // author is recorded, and the comment is not answered.
                            if (!TextUtils.isEmpty(keyword)) {
                                String author = roomMessage.nickname;
                                Logger.debug("CoreService", "Defamation keyword \u201c" + keyword + "\u201d detected in comment \u201c" + comment + "\u201d from \u201c" + author + "\u201d");
                                if (bannedNames == null) {
                                    bannedNames = new androidx.collection.ArraySet<>(0);
                                }
                                bannedNames.add(author);
                                roomService.sendChatMessage(comment, "[\u9ed1\u8bc4]");
                                continue;
                            } else if (comment.length() <= 1 || roomService.pendingQuestions.contains(comment)) {
                                roomService.sendChatMessage(comment, "[\u5ffd\u7565]");
                                continue;
                            }
                        }
                        acceptedMessages.add(roomMessage);
                    }
                    // These actions run once per batch, after all messages have been screened, not
                    // once per flagged comment.
                    if (bannedNames != null && !bannedNames.isEmpty()) {
                        // Both settings default to true when they have never been saved.
                        if (roomService.getSharedPreferences("common_settings", 0).getBoolean("auto_purify_comments", true)) {
                            Logger.debug("CoreService", "Send batch comments due to defamation.");
                            roomService.sendRandomComments();
                        }
                        // Muting is skipped for the two platform ids compared here, even when the
                        // setting is on.
                        if (roomService.getSharedPreferences("common_settings", 0).getBoolean("auto_mute_audience", true)
                                && !roomService.planDetails.getPlatformID().equals("kuaishou")
                                && !roomService.planDetails.getPlatformID().equals("kuaishoutuangou")) {
                            Iterator<String> nameIterator = bannedNames.iterator();
                            while (nameIterator.hasNext()) {
                                String bannedName = (String) nameIterator.next();
                                // Each name is posted as message 8, with the name as obj, to the
                                // worker handler. The ban runs later on that handler's thread, not
                                // inside this run().
                                Message obtainMessage = roomService.workerHandler.obtainMessage(8, bannedName);
                                // Ban the audience asynchronously.
                                roomService.workerHandler.sendMessage(obtainMessage);
                                Logger.debug("CoreService", "Audience named \u201c" + bannedName + "\u201d is be banned due to defamation.");
                            }
                        }
                    }
                    Iterator messageIterator = acceptedMessages.iterator();
                    // The label lets an exact question match skip the rest of the loop body and
                    // continue with the next accepted message.
                    messages:
                    while (messageIterator.hasNext()) {
                        RoomMessage acceptedMessage = (RoomMessage) messageIterator.next();
                        String typeName = StringJoiner.typeName(acceptedMessage.type);
                        String nickname = acceptedMessage.nickname;
                        String text = acceptedMessage.text;
                        Logger.debug("CoreService", "Room Message: type - " + typeName + ", user - " + nickname + ", message - " + text);
                        int messageType = acceptedMessage.type;
                        // Comments go to question answering. All other accepted types are treated
                        // as audience events that may trigger a voice reply.
                        if (messageType == 1) {
                            InteractionHandler interactionHandler = roomService.interactionHandler;
                            // The listener, built with code 11 and the message, is the callback
                            // that receives the answer whichever path below produces it.
                            ConfirmClickListener confirmClickListener = new ConfirmClickListener(roomService, 11, acceptedMessage);
                            // If vectors are not loaded yet, or no pairs exist, the answer is
                            // delivered as null rather than waiting for loading to finish.
                            if (!interactionHandler.loaded.get() || interactionHandler.pairs == null) {
                                Logger.warn("QMatcher", "No preset Questions or Vectors has NOT been loaded, can not search answers.");
                                interactionHandler.deliverAnswer(confirmClickListener, text, null, false);
                            } else {
                                // Answers are looked up in order: the cache, then an exact
                                // question match, then an asynchronous search. The fourth argument
                                // to deliverAnswer is true only for an exact match.
                                AbstractMap answerCache = interactionHandler.answerCache;
                                if (answerCache.containsKey(text)) {
                                    String cachedAnswer = (String) answerCache.get(text);
                                    Logger.verbose("QMatcher", "Load form cache, q: " + text + ", a: " + cachedAnswer);
                                    interactionHandler.deliverAnswer(confirmClickListener, text, cachedAnswer, false);
                                } else {
                                    for (QAVector qaVector : interactionHandler.pairs) {
                                        if (qaVector.question.equals(text)) {
                                            String matchedAnswer = qaVector.answer;
                                            Logger.verbose("QMatcher", "Precisely matched, q: " + text + ", a: " + matchedAnswer);
                                            interactionHandler.deliverAnswer(confirmClickListener, text, matchedAnswer, true);
                                            continue messages;
                                        }
                                    }
                                    // The executor is created on first use. Because it is
                                    // single-threaded, searches for several comments run one after
                                    // another, in the order they were submitted.
                                    if (interactionHandler.executor == null) {
                                        interactionHandler.executor = Executors.newSingleThreadExecutor();
                                    }
                                    // The text and listener are handed to a k_2 job on that
                                    // executor, so this arm returns before any answer exists.
                                    interactionHandler.executor.execute(new k_2(interactionHandler, text, confirmClickListener, 7));
                                }
                            }
                        } else {
                            // A voice reply needs three things: a player, teleprompter mode off,
                            // and at least 10 s since lastPromoTime. With a last reply at 50000 ms
                            // and now at 58000 ms, the 8000 ms gap is too short and this message
                            // is skipped.
                            long interactionTime = System.currentTimeMillis();
                            NoMoreTasksCallback scriptsPlayer = roomService.voicePlayer;
                            if (scriptsPlayer != null && !roomService.teleprompterMode && interactionTime - roomService.lastPromoTime >= 10000) {
                                // TypeMapper ordinal 1 selects the enter lists, 2 the gift lists
                                // and 3 the like lists. Any other ordinal leaves both lists null,
                                // which leads to the "No interactions selections" path below.
                                int typeOrdinal = TypeMapper.ordinalOf(messageType);
                                List namedScripts;
                                List genericScripts;
                                if (typeOrdinal != 1) {
                                    if (typeOrdinal != 2) {
                                        if (typeOrdinal != 3) {
                                            namedScripts = null;
                                            genericScripts = null;
                                        } else {
                                            namedScripts = scriptsPlayer.likeNamedScripts;
                                            genericScripts = scriptsPlayer.likeScripts;
                                        }
                                    } else {
                                        namedScripts = scriptsPlayer.giftNamedScripts;
                                        genericScripts = scriptsPlayer.giftScripts;
                                    }
                                } else {
                                    namedScripts = scriptsPlayer.enterNamedScripts;
                                    genericScripts = scriptsPlayer.enterScripts;
                                }
                                // Proceeds if either list has entries. Only when both are empty or
                                // null is the event skipped with a log.
                                if (namedScripts != null && !namedScripts.isEmpty() || genericScripts != null && !genericScripts.isEmpty()) {
                                    // Take the first run of Chinese characters in the nickname as the audience name.
                                    Matcher nameMatcher = Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(nickname);
                                    String audienceName;
                                    if (nameMatcher.find()) {
                                        audienceName = nameMatcher.group();
                                    } else {
                                        audienceName = null;
                                    }
                                    String genericScript;
                                    String namedScript;
                                    // Names that start with the fixed prefix are handled like
                                    // nicknames with no Chinese text, so no named script is
                                    // chosen.
                                    if (audienceName != null && !audienceName.startsWith("\u7528\u6237")) {
                                        if (namedScripts != null && !namedScripts.isEmpty()) {
                                            // The random named script is held in genericScript for
                                            // now. Which variable keeps it depends on whether the
                                            // script has the placeholder.
                                            genericScript = (String) namedScripts.get(new Random().nextInt(namedScripts.size()));
                                            if (genericScript.contains("XXX")) {
                                                // A one-character name gets the suffix added, unless
                                                // the script already writes the suffix right after
                                                // the placeholder. A two-character name is used as
                                                // it is.
                                                if (audienceName.length() < 2 && !genericScript.contains("XXX\u5b9d\u8d1d")) {
                                                    audienceName = audienceName.concat("\u5b9d\u8d1d");
                                                }
                                                // Every occurrence of "XXX" is replaced with the
                                                // name. genericScript is then cleared so the generic
                                                // fallback below can fill it.
                                                namedScript = genericScript.replace("XXX", audienceName);
                                                genericScript = null;
                                            } else {
                                                // A named script without the placeholder stays in
                                                // genericScript, so it is played as a generic line
                                                // with the name flag off.
                                                Logger.verbose("ScriptsPlayer", "Chose interaction script without audience name: ".concat(genericScript));
                                                namedScript = null;
                                            }
                                        } else {
                                            Logger.debug("ScriptsPlayer", "No Interaction scripts to choose from type: ".concat(StringJoiner.typeName(messageType)));
                                            genericScript = null;
                                            namedScript = null;
                                        }
                                    } else {
                                        StringJoiner.logWithValue("Skipping user name for interaction: ", audienceName, "ScriptsPlayer");
                                        genericScript = null;
                                        namedScript = null;
                                    }
                                    // Fills genericScript from the generic list when it is still
                                    // empty. If namedScript is set, this choice is not used,
                                    // because namedScript is checked first.
                                    if (genericScript == null && genericScripts != null && !genericScripts.isEmpty()) {
                                        genericScript = (String) genericScripts.get(new Random().nextInt(genericScripts.size()));
                                    }
                                    if (namedScript == null && genericScript == null) {
                                        Logger.error("ScriptsPlayer", "No interaction can be used!");
                                        continue;
                                    }
                                    if (namedScript != null) {
                                        // Once the daily count reaches the limit, a named line is
                                        // still allowed if its audio file already exists, because
                                        // it can reuse that file. Otherwise nothing is queued for
                                        // this event.
                                        if (scriptsPlayer.userNameCount >= scriptsPlayer.userNameLimit && !scriptsPlayer.audioLoader.getAudioFile(namedScript, false).exists()) {
                                            Logger.debug("ScriptsPlayer", "Over daily interaction limit for interaction, skipping user name.");
                                        } else {
                                            Logger.debug("ScriptsPlayer", String.format("Interaction with audience name, daily consumption: %d", Integer.valueOf(scriptsPlayer.userNameCount)));
                                            // Queued with type 7. The true flag marks a line that
                                            // contains the audience name, unlike the false flag
                                            // used for generic lines.
                                            scriptsPlayer.enqueue(new ProductItem[]{new ProductItem(namedScript, 7, true)});
                                        }
                                    } else if (genericScript != null) {
                                        Logger.debug("ScriptsPlayer", "Interaction without audience name.");
                                        scriptsPlayer.enqueue(new ProductItem[]{new ProductItem(genericScript, 7, false)});
                                    }
                                    // lastPromoTime advances even when the daily limit skipped the
                                    // named line. The 10 s wait therefore starts over without any
                                    // audio having been queued.
                                    roomService.lastPromoTime = interactionTime;
                                    continue;
                                }
                                Logger.debug("ScriptsPlayer", "No interactions selections.");
                                continue;
                            }
                            Logger.debug("CoreService", "No scriptsPlayer, or muted, or voice interacted seconds ago, ignore this time...");
                        }
                    }
                    // The hint overlay lists every message in the batch, including comments that
                    // were flagged or dropped during screening.
                    FloatingWindow hintWindow = roomService.overlayController;
                    hintWindow.getClass();
                    // getClass() throws if the overlay controller is null. The text is built only
                    // when the batch is non-empty and the window is showing.
                    if (incomingMessages.length > 0 && hintWindow.isShowing()) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        for (RoomMessage shownMessage : incomingMessages) {
                            int shownType = shownMessage.type;
                            String shownName = shownMessage.nickname;
                            // Each comment is inserted at the front, so later comments appear
                            // above earlier ones, while events are appended at the end. With
                            // comments A then B and one gift, the result is B, A, gift.
                            if (shownType == 1) {
                                String line = StringJoiner.join(new StringBuilder().append(shownName).append(" "), shownMessage.text, "\n");
                                // -16711936 equals Color.GREEN. The color spans only the nickname,
                                // from index 0 to its length.
                                spannableStringBuilder.insert(0, AppUtils.createColoredSpan(-16711936, 0, shownName.length(), line));
                            } else if (shownType == 2 || shownType == 4 || shownType == 3) {
                                // Types 2, 4 and 3 each get a fixed label after the name. Other
                                // types add no line, so a batch of only such types leaves the
                                // builder empty.
                                spannableStringBuilder.append(AppUtils.createColoredSpan(-16711936, 0, shownName.length(), shownName + " " + (shownType == 2 ? "进入直播间" : shownType == 4 ? "点赞" : "送出礼物") + "\n"));
                            }
                        }
                        int textLength = spannableStringBuilder.length();
                        if (textLength > 0) {
                            // Only one trailing newline is removed. It comes from whichever line
                            // ends up last.
                            if (spannableStringBuilder.charAt(textLength - 1) == '\n') {
                                spannableStringBuilder = spannableStringBuilder.delete(textLength - 1, textLength);
                            }
                            TextView textView = hintWindow.hintTextView;
                            textView.setText(spannableStringBuilder);
                            // Clearing the animation and restoring alpha undoes any fade still in
                            // progress, so the new text shows at once.
                            textView.clearAnimation();
                            textView.setAlpha(1.0f);
                            textView.setVisibility(0);
                            Handler handler = hintWindow.handler;
                            // Removing pending message 2 before re-posting it restarts the 5 s
                            // timer with each batch, so the hint stays visible while messages keep
                            // arriving.
                            handler.removeMessages(2);
                            handler.sendEmptyMessageDelayed(2, 5000L);
                        }
                    }
                }
                return;
            case 9: // Replace the review list and refresh its adapter.
                HomeFragmentReview homeFragment = (HomeFragmentReview) this.target;
                // While the fragment is paused, the update is dropped rather than queued, and the
                // list keeps its old contents.
                if (!homeFragment.paused) {
                    ArrayList reviewList = homeFragment.reviewList;
                    reviewList.clear();
                    // The new items are copied into the existing list object, which keeps the
                    // adapter bound to the same list instance.
                    reviewList.addAll((ArrayList) this.payload);
                    homeFragment.reviewAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            // A null callback means the script's return value is not delivered anywhere.
            case 10: // Call evaluateJavascript(String, ValueCallback) on the live room web view.
                ((LiveRoomInteractor) this.target).mWebView.evaluateJavascript((String) this.payload, null);
                return;
            case 13: // Play a secondary voice for the given task.
                VoicePlayer voicePlayer = (VoicePlayer) this.target;
                voicePlayer.getClass();
                long playTime = System.currentTimeMillis();
                // lastPosition holds the wall-clock time of the last secondary play. Plays less
                // than 8 s apart are dropped, so a request 5000 ms after the previous one is
                // skipped.
                long sinceLastPlay = playTime - voicePlayer.lastPosition;
                if (sinceLastPlay < 8000) {
                    Logger.verbose("VoicePlayer", String.format("Skip secondary voice play, it's been only %dms since the last one.", Long.valueOf(sinceLastPlay)));
                    return;
                }
                // If the main player's next queued task exists and its type is anything but 8, the
                // clip is dropped so it does not play over that task.
                int playingIndex = voicePlayer.mainPlayer.getCurrentMediaItemIndex();
                if (playingIndex >= 0 && playingIndex + 1 < voicePlayer.taskList.size() && ((AudioTask) voicePlayer.taskList.get(playingIndex + 1)).type != 8) {
                    Logger.verbose("VoicePlayer", "Skip secondary voice play since the next task is high priority.");
                    return;
                }
                ExoPlayer secondaryPlayer = voicePlayer.secondaryPlayer;
                // An existing player is reused only when it is idle. Any other value is logged
                // and the play is dropped.
                if (secondaryPlayer != null && secondaryPlayer.getPlaybackState() != Player.STATE_IDLE && secondaryPlayer.getPlaybackState() != Player.STATE_ENDED) {
                    Logger.error("VoicePlayer", "Secondary play busy while requested to play.");
                    return;
                }
                AudioTask voiceTask = (AudioTask) this.payload;
                // Ordinals 0 to 3 map to the four asset folders. Any other ordinal leaves the
                // category empty and is logged as having no match.
                int taskOrdinal = TypeMapper.ordinalOf(voiceTask.type);
                String category = "";
                if (taskOrdinal != 0) {
                    if (taskOrdinal == 1) {
                        category = "product_desc";
                    } else if (taskOrdinal == 2) {
                        category = "promotion";
                    } else if (taskOrdinal == 3) {
                        category = "after_sale";
                    }
                } else {
                    category = "transition";
                }
                if (TextUtils.isEmpty(category)) {
                    Logger.error("VoicePlayer", "No matched secondary voice for script: " + voiceTask);
                    return;
                }
                // The asset folder depends on both the player's voiceUrl and the category, so each
                // voice has its own set of clips.
                String voiceDir = "audios/secondary_voices/" + voicePlayer.voiceUrl + "/" + category;
                HashMap fileCache = voicePlayer.cache;
                // Listings are cached per folder, including empty ones, so assets are listed once
                // per folder. A listing that throws is not cached and is tried again on the next
                // request.
                String[] voiceFiles = (String[]) fileCache.get(voiceDir);
                Context playerContext = voicePlayer.context;
                if (voiceFiles == null) {
                    try {
                        voiceFiles = playerContext.getAssets().list(voiceDir);
                        fileCache.put(voiceDir, voiceFiles);
                    } catch (IOException e) {
                        Logger.errorWithException("VoicePlayer", "Error listing secondary audio files", e);
                        return;
                    }
                }
                if (voiceFiles == null || voiceFiles.length == 0) {
                    Logger.error("VoicePlayer", "No secondary file for: ".concat(category));
                    return;
                }
                // Picks any file in the folder at random, with no check against the file played
                // last.
                String voicePath = voiceDir + "/" + voiceFiles[new Random().nextInt(voiceFiles.length)];
                // The secondary player is created on first use and keeps its listener from then
                // on. Later requests reuse it only when it is idle or ended.
                if (voicePlayer.secondaryPlayer == null) {
                    ExoPlayer newPlayer = new ExoPlayer.Builder(playerContext).build();
                    voicePlayer.secondaryPlayer = newPlayer;
                    newPlayer.addListener(new PlayerStateListener(1, voicePlayer));
                }
                Object[] logArgs = new Object[2];
                Random random = new Random();
                // Vary speed by up to 3% and volume by up to 10% around their base values.
                float speed = ((random.nextFloat() * 2.0f) - 1.0f) * 0.03f + 1.0f;
                // The clip plays at 80% of the main volume before jitter. At volume 1.0 the result
                // falls between 0.72 and 0.88, and speed falls between 0.97 and 1.03.
                float baseVolume = voicePlayer.volume * 0.8f;
                float secondaryVolume = (((random.nextFloat() * 2.0f) - 1.0f) * 0.1f + 1.0f) * baseVolume;
                voicePlayer.secondaryPlayer.setVolume(secondaryVolume);
                // The same value is passed as speed and pitch, so a faster clip also sounds
                // higher.
                voicePlayer.secondaryPlayer.setPlaybackParameters(new PlaybackParameters(speed, speed));
                logArgs[0] = Float.valueOf(speed);
                logArgs[1] = Float.valueOf(secondaryVolume);
                Logger.verbose("VoicePlayer", String.format("playSecondaryAudio, speed and pitch: %f, volume: %f", logArgs));
                voicePlayer.secondaryPlayer.setMediaItem(MediaItem.fromUri(Uri.parse("asset:///" + voicePath)));
                voicePlayer.secondaryPlayer.prepare();
                voicePlayer.secondaryPlayer.setPlayWhenReady(true);
                // The throttle timestamp moves only after playback has been started. The early
                // returns leave it unchanged.
                voicePlayer.lastPosition = playTime;
                return;
            case 14: // Load product title vectors from local files or the server.
                ExecutorHolder executorHolder = (ExecutorHolder) this.target;
                ProductInfo[] products = (ProductInfo[]) this.payload;
                // Each title's vector is cached in this folder as a file named from the MD5 of the
                // title.
                File vectorDir = executorHolder.getVectorDir();
                // With no folder or no products, nothing is loaded and titleVectors keeps its
                // previous value.
                if (vectorDir != null && products != null && products.length > 0) {
                    int productCount = products.length;
                    float[][] titleVectors = new float[productCount][];
                    ArrayList missingIndexes = new ArrayList();
                    for (int i = 0; i < products.length; i++) {
                        ProductInfo productInfo = products[i];
                        File titleFile = new File(vectorDir, StringJoiner.join(AppUtils.md5(productInfo.title), ".dat"));
                        float[][] stored;
                        // Only the first row of a stored file is used. A missing, unreadable or
                        // empty file marks the product as missing.
                        if (titleFile.exists() && (stored = VectorStore.readVectors(titleFile)) != null && stored.length > 0) {
                            titleVectors[i] = stored[0];
                        } else {
                            missingIndexes.add(Integer.valueOf(i));
                        }
                    }
                    if (!missingIndexes.isEmpty()) {
                        int missingCount = missingIndexes.size();
                        String[] missingTitles = new String[missingCount];
                        for (int i = 0; i < missingCount; i++) {
                            missingTitles[i] = products[((Integer) missingIndexes.get(i)).intValue()].title;
                        }
                        // Only the missing titles are requested, in the order of missingIndexes.
                        // Any failure or count mismatch returns before titleVectors is set, so a
                        // partly filled array is never published.
                        float[][] downloaded = VectorStore.fetchVectors(executorHolder.context, missingTitles);
                        if (downloaded == null || downloaded.length != missingCount) {
                            Logger.error("PromotionMatcher", "Downloading product title vectors failed.");
                            return;
                        }
                        for (int i = 0; i < downloaded.length; i++) {
                            // Result i belongs to product missingIndexes.get(i). With five
                            // products and indexes 1 and 3 missing, downloaded[0] fills slot 1 and
                            // downloaded[1] fills slot 3, and each is written to its own file.
                            VectorStore.writeVectors(new float[][]{downloaded[i]}, new File(vectorDir, StringJoiner.join(AppUtils.md5(missingTitles[i]), ".dat")));
                            titleVectors[((Integer) missingIndexes.get(i)).intValue()] = downloaded[i];
                        }
                        // The logged count is the total number of products, not just the number
                        // downloaded.
                        Logger.debug("PromotionMatcher", String.format("%d product title vectors loaded from server.", Integer.valueOf(productCount)));
                    } else {
                        Logger.debug("PromotionMatcher", String.format("%d product title vectors loaded from local files.", Integer.valueOf(productCount)));
                    }
                    // Assigned only after every slot has a vector, whether it came from a file or
                    // from the server.
                    executorHolder.titleVectors = titleVectors;
                    return;
                }
                return;
            case 15: // Load question vectors from the cache file, fetching and saving the missing ones.
                InteractionHandler questionMatcher = (InteractionHandler) this.target;
                questionMatcher.getClass();
                Context matcherContext = questionMatcher.context;
                // If this folder cannot be created, the vector file is neither read nor written,
                // and pairs is left as it was. The loaded flag is still set at the end.
                File cacheDir = new File(matcherContext.getCacheDir(), "q_vectors");
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    Logger.error("QMatcher", "Failed to create vector cache directory, Vector matching will not work.");
                } else {
                    Logger.verbose("QMatcher", "Start loading questions and answers...");
                    String planId = questionMatcher.planId;
                    // The cache file lives in the files directory and is named per planId, so each
                    // plan keeps its own vectors.
                    File vectorFile = new File(matcherContext.getFilesDir(), StringJoiner.join(new StringBuilder("q_vectors_"), planId, ".dat"));
                    HashMap vectorMap = null;
                    if (vectorFile.exists()) {
                        // File layout: question count, each question as length and UTF-8 bytes, then the encoded vectors.
                        try (FileInputStream fileInputStream = new FileInputStream(vectorFile);
                                DataInputStream dataInputStream = new DataInputStream(fileInputStream)) {
                            int count = dataInputStream.readInt();
                            String[] storedQuestions = new String[count];
                            for (int i = 0; i < count; i++) {
                                int questionLength = dataInputStream.readInt();
                                byte[] questionBytes = new byte[questionLength];
                                dataInputStream.readFully(questionBytes);
                                storedQuestions[i] = new String(questionBytes, StandardCharsets.UTF_8);
                            }
                            int vectorLength = dataInputStream.readInt();
                            byte[] vectorBytes = new byte[vectorLength];
                            dataInputStream.readFully(vectorBytes);
                            float[][] decoded = VectorStore.decodeVectors(vectorBytes);
                            // If the stored count differs from the number of decoded rows, the
                            // whole file is ignored and every question is fetched again.
                            if (count == decoded.length) {
                                HashMap loadedMap = new HashMap(count);
                                for (int i = 0; i < count; i++) {
                                    loadedMap.put(storedQuestions[i], decoded[i]);
                                }
                                vectorMap = loadedMap;
                            }
                        } catch (IOException e) {
                            Logger.errorWithException("VectorHelper", "Reading preset vectors file failed!", e);
                            // A read error discards everything read so far, so all questions are
                            // treated as missing.
                            vectorMap = null;
                        }
                    }
                    ArrayList allVectors = new ArrayList();
                    ArrayList missingVectors = new ArrayList();
                    // Each question of a pair becomes its own entry sharing the pair's answer. A
                    // pair with three questions adds three entries.
                    for (QuestionInteraction.QAPair qaPair : (QuestionInteraction.QAPair[]) this.payload) {
                        int questionIndex = 0;
                        while (true) {
                            String[] questions = qaPair.questions;
                            if (questionIndex >= questions.length) {
                                break;
                            }
                            String question = questions[questionIndex];
                            float[] vector = vectorMap == null ? null : (float[]) vectorMap.get(question);
                            QAVector qaVector = new QAVector(question, qaPair.answer, vector);
                            allVectors.add(qaVector);
                            if (vector == null) {
                                missingVectors.add(qaVector);
                            }
                            questionIndex++;
                        }
                    }
                    // pairs is published before any missing vectors are fetched. Answer lookups
                    // wait on the loaded flag, which is set only after the fetch below.
                    questionMatcher.pairs = (QAVector[]) allVectors.toArray(new QAVector[0]);
                    if (!missingVectors.isEmpty()) {
                        int missingQuestionCount = missingVectors.size();
                        String[] missingQuestions = new String[missingQuestionCount];
                        for (int i = 0; i < missingQuestionCount; i++) {
                            missingQuestions[i] = ((QAVector) missingVectors.get(i)).question;
                        }
                        // The fetched rows are assumed to follow the order of missingQuestions. If
                        // the fetch returns null, those entries keep null vectors and the file is
                        // not rewritten.
                        float[][] fetched = VectorStore.fetchVectors(matcherContext, missingQuestions);
                        if (fetched != null) {
                            for (int i = 0; i < missingVectors.size(); i++) {
                                ((QAVector) missingVectors.get(i)).vector = fetched[i];
                            }
                            // Write all questions and vectors back to the cache file.
                            QAVector[] pairs = questionMatcher.pairs;
                            // The whole list is rewritten, including vectors that came from the
                            // file, in the same layout that is read above.
                            File saveFile = new File(matcherContext.getFilesDir(), StringJoiner.join(new StringBuilder("q_vectors_"), planId, ".dat"));
                            int pairCount = pairs.length;
                            String[] savedQuestions = new String[pairCount];
                            float[][] savedVectors = new float[pairs.length][];
                            for (int i = 0; i < pairs.length; i++) {
                                savedQuestions[i] = pairs[i].question;
                                savedVectors[i] = pairs[i].vector;
                            }
                            try (FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                                    DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream)) {
                                dataOutputStream.writeInt(pairCount);
                                for (int i = 0; i < pairCount; i++) {
                                    byte[] questionBytes = savedQuestions[i].getBytes(StandardCharsets.UTF_8);
                                    dataOutputStream.writeInt(questionBytes.length);
                                    dataOutputStream.write(questionBytes);
                                }
                                byte[] encoded = VectorStore.encodeVectors(savedVectors);
                                dataOutputStream.writeInt(encoded.length);
                                dataOutputStream.write(encoded);
                            } catch (Exception e) {
                                Logger.errorWithException("VectorHelper", "Saving preset vectors file failed!", e);
                            }
                        }
                    }
                }
                // Set on every path, including failed loads, so question matching then runs with
                // whatever vectors are present.
                questionMatcher.loaded.set(true);
                return;
            case 19: // Show the result text as a toast.
                // The result's path field is the toast text. Duration 0 is Toast.LENGTH_SHORT.
                String toastText = ((AudioResult) this.payload).path;
                Toast.makeText((Context) this.target, toastText, 0).show();
                return;
            case 20: // Search the lines for the typed text and highlight the matches.
                SearchTextWatcher searchTextWatcher = (SearchTextWatcher) this.target;
                searchTextWatcher.getClass();
                String typed = ((Editable) this.payload).toString();
                SearchPanel panel = searchTextWatcher.panel;
                // Leading and trailing spaces are removed, so text made only of spaces counts as
                // empty and clears the search.
                String trimmed = typed.trim();
                panel.searchText = trimmed;
                ArrayList matchList = panel.matchList;
                matchList.clear();
                // -1 means no match is selected. It stays -1 when nothing matches.
                panel.currentIndex = -1;
                if (!TextUtils.isEmpty(panel.searchText)) {
                    int searchLength = panel.searchText.length();
                    for (int lineIndex = 0; lineIndex < panel.matches.size(); lineIndex++) {
                        String lineText = (String) panel.matches.get(lineIndex);
                        // Searching starts again after the end of each match, so matches never
                        // overlap. In "aaaa", "aa" is found at positions 0 and 2 only.
                        for (int indexOf = lineText.indexOf(panel.searchText); indexOf != -1; indexOf = lineText.indexOf(panel.searchText, indexOf + searchLength)) {
                            matchList.add(new Selection(lineIndex, indexOf));
                        }
                    }
                    // The first match becomes current, and the list scrolls to its line only when
                    // both the adapter and the list view exist.
                    if (!matchList.isEmpty()) {
                        panel.currentIndex = 0;
                        int firstLine = ((Selection) matchList.get(0)).line;
                        if (panel.adapter != null) {
                            ListView listView = panel.listView;
                            if (listView != null) {
                                listView.smoothScrollToPosition(firstLine);
                            }
                        }
                    }
                    KeywordAdapter keywordAdapter = panel.adapter;
                    keywordAdapter.keyword = panel.searchText;
                    // The adapter receives the keyword to highlight and the current match, or null
                    // when nothing matched, before it refreshes.
                    keywordAdapter.selection = !matchList.isEmpty() ? (Selection) matchList.get(panel.currentIndex) : null;
                    panel.adapter.notifyDataSetChanged();
                    panel.updateCounter();
                    return;
                }
                KeywordAdapter clearedAdapter = panel.adapter;
                // An empty search clears the keyword and the selection, then refreshes the list
                // and updates the counter, so no highlight remains.
                clearedAdapter.keyword = "";
                clearedAdapter.selection = null;
                clearedAdapter.notifyDataSetChanged();
                panel.updateCounter();
                return;
            // Any id not listed above lands here, so an unexpected id is cast to
            // VoiceResultCallback and String.
            default: // Call onResult(String) on VoiceResultCallback.
                ((VoiceResultCallback) this.target).onResult((String) this.payload);
                return;
        }
    }
}
