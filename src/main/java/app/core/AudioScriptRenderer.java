package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.AudioWarningCallback2;

import app.core3.AppUtils;
import app.core3.AudioGenerateRunnable;
import app.core3.AudioWarningConfirmListener;

import app.audio.rewrite.AudioScriptHelper;
import app.audio.rewrite.PlaybackCallback;

import app.playback.BaseActivity;

import app.task.PlaybackEndListener;

import app.media.MediaUtil;

import app.dialog.ConfirmAction;

import app.helpers.CursorCloser;

import app.text.StringJoiner;

import app.http.HeadersBuilder;
import app.http.HttpRequest;
import app.http.UrlBuilder;
import app.http.WebElement;

import app.captions.CaptionTrack;

import app.markup.MarkupNode;
import app.markup.MarkupRegion;
import app.markup.MarkupSpan;

import app.cues.SubtitleCue;
import app.cues.SubtitleCueBuilder;

/**
 * Each constructor sets `kind` and fills the Object fields with different types, and each method
 * casts them to what one constructor stored. Calling a method on an instance from a different
 * constructor fails with ClassCastException or NullPointerException.
 */
public final class AudioScriptRenderer implements CaptionTrack {
    /**
     * This is static, so it is shared by every instance and at most one item is marked as playing
     * at a time. -1 means nothing is playing.
     */
    public static int playingIndex = -1;
    public final int kind;
    public Object payload;
    public Object source;
    public Object executor;
    public Object dialog;
    public Object cache;

    public AudioScriptRenderer(boolean flag) {
        kind = 1;
    }

    public AudioScriptRenderer(BaseActivity activity, AudioScriptHelper audioScriptHelper) {
        kind = 3;
        payload = new Handler(Looper.getMainLooper());
        source = activity;
        cache = audioScriptHelper;
        dialog = new ProgressDialog(activity, 2131821103);
        ((ProgressDialog) dialog).setMessage("正在生成语音...");
        ((ProgressDialog) dialog).setCancelable(false);
        ((ProgressDialog) dialog).setProgressStyle(0);
    }

    public AudioScriptRenderer(MarkupNode root, HashMap globalStyles, HashMap regionMap, HashMap imageMap) {
        kind = 2;
        source = root;
        dialog = regionMap;
        payload = imageMap;
        executor = Collections.unmodifiableMap(globalStyles);
        // A TreeSet sorts and de-duplicates the event times. The binary search in
        // getNextEventIndex relies on this ascending order.
        TreeSet eventTimes = new TreeSet();
        root.collectEventTimes(eventTimes, false);
        long[] times = new long[eventTimes.size()];
        Iterator iterator = eventTimes.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            times[i] = ((Long) iterator.next()).longValue();
            i++;
        }
        cache = times;
    }

    /**
     * The getClass() calls throw NullPointerException at once on a null authority, package or
     * certificate list; query may be null. The key joins the three with "-", so "a", "b", "c"
     * gives "a-b-c".
     */
    public AudioScriptRenderer(String authority, String packageName, String query, List certificates) {
        kind = 0;
        authority.getClass();
        source = authority;
        packageName.getClass();
        cache = packageName;
        executor = query;
        certificates.getClass();
        payload = certificates;
        dialog = new StringBuilder(authority).append("-").append(packageName).append("-").append(query).toString();
    }

    public AudioScriptRenderer() {
        kind = 1;
        payload = Collections.emptyMap();
        source = "GET";
        executor = new HeadersBuilder(0);
    }

    public HttpRequest build() {
        // The URL is stored only by setUrl, so calling build before setUrl throws.
        if (((WebElement) cache) != null) {
            return new HttpRequest(this);
        }
        throw new IllegalStateException("url == null");
    }

    @Override
    public final int getNextEventIndex(long timeUs) {
        long[] times = (long[]) cache;
        // An index equal to the array length means no event at or after timeUs, and that is
        // reported as -1.
        int index = MediaUtil.binarySearchCeil(times, timeUs, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    public void generate(String text, File file, TextView textView, ImageView imageView, int position, PlaybackCallback playbackCallback) {
        // The executor is created on first use. A single thread runs generation requests one at a
        // time, in the order they were submitted.
        if (((ExecutorService) executor) == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        ((ProgressDialog) dialog).show();
        ((ExecutorService) executor).execute(new AudioGenerateRunnable(this, text, file, textView, imageView, position, playbackCallback, 0));
    }

    public void speak(String text, TextView textView, ImageView imageView, int position, PlaybackCallback playbackCallback) {
        // Tapping the item that is already playing stops it instead of restarting it.
        if (playingIndex == position) {
            stop(imageView);
            return;
        }
        // An audio file that was already generated is played directly, with no warning and no new
        // generation.
        File audioFile = ((AudioScriptHelper) cache).getAudioFile(text, true);
        if (audioFile.exists()) {
            playFile(audioFile, imageView, position, playbackCallback);
            return;
        }
        Context context = (BaseActivity) source;
        // The confirmation listener keeps every argument, so generation can continue after the
        // user agrees. Once the user opts out, generation starts immediately.
        if (!context.getSharedPreferences("AudioScriptsPrefs", 0).getBoolean("dont_show_audio_warning", false)) {
            AudioWarningConfirmListener audioWarningConfirmListener = new AudioWarningConfirmListener(this, text, audioFile, textView, imageView, position, playbackCallback);
            AppUtils.showDialogWithOptionalCheckbox(context, "提示", "生成语音将消耗语音额度，是否继续？", "继续", "取消", true, new ConfirmAction(7, audioWarningConfirmListener), null);
        } else {
            generate(text, audioFile, textView, imageView, position, playbackCallback);
        }
    }

    public void prepare(TextView textView, String text) {
        stop(null);
        File audioFile = ((AudioScriptHelper) cache).getAudioFile(text, true);
        Context context = (BaseActivity) source;
        if (!context.getSharedPreferences("AudioScriptsPrefs", 0).getBoolean("dont_show_audio_warning", false)) {
            AudioWarningCallback2 warningCallback = new AudioWarningCallback2(this, text, audioFile, textView);
            AppUtils.showDialogWithOptionalCheckbox(context, "提示", "生成语音将消耗语音额度，是否继续？", "继续", "取消", true, new ConfirmAction(7, warningCallback), null);
        } else {
            // Position -1 with no icon or callback means the audio is generated without being tied
            // to a list item.
            generate(text, audioFile, textView, null, -1, null);
        }
    }

    public void setMethod(String method, CursorCloser cursorCloser) {
        if (method == null) {
            throw new NullPointerException("method == null");
        }
        if (method.length() == 0) {
            throw new IllegalArgumentException("method.length() == 0");
        }
        // A body is rejected for methods that do not allow one, and it is required for POST, PUT,
        // PATCH, PROPPATCH and REPORT. The method and body are stored only after every check
        // passes.
        if (cursorCloser != null && !CursorCloser.allowsRequestBody(method)) {
            throw new IllegalArgumentException(StringJoiner.concat("method ", method, " must not have a request body."));
        }
        if (cursorCloser == null && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT"))) {
            throw new IllegalArgumentException(StringJoiner.concat("method ", method, " must have a request body."));
        }
        source = method;
        dialog = cursorCloser;
    }

    public void playFile(File file, ImageView imageView, int index, PlaybackCallback playbackCallback) {
        // Stop must run before playingIndex is set. stop releases the player only when
        // playingIndex is not -1, so the reverse order would release the new playback and clear
        // its index.
        stop(null);
        playingIndex = index;
        ((AudioScriptHelper) cache).play(new File[]{file}, new PlaybackEndListener(index, imageView, playbackCallback));
        imageView.setImageResource(2131165303);
        ((ProgressDialog) dialog).dismiss();
    }

    @Override
    public final long getEventTime(int index) {
        // There is no bounds check here, so index must lie in [0, getEventCount()).
        return ((long[]) cache)[index];
    }

    public void addParam(String name) {
        ((HeadersBuilder) executor).add(name);
    }

    @Override
    public final List getCues(long timeUs) {
        MarkupNode root = (MarkupNode) source;
        ArrayList imageEntries = new ArrayList();
        // Images and text are collected for this instant, and styles are applied per region before
        // any cue is built.
        root.collectImages(timeUs, root.regionId, imageEntries);
        TreeMap textBuilders = new TreeMap();
        root.collectText(timeUs, false, root.regionId, textBuilders);
        HashMap regions = (HashMap) dialog;
        root.applyStyles(timeUs, (Map) executor, regions, root.regionId, textBuilders);
        ArrayList cues = new ArrayList();
        Iterator it = imageEntries.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            // An image whose id has no entry in the image map is skipped. Entries are Base64 text
            // decoded into a bitmap.
            String encoded = (String) ((HashMap) payload).get(pair.second);
            if (encoded != null) {
                byte[] bytes = Base64.decode(encoded, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                MarkupRegion region = (MarkupRegion) regions.get(pair.first);
                // Every referenced region must exist; a missing one throws NullPointerException.
                region.getClass();
                cues.add(new SubtitleCue(null, null, null, bitmap, region.line, 0, region.lineAnchor, region.position, 0, Integer.MIN_VALUE, -3.4028235E38f, region.width, region.height, false, -16777216, region.verticalType, 0.0f, 0));
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) textBuilders.entrySet()) {
            MarkupRegion region = (MarkupRegion) regions.get(entry.getKey());
            region.getClass();
            SubtitleCueBuilder cueBuilder = (SubtitleCueBuilder) entry.getValue();
            CharSequence charSequence = cueBuilder.text;
            charSequence.getClass();
            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) charSequence;
            // Text covered by a MarkupSpan is removed entirely before whitespace is normalised.
            for (MarkupSpan span : (MarkupSpan[]) spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), MarkupSpan.class)) {
                spannableStringBuilder.replace(spannableStringBuilder.getSpanStart(span), spannableStringBuilder.getSpanEnd(span), "");
            }
            // Collapse runs of spaces into a single space
            int i = 0;
            // Only the first spaces of a run are deleted and the last one is kept. For "a␣␣␣b",
            // i=1 gives extra=2, and delete(1,3) leaves "a␣b".
            while (i < spannableStringBuilder.length()) {
                if (spannableStringBuilder.charAt(i) == ' ') {
                    int start = i + 1;
                    int end = start;
                    while (end < spannableStringBuilder.length() && spannableStringBuilder.charAt(end) == ' ') {
                        end++;
                    }
                    int extra = end - start;
                    if (extra > 0) {
                        spannableStringBuilder.delete(i, i + extra);
                    }
                }
                i++;
            }
            // After collapsing, at most one leading space remains.
            if (spannableStringBuilder.length() > 0 && spannableStringBuilder.charAt(0) == ' ') {
                spannableStringBuilder.delete(0, 1);
            }
            // Drop spaces right after a line break
            int afterBreak = 0;
            // The index advances even after a delete. Because runs are already collapsed, at most
            // one space can follow a break.
            while (afterBreak < spannableStringBuilder.length() - 1) {
                if (spannableStringBuilder.charAt(afterBreak) == '\n' && spannableStringBuilder.charAt(afterBreak + 1) == ' ') {
                    spannableStringBuilder.delete(afterBreak + 1, afterBreak + 2);
                }
                afterBreak++;
            }
            // The steps run in order: trailing space, then spaces before breaks, then the trailing
            // break. So "x␣\n" ends as "x".
            if (spannableStringBuilder.length() > 0 && spannableStringBuilder.charAt(spannableStringBuilder.length() - 1) == ' ') {
                spannableStringBuilder.delete(spannableStringBuilder.length() - 1, spannableStringBuilder.length());
            }
            // Drop spaces right before a line break
            int beforeBreak = 0;
            while (beforeBreak < spannableStringBuilder.length() - 1) {
                if (spannableStringBuilder.charAt(beforeBreak) == ' ' && spannableStringBuilder.charAt(beforeBreak + 1) == '\n') {
                    spannableStringBuilder.delete(beforeBreak, beforeBreak + 1);
                }
                beforeBreak++;
            }
            if (spannableStringBuilder.length() > 0 && spannableStringBuilder.charAt(spannableStringBuilder.length() - 1) == '\n') {
                spannableStringBuilder.delete(spannableStringBuilder.length() - 1, spannableStringBuilder.length());
            }
            // The region's layout overwrites whatever the builder held.
            cueBuilder.line = region.line;
            cueBuilder.lineType = region.lineType;
            cueBuilder.lineAnchor = region.lineAnchor;
            cueBuilder.position = region.position;
            cueBuilder.size = region.width;
            cueBuilder.textSize = region.textSize;
            cueBuilder.textSizeType = region.textSizeType;
            cueBuilder.verticalType = region.verticalType;
            cues.add(cueBuilder.build());
        }
        return cues;
    }

    public void stop(ImageView imageView) {
        // This does nothing when nothing is playing, and the icon is reset only when playback was
        // actually stopped.
        if (playingIndex != -1) {
            ((AudioScriptHelper) cache).releasePlayer();
            playingIndex = -1;
            if (imageView != null) {
                imageView.setImageResource(2131165469);
            }
        }
    }

    public void setUrl(String url) {
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.parse(null, url);
        cache = urlBuilder.build();
    }

    @Override
    public final int getEventCount() {
        return ((long[]) cache).length;
    }

    public String toString() {
        switch (kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                // Only kind 0 has its own text form. The certificates are a list of lists of byte
                // arrays, and each array is printed as Base64.
                sb.append("FontRequest {mProviderAuthority: " + ((String) source) + ", mProviderPackage: " + ((String) cache) + ", mQuery: " + ((String) executor) + ", mCertificates:");
                for (int i = 0; i < ((List) payload).size(); i++) {
                    sb.append(" [");
                    List list = (List) ((List) payload).get(i);
                    for (int j = 0; j < list.size(); j++) {
                        sb.append(" \"");
                        sb.append(Base64.encodeToString((byte[]) list.get(j), 0));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                sb.append("mCertificatesArray: 0");
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
