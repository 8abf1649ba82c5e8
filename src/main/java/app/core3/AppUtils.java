/*
 * Static helpers shared across the screens, plus two shared statics: the debug flag and the
 * "generating" dialog. The dialog builders share addNegativeButton, so an empty negative label
 * drops that button. Account values live in the account_info preferences: fetchAccountInfo fills
 * them from the server, and the getters read them back. Banned words, the promotion rule and
 * after-sale data each sit in their own preference file. The rest covers sentence splitting,
 * highlighting, price reading, list-to-array conversion, Gson file I/O, recursive deletion, audio
 * device checks and WebView teardown on the main thread.
 */
package app.core3;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.garrato.af_pub.floating_window.VolumeKeyService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import app.core.DeferredTask;
import app.dialog.ConfirmAction;
import app.ui.ButtonClickHandler;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static helpers shared by the screens: dialogs, account values, text and list utilities.
 */
public abstract class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Debug switch, read from the log_enabled bool in MyApplication.
     */
    public static boolean enabled;

    /**
     * The shared "generating" dialog of GenerationDialogs.
     */
    public static Dialog dialog;

    /**
     * An empty negText leaves out the negative button.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String posText, String negText,
            ActionCallback onConfirm, OnFinishedListener onCancel) {
        // onConfirm runs only when one was given; a plain AlertDialog button also closes the
        // dialog after its click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(posText, (d, which) -> {
                    if (onConfirm != null) {
                        onConfirm.onConfirm();
                    }
                });
        addNegativeButton(builder, negText, onCancel);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * An empty negText leaves the button out.
     */
    private static void addNegativeButton(AlertDialog.Builder builder, String negText, OnFinishedListener onCancel) {
        // A null label and an empty one both skip the button; with a label, onCancel may be null
        // and the click just closes the dialog.
        if (negText != null && !negText.isEmpty()) {
            builder.setNegativeButton(negText, (d, which) -> {
                if (onCancel != null) {
                    onCancel.onFinished();
                }
            });
        }
    }

    /**
     * The positive button hands the "不再提示" state to the ConfirmAction; the negative one only closes.
     */
    public static Dialog showDialogWithOptionalCheckbox(Context context, String title, String message, String posText,
            String negText, boolean showCheckbox, ConfirmAction confirmAction, OnFinishedListener onCancel) {
        // The checkbox is always built, so the confirm handler has one to read even when
        // showCheckbox is false and it never appears.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText("不再提示");
        LinearLayout layout = new LinearLayout(context);
        // This is 20 dp of side padding turned into pixels by screen density, for example 40 px at
        // density 2.0.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, 0);
        layout.addView(checkBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(posText, null);
        if (showCheckbox) {
            builder.setView(layout);
        }
        addNegativeButton(builder, negText, onCancel);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the button only after show(), hence this order. The listener set here
        // replaces the builder's null one, so the click no longer closes the dialog by itself and
        // ButtonClickHandler, holding the dialog, action and checkbox, takes over.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new ButtonClickHandler(alertDialog, confirmAction, checkBox));
        return alertDialog;
    }

    /**
     * Records from the microphone while a level meter runs; the stop button sends the file to
     * speech recognition.
     */
    public static void startVoiceInput(Activity activity, VoiceResultCallback callback) {
        // Without the permission it asks for it and reports an error at once; the user must start
        // voice input again after granting.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
            callback.showError("请先授予录音权限");
            return;
        }
        // Every recording writes to this same cache file, replacing the previous one.
        String path = new File(activity.getCacheDir(), "voice_input.m4a").getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and file, then
            // prepare and start. Any failure releases the recorder so the microphone is freed.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.errorWithException(TAG, "Start recorder failed", e);
            recorder.release();
            callback.showError("录音失败，请重试");
            return;
        }
        // The bar is scaled 0 to 32767; DeferredTask gets it with the recorder and handler and is
        // posted on the main looper.
        ProgressBar meter = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        meter.setMax(32767);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new DeferredTask(recorder, meter, handler));
        // The dialog cannot be cancelled, so it closes only through the stop button, whose
        // listener gets the same handler and recorder plus the file path and callback.
        new AlertDialog.Builder(activity).setTitle("正在录音…").setView(meter).setCancelable(false)
                .setPositiveButton("停止", new RecognizerStopListener(handler, recorder, activity, path, callback))
                .show();
    }

    /**
     * The user's banned words (common_settings banned_words, "/#/"-joined) that the text contains.
     */
    public static String[] findSensitiveWords(Context context, String text) {
        // A missing entry reads as empty and gives an empty array; mode 0 is MODE_PRIVATE.
        String joined = context.getSharedPreferences("common_settings", 0).getString("banned_words", "");
        ArrayList<String> found = new ArrayList<>();
        if (text != null && !joined.isEmpty()) {
            for (String word : joined.split("/#/")) {
                // Empty pieces from doubled separators are skipped, and found.contains keeps each
                // word once; for example "a/#/b/#/a" against the text "ab" gives {a, b}.
                if (!word.isEmpty() && text.contains(word) && !found.contains(word)) {
                    found.add(word);
                }
            }
        }
        return found.toArray(new String[0]);
    }

    /**
     * Marks every occurrence of the words in the field's text.
     */
    public static void highlightKeywords(Context context, EditText editText, String[] words) {
        Editable editable = editText.getText();
        // Old background spans are removed first so highlights from an earlier call do not linger;
        // foreground spans are left alone.
        for (BackgroundColorSpan span : editable.getSpans(0, editable.length(), BackgroundColorSpan.class)) {
            editable.removeSpan(span);
        }
        String text = editable.toString();
        for (String word : words) {
            // The search resumes after the end of each match, so overlapping matches are not
            // marked: "aa" in "aaa" marks only 0..2. An empty word is skipped by the length test.
            for (int index = text.indexOf(word); word.length() > 0 && index >= 0; index = text.indexOf(word, index + word.length())) {
                editable.setSpan(new BackgroundColorSpan(0xFFFFE08A), index, index + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Colours text from start to end; an end of -1 means to the end of the text.
     */
    public static SpannableString createColoredSpan(int color, int start, int end, CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        // An end of -1 becomes the text length, so start 2 and end -1 on "hello" colour "llo".
        spannable.setSpan(new ForegroundColorSpan(color), start, end == -1 ? text.length() : end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Splits text after each sentence mark, keeping the mark; blank pieces are dropped.
     */
    public static String[] splitSentences(String text) {
        ArrayList<String> sentences = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A newline ends a sentence but is not kept, while other marks are appended before the
            // check and so stay on their sentence.
            if (c != '\n') {
                current.append(c);
            }
            // For example "Hi! Bye\n" gives {"Hi!", "Bye"}; any text after the last mark is added
            // after the loop.
            if ("。！？!?；;…\n".indexOf(c) >= 0) {
                if (!current.toString().trim().isEmpty()) {
                    sentences.add(current.toString().trim());
                }
                current.setLength(0);
            }
        }
        if (!current.toString().trim().isEmpty()) {
            sentences.add(current.toString().trim());
        }
        return sentences.toArray(new String[0]);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest read as positive, and %032x pads with leading zeros, so
            // the hex is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences("account_info", 0).getString("token", "");
    }

    public static void setAccountExpired(Context context, Boolean expired) {
        // putBoolean unboxes the Boolean, so a null argument throws.
        context.getSharedPreferences("account_info", 0).edit().putBoolean("is_expired", expired).apply();
    }

    /**
     * Below 2 is a basic account; 98 and 99 are internal ones.
     */
    public static int getAccountType(Context context) {
        // With nothing stored it gives 0, which counts as a basic account.
        return context.getSharedPreferences("account_info", 0).getInt("account_type", 0);
    }

    /**
     * Asks the server for the account (blocking: not on the UI thread) and stores what it reports
     * in account_info. False when the request fails.
     */
    public static boolean fetchAccountInfo(Activity activity) {
        // Without a shared client it returns false before any network work.
        if (HttpUtils.client == null) {
            return false;
        }
        Request request = new Request.Builder().url("https://api.example/prod-api/api/accounts/info")
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), "{}")).build();
        // try-with-resources closes the response. Any exception, including a missing JSON field,
        // is logged and gives false.
        try (Response response = HttpUtils.client.newCall(request).execute()) {
            JsonObject body = HttpUtils.gson.fromJson(response.body().string(), JsonObject.class);
            // The reply's own code field decides success, not the HTTP status.
            if (body.get("code").getAsInt() != 200) {
                Logger.error(TAG, "Account info refused: " + body);
                return false;
            }
            JsonObject data = body.getAsJsonObject("data");
            // All five values go through one editor and one apply(), so they are written together,
            // with the disk write done asynchronously.
            activity.getSharedPreferences("account_info", 0).edit()
                    .putBoolean("is_expired", data.get("expired").getAsBoolean())
                    .putString("expiration_date", data.get("expirationDate").getAsString())
                    .putInt("voice_credit_balance", data.get("voiceCreditBalance").getAsInt())
                    .putInt("available_quota_font", data.get("availableQuotaFont").getAsInt())
                    .putInt("account_type", data.get("accountType").getAsInt())
                    .apply();
            return true;
        } catch (Exception e) {
            Logger.errorWithException(TAG, "Fetch account info failed", e);
            return false;
        }
    }

    /** The manual promotion rule, empty when none is saved. */
    public static String getPromotionRule(Context context) {
        return context.getSharedPreferences("common_settings", 0).getString("promotion_rule", "");
    }

    /**
     * "1-3,5" gives {1, 2, 3, 5}. Null for an empty or malformed rule.
     */
    public static int[] parseNumberRanges(String rule) {
        if (rule == null || rule.trim().isEmpty()) {
            return null;
        }
        ArrayList<Integer> numbers = new ArrayList<>();
        try {
            // Items split on ASCII or full-width commas, and each range on a hyphen, dash or
            // tilde: "2~4，7" gives {2, 3, 4, 7}.
            for (String part : rule.trim().split("[,，]")) {
                String[] bounds = part.trim().split("[-—~]");
                int from = Integer.parseInt(bounds[0].trim());
                // A single number is a range of one; "1-" also reads as 1 because split drops the
                // trailing empty piece.
                int to = bounds.length == 2 ? Integer.parseInt(bounds[1].trim()) : from;
                // Three bounds such as "1-2-3", a number below 1, or a descending range reject the
                // whole rule. Order and duplicates are kept, so "3,1-3" gives {3, 1, 2, 3}.
                if (bounds.length > 2 || from < 1 || to < from) {
                    return null;
                }
                for (int n = from; n <= to; n++) {
                    numbers.add(n);
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric or empty bound, as in "1,,2" or "-3", makes the whole rule null.
            return null;
        }
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = numbers.get(i);
        }
        return result;
    }

    /**
     * The page scripts are encrypted assets that this build cannot read: the caller gets null.
     */
    public static String readDecryptedAsset(Context context, String assetPath) {
        Logger.error(TAG, "Encrypted asset not readable: " + assetPath);
        return null;
    }

    /**
     * Encrypted plan files need the product's key, which this build does not hold.
     */
    public static Cipher createAesCipher(int mode) throws GeneralSecurityException {
        throw new GeneralSecurityException("No key for encrypted plan files");
    }

    /**
     * A WebView is used only on the main thread, where the interactors build theirs; a caller on
     * another thread (the live worker) hands the teardown to it.
     */
    public static void destroyWebView(com.tencent.smtt.sdk.WebView webView) {
        if (webView != null) {
            if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                // The call re-posts itself to the main looper, where the second call passes the
                // thread check and tears the view down.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> destroyWebView(webView));
                return;
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller's thread still sees the interruption;
            // the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static <T> List<T> appendToList(List<T> list, T item) {
        // A null list is replaced by a new ArrayList; otherwise the given list itself is changed
        // and returned. Callers keep the returned reference, and the next three helpers work the
        // same way.
        List<T> result = list == null ? new ArrayList<>() : list;
        result.add(item);
        return result;
    }

    public static <T> List<T> addAllToList(List<T> list, T[] items) {
        List<T> result = list == null ? new ArrayList<>() : list;
        result.addAll(Arrays.asList(items));
        return result;
    }

    public static <T> List<T> insertIntoList(List<T> list, int index, T item) {
        List<T> result = list == null ? new ArrayList<>() : list;
        // The index follows List.add: 0 to size inclusive, otherwise IndexOutOfBoundsException.
        result.add(index, item);
        return result;
    }

    public static <T> List<T> setListElement(List<T> list, int index, T item) {
        List<T> result = list == null ? new ArrayList<>() : list;
        result.set(index, item);
        return result;
    }

    /**
     * Removes count items from start and returns what is left, as listToArray does.
     */
    public static <T> T[] removeRangeToArray(int start, int count, List<T> list) {
        // subList(...).clear() removes the range from the caller's list itself; start 1 and count
        // 2 on [a, b, c, d] leave [a, d].
        list.subList(start, start + count).clear();
        return listToArray(list);
    }

    /**
     * An array typed by the elements' class, so callers may cast it to String[] or QAPair[]. Null
     * for a null or empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] listToArray(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // The type starts at the first element's class and climbs superclasses until every element
        // fits; only classes are climbed, not interfaces, so mixed types meet at their shared
        // superclass, at worst Object.
        Class<?> type = list.get(0).getClass();
        for (T item : list) {
            while (!type.isInstance(item)) {
                type = type.getSuperclass();
            }
        }
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    public static int totalLength(String[] texts) {
        int length = 0;
        if (texts != null) {
            for (String text : texts) {
                // Null entries count as zero, and a null array gives 0.
                length += text == null ? 0 : text.length();
            }
        }
        return length;
    }

    /**
     * "19.9" reads 十九点九元; text that is not a number is returned as it is.
     */
    public static String formatPriceToChinese(String price) {
        String digits = "零一二三四五六七八九";
        String[] units = {"", "十", "百", "千"};
        // Only 1 to 8 integer digits with an optional fraction are read, up to 99999999; text such
        // as "1,000" or "-5" comes back unchanged.
        if (price == null || !price.trim().matches("\\d{1,8}(\\.\\d+)?")) {
            return price;
        }
        String[] parts = price.trim().split("\\.");
        long value = Long.parseLong(parts[0]);
        StringBuilder result = new StringBuilder();
        if (value == 0) {
            result.append('零');
        }
        // There are at most two groups: the 万 group when the value is 10000 or more, then the low
        // four digits.
        for (int group = (int) (value / 10000) > 0 ? 1 : 0; group >= 0; group--) {
            int section = (int) (group == 1 ? value / 10000 : value % 10000);
            StringBuilder text = new StringBuilder();
            boolean zero = false;
            for (int pos = 3; pos >= 0; pos--) {
                // Digits are read from thousands to ones. A zero only sets a flag, and one 零 is
                // written before the next non-zero digit, so 1005 gives 一千零五.
                int digit = (int) (section / Math.pow(10, pos)) % 10;
                if (digit == 0) {
                    // In the low group of a value of 10000 or more, leading zeros also count, so
                    // 10005 reads 一万零五.
                    zero = text.length() > 0 || (group == 0 && value >= 10000);
                } else {
                    if (zero) {
                        text.append('零');
                    }
                    zero = false;
                    text.append(digits.charAt(digit)).append(units[pos]);
                }
            }
            // A zero group is skipped, so 20000 reads 二万 with nothing after it.
            if (section > 0) {
                result.append(text).append(group == 1 ? "万" : "");
            }
        }
        String integer = result.toString();
        // A leading 一十 is shortened, so 15 reads 十五 instead of 一十五.
        if (integer.startsWith("一十")) {
            integer = integer.substring(1);
        }
        StringBuilder reading = new StringBuilder(integer);
        // A fraction of only zeros adds nothing, and trailing zeros are dropped: 19.90 reads 十九点九元
        // and 5.00 reads 五元.
        if (parts.length == 2 && !parts[1].matches("0*")) {
            reading.append('点');
            for (char c : parts[1].replaceAll("0+$", "").toCharArray()) {
                reading.append(digits.charAt(c - '0'));
            }
        }
        return reading.append('元').toString();
    }

    public static void saveObjectToFile(Gson gson, Object object, String path) {
        File file = new File(path);
        // Parent folders are created first; a write failure is logged and not rethrown.
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(object, writer);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "Save file failed: " + path, e);
        }
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static Object loadObjectFromFile(Gson gson, String path, Class<?> type) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return gson.fromJson(reader, type);
        } catch (Exception e) {
            Logger.errorWithException(TAG, "Load file failed: " + path, e);
            return null;
        }
    }

    public static boolean deleteRecursively(String path) {
        return deleteFileOrFolder(new File(path));
    }

    public static boolean deleteFileOrFolder(File file) {
        // listFiles is null for a plain file, so only folders recurse. The children's results are
        // ignored; the result is the delete of the top item, which fails while any child remains.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolder(child);
            }
        }
        return file.delete();
    }

    public static String getFileNameFromUri(Context context, Uri uri) {
        // The display name comes from the content resolver. With no row, a null name or an
        // exception, the URI's last path segment is used instead.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.errorWithException(TAG, "Query file name failed", e);
        }
        return uri.getLastPathSegment();
    }

    public static boolean hasWiredHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any USB output device counts, not only USB headsets.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                return true;
            }
        }
        return false;
    }

    /**
     * A wired or USB microphone (a sound card) is connected.
     */
    public static boolean hasRequiredDevice(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only inputs are checked, and wired headphones are not among the types, so output-only
        // headphones do not count.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_USB_HEADSET
                    || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVolumeKeyServiceEnabled(Context context) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String service = new ComponentName(context, VolumeKeyService.class).flattenToString();
        // The setting is a colon-separated list of flattened component names, so this service's
        // exact name must appear; the setting is null when none is enabled.
        return enabledServices != null && Arrays.asList(enabledServices.split(":")).contains(service);
    }

    /**
     * Stored per plan in afterSaleInfo/data as {planId: {needReservation, validityDay, afterSalePolicy}}.
     */
    public static void saveAfterSaleInfo(Context context, String planId, String needReservation, String validityDay,
            String policy) {
        SharedPreferences prefs = context.getSharedPreferences("afterSaleInfo", 0);
        // The whole map is read, this plan's entry is replaced (a repeated planId overwrites its
        // old values), and the map is written back as one string.
        JsonObject all = HttpUtils.gson.fromJson(prefs.getString("data", "{}"), JsonObject.class);
        JsonObject info = new JsonObject();
        info.addProperty("needReservation", needReservation);
        info.addProperty("validityDay", validityDay);
        info.addProperty("afterSalePolicy", policy);
        all.add(planId, info);
        prefs.edit().putString("data", all.toString()).apply();
    }
}
