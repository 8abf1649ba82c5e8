/*
 * Runs one of two jobs, chosen by `mode`, and the fields mean different things in each. Mode 0
 * checks, off the UI thread, whether a plan may go live: account, platform login, product tags,
 * overlay, notification and accessibility permissions, then warning bits for scripts, credit,
 * volume, ringer and headset. It then posts a dialog task to the `Handler` passed in `handler`.
 * Any other mode answers a live-room question: it caches the answer, may speak it with an optional
 * audience-name prefix, forwards it while live, and always records the chat message.
 */
package app.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.Interactions.PlanInteractionInfo;
import com.garrato.af_pub.plans.Interactions.QuestionInteraction;
import com.garrato.af_pub.plans.Interactions.ThankfulInteraction;
import com.garrato.af_pub.plans.Interactions.WelcomeInteraction;
import com.garrato.af_pub.plans.PlanDetails;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import app.audio.rewrite.AudioScriptHelper;
import app.audio.rewrite.NoMoreTasksCallback;
import app.audio.rewrite.ProductItem;
import app.core3.AppUtils;
import app.core3.Logger;
import app.interaction.InteractionHandler;
import app.kuaishou.RoomMessage;
import app.text.StringJoiner;
import androidx.core.content.ContextCompat;
import app.platform.PlatformConfig;
import app.util.ErrorCodeMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LaunchTask implements Runnable {
    public final Object data;
    public final Object handler;
    public final Object target;
    public final Object callback;
    public final boolean flag;
    /**
     * Selects the branch in `run()`: 0 runs the launch check, and any other value runs the
     * question answer.
     */
    public final int mode;

    // 构造函数
    public LaunchTask(Object target, boolean flag, Object data, Object handler, Object callback, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
        this.data = data;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object callback = this.callback;
        Object data = this.data;
        boolean flag = this.flag;
        Object target = this.target;
        // Result code for mode 0, and it keeps 4 when the platform login check fails. Other
        // values: 1 means all blocking checks passed, 2 an expired account, 3 unknown product
        // tags, 5 no overlay permission, 6 no notification permission, 7 a hard-key mute without
        // its service.
        int seccess = 4;
        switch (this.mode) {
            case 0: {
                long launchTime = System.currentTimeMillis();
                Activity activity = (Activity) target;
                AppUtils.fetchAccountInfo(activity);

                int errorCode = 0;
                // A missing preference counts as expired, so a device without saved account info
                // never gets past this check.
                boolean isAccountExpired = activity.getSharedPreferences("account_info", 0).getBoolean("is_expired", true);
                if (isAccountExpired) {
                    seccess = 2;
                } else {
                    PlanDetails planDetails = (PlanDetails) data;
                    boolean loggedIn = true;
                    // When `flag` is true, the platform login, product tag, volume, ringer and
                    // headset checks are all skipped.
                    if (!flag) {
                        String platformID = planDetails.getPlatformID();
                        loggedIn = activity.getSharedPreferences("platform_login_info", 0).getBoolean(platformID, false);
                    }
                    // When not logged in to the platform, seccess stays 4
                    if (loggedIn) {
                        // Every activated product description tag must be a known tag
                        boolean tagsValid = true;
                        if (!flag) {
                            PlanScriptsInfo scriptsInfo = planDetails.getScriptsInfo();
                            String[] productTypes = scriptsInfo.getProductDescriptionActivatedTags();
                            // A null activated-tag list passes. A non-null activated list with a
                            // null known-tag list fails, so any activated tag needs a known list
                            // to match against.
                            if (productTypes != null) {
                                String[] categoryTypes = scriptsInfo.getProductDescriptionTags();
                                if (categoryTypes == null) {
                                    tagsValid = false;
                                } else {
                                    List<String> categoryList = Arrays.asList(categoryTypes);
                                    for (String productType : productTypes) {
                                        if (!categoryList.contains(productType)) {
                                            tagsValid = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // The blocking checks are tried in this order and only the first failure
                        // is reported. With bad tags and no overlay permission, the result is 3.
                        if (!tagsValid) {
                            seccess = 3;
                        } else if (!Settings.canDrawOverlays(activity)) {
                            seccess = 5;
                        } else if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
                            seccess = 6;
                        } else {
                            boolean hardKeyEnabled = activity.getSharedPreferences("common_settings", 0).getBoolean("hard_key_mute_enabled", false);
                            // The volume-key service is only required when hard-key mute is turned
                            // on in the common settings.
                            if (hardKeyEnabled && !AppUtils.isVolumeKeyServiceEnabled(activity)) {
                                seccess = 7;
                            } else {
                                // From here on, problems do not block the launch and are ORed into
                                // `errorCode` as warning bits. For example, a script error with no
                                // voice ID gives 1|4 = 5.
                                if (planDetails.getScriptsInfo().getStatus() == PlanScriptsInfo.ScriptsStatus.ERROR) {
                                    errorCode = 1;
                                }

                                if (planDetails.getInteractionInfo().getInteractionStatus() == PlanInteractionInfo.InteractionStatus.ERROR) {
                                    errorCode |= 2;
                                }

                                if (TextUtils.isEmpty(planDetails.getVoiceId())) {
                                    errorCode |= 4;
                                }

                                // Gathers every text that may be spoken: split script sentences,
                                // welcome and thank-you lines without names, and QA questions and
                                // answers.
                                ArrayList<String> allScripts = new ArrayList<>();
                                String[] sentences = planDetails.getScriptsInfo().collectScriptNames();
                                if (sentences != null) {
                                    for (String sentence : sentences) {
                                        // Each script name is split into sentences, so the cache
                                        // is checked per sentence and not per whole script.
                                        allScripts.addAll(Arrays.asList(AppUtils.splitSentences(sentence)));
                                    }
                                }

                                PlanInteractionInfo interactionInfo = planDetails.getInteractionInfo();
                                WelcomeInteraction welcomeInteraction = interactionInfo.getWelcomeInteraction();
                                if (welcomeInteraction.isApplyWithoutAudienceNameInteraction()) {
                                    sentences = welcomeInteraction.getWithoutAudienceNameWelcomeScripts();
                                    if (sentences != null) {
                                        allScripts.addAll(Arrays.asList(sentences));
                                    }
                                }

                                ThankfulInteraction thankfulInteraction = interactionInfo.getThankfulInteraction();
                                if (thankfulInteraction.isApplyWithoutAudienceNameInteraction()) {
                                    sentences = thankfulInteraction.getWithoutAudienceNameGiftScripts();
                                    if (sentences != null) {
                                        allScripts.addAll(Arrays.asList(sentences));
                                    }

                                    sentences = thankfulInteraction.getWithoutAudienceNameLikeScripts();
                                    if (sentences != null) {
                                        allScripts.addAll(Arrays.asList(sentences));
                                    }
                                }

                                QuestionInteraction questionInteraction = interactionInfo.getQuestionInteraction();
                                QuestionInteraction.QAPair[] qaPairs = questionInteraction.getQAPairs();
                                if (qaPairs != null) {
                                    // Each question is formatted through the auto-QA template and
                                    // added, then the pair's answer is added once. Two questions
                                    // give three entries.
                                    for (QuestionInteraction.QAPair qaPair : qaPairs) {
                                        String answer = qaPair.answer;
                                        for (String question : qaPair.questions) {
                                            Object[] args = {question};
                                            String autoQuestion = String.format(QuestionInteraction.AUTO_RANDOM_QA_TEMPLATE, args);
                                            allScripts.add(autoQuestion);
                                        }
                                        allScripts.add(answer);
                                    }
                                }

                                File scriptFolder = AudioScriptHelper.getAudioDir(activity, planDetails.getVoiceId(), true);
                                String folderPath = scriptFolder.getAbsolutePath();
                                int cachedCount = 0;
                                int missCount = 0;
                                // Total length of the scripts that still need to be synthesized
                                int count = 0;
                                // Audio is cached under the MD5 of the text plus ".mp3" in the
                                // voice folder. Missing files add their character length to
                                // `count`, the amount still to synthesize.
                                for (String script : allScripts) {
                                    String md5Name = AppUtils.md5(script);
                                    String audioFilename = folderPath + "/" + md5Name + ".mp3";
                                    File audioFile = new File(audioFilename);
                                    if (!audioFile.exists()) {
                                        missCount++;
                                        count += script.length();
                                    } else {
                                        cachedCount++;
                                    }
                                }

                                String str = "LaunchChecker";
                                Object[] args = {cachedCount, missCount};
                                String countInfo = String.format("Cached Scripts count: %d, missed scripts count: %d", args);
                                Logger.verbose(str, countInfo);

                                int voiceCount = activity.getSharedPreferences("account_info", 0).getInt("voice_credit_balance", 0);
                                // A balance of 100 with 100 uncached characters gives a difference
                                // of 0, which already sets bit 8. There must be strictly more
                                // credit than is needed.
                                int voiceCountDiff = voiceCount - count;
                                if (voiceCountDiff <= 0) {
                                    errorCode |= 8;
                                }

                                if (!flag) {
                                    AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
                                    int volume = audioManager.getStreamVolume(3);
                                    int maxVolume = audioManager.getStreamMaxVolume(3);
                                    // Stream 3 is the music stream. At 7 of 15 the ratio is about
                                    // 0.47, which sets bit 16. The negated test also sets the bit
                                    // if the ratio is NaN.
                                    float volumeRatio = ((float) volume) / (float) maxVolume;
                                    Logger.verbose("LaunchChecker", String.format("Media Volume: %f", volumeRatio));
                                    if (!(volumeRatio >= 0.5)) {
                                        errorCode |= 16;
                                    }
                                }

                                if (!flag) {
                                    Object[] result = new Object[1];
                                    AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
                                    int ringerMode = audioManager.getRingerMode();
                                    result[0] = ringerMode;
                                    Logger.verbose("LaunchChecker", String.format("Ring Mode : %d", result));
                                    // Ringer mode 0 is silent, so any other mode sets bit 32.
                                    if (ringerMode != 0) {
                                        errorCode |= 32;
                                    }
                                }

                                if (!flag && !AppUtils.hasWiredHeadset(activity)) {
                                    errorCode |= 64;
                                }
                                // Reached only after every blocking check passed. The warning bits
                                // in `errorCode` go to the dialog below.
                                seccess = 1;
                            }
                        }
                    }
                }

                // Pads the check to at least 500 ms. A check that took 120 ms sleeps 380 ms more.
                long checkTime = System.currentTimeMillis() - launchTime;
                if (checkTime < 500) {
                    AppUtils.sleep(500 - checkTime);
                }

                LogCleanupTask cleanupTask = new LogCleanupTask(0);
                Handler handler = (Handler) this.handler;
                // The cleanup task is posted before the outcome task, so the handler runs it
                // first.
                handler.post(cleanupTask);

                PlanActionHandler actionHandler = (PlanActionHandler) callback;
                if (seccess == 1) {
                    GenerationDialogs.showWarning(errorCode, activity, handler, actionHandler);
                } else if (seccess == 2) {
                    Logger.error("LaunchChecker", "Checking failed due to account expiration.");
                    handler.post(new FlagTask(actionHandler, 0));
                } else if (seccess == 4 || seccess == 3) {
                    String message;
                    if (seccess == 4) {
                        message = "请先完成平台登录再尝试开播";
                    } else {
                        message = "商品描述话术的筛选项包含未知商品，请修正后再开播";
                    }
                    androidx.emoji2.text.k_2 showNotificationDialogTask = new androidx.emoji2.text.k_2(activity, message, actionHandler, 2);
                    handler.post(showNotificationDialogTask);
                } else {
                    // Codes 5 to 7 are passed through `ErrorCodeMapper`. Mapped values 4, 5 and 6
                    // pick the overlay, notification or accessibility text, and any other value
                    // leaves the title and message empty.
                    int mappedErrorCode = ErrorCodeMapper.mapErrorCode(seccess);
                    String message;
                    String title;
                    if (mappedErrorCode != 4) {
                        if (mappedErrorCode != 5) {
                            if (mappedErrorCode != 6) {
                                message = "";
                                title = "";
                            } else {
                                message = "智能硬件控制功能需要先开启应用的无障碍服务，请开启后再次尝试开播";
                                title = "辅助功能未开启";
                            }
                        } else {
                            message = "程序需要显示通知以展示程序状态并确保正常运行，请先开启通知权限，再尝试开播";
                            title = "通知权限未开启";
                        }
                    } else {
                        message = "程序需要通过浮窗展示状态并进行操作，请先开启浮窗权限，再尝试开播";
                        title = "浮窗权限未开启";
                    }
                    ConfirmDialogTask confirmDialogTaskTask = new ConfirmDialogTask(seccess, 0, activity, title, message, actionHandler);
                    handler.post(confirmDialogTaskTask);
                }
                return;
            }
            // Here `target` is the `InteractionHandler`, `handler` holds the answer text (null
            // when none matched), `data` is the question key, and `callback` is a listener holding
            // the `CoreService` and the `RoomMessage`.
            default: {
                InteractionHandler interactionHandler = (InteractionHandler) target;
                String answer = (String) this.handler;
                if (flag) {
                    // The answer is cached under the question key only when `flag` is set.
                    interactionHandler.answerCache.put((String) data, answer);
                }

                ConfirmClickListener logTask = (ConfirmClickListener) callback;
                String[] acquiredArray = CoreService.chatMessages;
                CoreService coreService = (CoreService) logTask.target;
                RoomMessage roomMessage = (RoomMessage) logTask.data;
                String content = roomMessage.text;

                if (answer != null) {
                    Logger.debug("CoreService", "Answer found by QMatcher: ".concat(answer));
                    long currentTime = System.currentTimeMillis();
                    NoMoreTasksCallback scriptsPlayer = coreService.voicePlayer;
                    String nickname = roomMessage.nickname;

                    // A voice reply needs a player, teleprompter mode off, and at least 10 s since
                    // `lastPromoTime`. A message 3 s after the last voice reply is only logged.
                    if (scriptsPlayer != null && !coreService.teleprompterMode && currentTime - coreService.lastPromoTime >= 10000) {
                        long elapsedTime = currentTime - coreService.lastPromoTime;
                        String prefixAnswer;

                        Logger.debug("CoreService", String.format("Answer audience with voice, interval: %d", elapsedTime));
                        prefixAnswer = scriptsPlayer.resolveName(content);
                        boolean hasValidName = false;
                        // The name is the first run of Chinese characters in the nickname. It is
                        // skipped when there is none or when it starts with the fixed prefix 用户.
                        if (scriptsPlayer.userNameEnabled) {
                            String regex = "[\\u4e00-\\u9fa5]+";
                            Matcher matcher = Pattern.compile(regex).matcher(nickname);
                            String name = null;
                            if (matcher.find()) {
                                name = matcher.group();
                            }

                            if (name == null || name.startsWith("用户")) {
                                String str2 = "ScriptsPlayer";
                                String dynamicAnswer = "Skipping user name for question: " + name;
                                Logger.verbose(str2, dynamicAnswer);
                            } else {
                                String format = QuestionInteraction.ANSWER_WITH_AUDIENCE_NAME_TEMPLATE;
                                Object[] args = {name, prefixAnswer};
                                String dynamicAnswer = String.format(format, args);
                                // A named prefix is used while the name count is under its limit,
                                // or beyond the limit if its audio is already cached.
                                if (scriptsPlayer.userNameCount < scriptsPlayer.userNameLimit || (scriptsPlayer.audioLoader.getAudioFile(dynamicAnswer, false)).exists()) {
                                    hasValidName = true;
                                    prefixAnswer = dynamicAnswer;
                                    Logger.verbose("ScriptsPlayer", "Apply user name for question: ".concat(dynamicAnswer));
                                }
                            }
                        } else {
                            Logger.debug("ScriptsPlayer", "Answering question with audience name is turned off");
                        }

                        int minChars = 8;
                        ProductItem[] sentences2;
                        // A prefix with the audience name must be longer than a plain prefix
                        if (hasValidName ? prefixAnswer.length() >= minChars : prefixAnswer.length() >= 4) {
                            ProductItem[] scripts = new ProductItem[2];
                            scripts[0] = new ProductItem(prefixAnswer, 7, true);
                            scripts[1] = new ProductItem(answer, 7, false);
                            sentences2 = scripts;
                        } else {
                            StringJoiner.logWithValue("Skip answer prefix as it's to short ", prefixAnswer, "ScriptsPlayer");
                            ProductItem scripts[] = new ProductItem[1];
                            scripts[0] = new ProductItem(answer, 7, false);
                            sentences2 = scripts;
                        }

                        scriptsPlayer.playSegments(sentences2); // play segments
                        // `lastPromoTime` moves only when something was spoken, so the 10 s gap is
                        // measured between voice replies.
                        coreService.lastPromoTime = currentTime;
                    } else {
                        Logger.debug("CoreService", "QA:No scriptsPlayer, or muted, or voice interacted seconds ago, ignore this time...");
                    }

                    if (coreService.isLive()) {
                        String concatenatedAnswer = nickname + "，" + answer;
                        // While live, "nickname，answer" is sent to the worker handler as message
                        // 7, whether or not a voice reply was played.
                        coreService.workerHandler.obtainMessage(7, concatenatedAnswer).sendToTarget();
                    }
                } else {
                    Logger.debug("CoreService", "Answer not found by QMatcher.");
                }
                // Called on both paths, so the chat message is recorded even when `answer` is
                // null.
                coreService.sendChatMessage(content, answer);
                return;
            }
        }
    }
}
