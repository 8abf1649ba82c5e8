package app.core3;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.fragment.app.FragmentStateManager;

import codec.CodecLoudnessCallback;
import codec.LoudnessControllerFactory;
import codec.LoudnessUpdateListener;

import collect.FixedList;
import collect.IterableUtil;
import collect.ListBuilder;
import collect.MediaSourceBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import error.StreamFormatException;

import extractor.ExtractorSource;
import extractor.ReleasableTask;
import extractor.SearchEditorActionListener;
import extractor.StreamInput;
import extractor.TrackFactory;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.listener.ClickListener;

import media.FormatBuilder;
import media.MimeTypeUtil;
import media.TrackFormat;

import render.MultiRendererHolder;

import app.playback.state.DispatcherAdapter;

import stream.SectionReader;
import stream.TrackIds;

import app.text.StringJoiner;

import text.RoomQuery;

import upstream.DataReader;

import util.ByteReader;
import util.LogUtil;
import util.MediaUtil;
import util.SeiQueue;
import util.TimeOffsetTracker;

/**
 * The three Object fields hold different types depending on the constructor, and each method casts
 * them. Call only the methods that match how the instance was built: mode 7 for codec loudness,
 * the default mode for fragments, the list constructor for caption SEI, the string constructor for
 * a single-format section reader, and getInstance for tag storage.
 */
public final class TagManager implements SectionReader {
    public static TagManager altInstance;
    public static TagManager instance;
    public Object gson;
    public Object prefs;
    public Object context;

    public TagManager(int mode) {
        switch (mode) {
            // prefs becomes the set of tracked codecs. context holds the loudness controller and
            // is null until setLoudnessTarget runs.
            case 7:
                this.gson = LoudnessUpdateListener.INSTANCE;
                this.prefs = new HashSet();
                return;
            default:
                // prefs is the ordered list of added fragments. gson maps fragment.e to its state
                // manager and keeps null values for removed entries.
                this.prefs = new ArrayList();
                this.gson = new HashMap();
                return;
        }
    }

    /**
     * There is one output slot per caption format, and the slots stay null until
     * createCaptionTracks fills them.
     */
    public TagManager(List list) {
        this.prefs = list;
        this.gson = new SearchEditorActionListener[list.size()];
        SeiQueue seiQueue = new SeiQueue(new ClickListener(6, this));
        this.context = seiQueue;
        seiQueue.setMaxSize(3);
    }

    public TagManager(String str) {
        FormatBuilder formatBuilder = new FormatBuilder();
        formatBuilder.containerMimeType = MimeTypeUtil.normalize("video/mp2t");
        formatBuilder.sampleMimeType = MimeTypeUtil.normalize(str);
        this.prefs = new TrackFormat(formatBuilder);
    }

    public TagManager() {}

    public static synchronized TagManager getInstance(Context context) {
        TagManager tagManager;
        synchronized (TagManager.class) {
            // Only the first caller's context is used. Keeping its application context stops the
            // singleton from holding an Activity.
            if (instance == null) {
                TagManager newManager = new TagManager();
                Context applicationContext = context.getApplicationContext();
                newManager.context = applicationContext;
                newManager.prefs = applicationContext.getSharedPreferences("CustomizeTagItems", 0);
                newManager.gson = new Gson();
                instance = newManager;
            }
            tagManager = instance;
        }
        return tagManager;
    }

    public final void addFragment(Fragment fragment) {
        // Adding the same fragment twice throws. The duplicate check runs before the list lock is
        // taken.
        if (((ArrayList) this.prefs).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized (((ArrayList) this.prefs)) {
            ((ArrayList) this.prefs).add(fragment);
        }
        fragment.k = true;
    }

    @Override
    public final void consume(ByteReader data) {
        long sampleTime;
        long offset;
        // init must run first so that gson holds the timestamp tracker.
        LogUtil.checkNotNull((TimeOffsetTracker) this.gson);
        String label = MediaUtil.label;
        TimeOffsetTracker tracker = (TimeOffsetTracker) this.gson;
        synchronized (tracker) {
            long lastTimestamp = tracker.lastTimestamp;
            // With a previous timestamp, the sample time is that timestamp plus the offset.
            // Otherwise the tracker's first timestamp is used.
            sampleTime = lastTimestamp != -9223372036854775807L ? lastTimestamp + tracker.offset : tracker.firstTimestamp();
        }
        TimeOffsetTracker offsetTracker = (TimeOffsetTracker) this.gson;
        synchronized (offsetTracker) {
            offset = offsetTracker.offset;
        }
        // Sections are dropped while either value equals -9223372036854775807.
        if (sampleTime != -9223372036854775807L && offset != -9223372036854775807L) {
            // The format is rebuilt and sent again only when the offset changes.
            if (offset != ((TrackFormat) this.prefs).subsampleOffset) {
                FormatBuilder formatBuilder = ((TrackFormat) this.prefs).buildUpon();
                formatBuilder.subsampleOffset = offset;
                TrackFormat format = new TrackFormat(formatBuilder);
                this.prefs = format;
                ((SearchEditorActionListener) this.context).setFormat(format);
            }
            // All remaining bytes go out as one sample with flags 1.
            int size = data.bytesLeft();
            ((SearchEditorActionListener) this.context).writeData(data, size, 0);
            ((SearchEditorActionListener) this.context).writeMetadata(sampleTime, 1, size, 0, null);
        }
    }

    @Override
    public final void init(TimeOffsetTracker tracker, TrackFactory trackFactory, TrackIds trackIds) {
        this.gson = tracker;
        trackIds.next();
        trackIds.ensureInitialized();
        this.context = trackFactory.track(trackIds.trackId, 5);
        ((SearchEditorActionListener) this.context).setFormat((TrackFormat) this.prefs);
    }

    /**
     * Returns the new id, or -1 if the name exists. saveTagNames reads the list back and already
     * sees the new item, because apply() updates the in-memory preferences at once.
     */
    public final int addTag(String str) {
        TagItem tagItem = new TagItem(str);
        if (containsTag(str)) {
            return -1;
        }
        // An id is consumed only after the duplicate check, so a rejected name leaves the counter
        // unchanged.
        int tagId = nextTagId();
        tagItem.tagId = tagId;
        List<TagItem> tagItems = getTagItems();
        tagItems.add(tagItem);
        String json = ((Gson) this.gson).toJson(tagItems);
        ((SharedPreferences) this.prefs).edit().putString("customize_tag_items", json).apply();
        saveTagNames();
        return tagId;
    }

    public final void parseSeiData(long time, ByteReader data) {
        // The header is 4 + 4 + 1 = 9 bytes, and shorter payloads are ignored.
        if (data.bytesLeft() < 9) {
            return;
        }
        int startCode = data.readInt();
        int identifier = data.readInt();
        int dataType = data.readUnsignedByte();
        // User data start code 0x1B2, identifier "GA94" and caption data type 3.
        if (startCode == 434 && identifier == 1195456820 && dataType == 3) {
            ((SeiQueue) this.context).add(time, data);
        }
    }

    /**
     * Creates one caption track per configured format, in list order, and stores each output at
     * the same index.
     */
    public final void createCaptionTracks(TrackFactory trackFactory, TrackIds trackIds) {
        int index = 0;
        while (true) {
            SearchEditorActionListener[] outputs = (SearchEditorActionListener[]) this.gson;
            if (index >= outputs.length) {
                return;
            }
            trackIds.next();
            trackIds.ensureInitialized();
            SearchEditorActionListener output = trackFactory.track(trackIds.trackId, 3);
            TrackFormat format = (TrackFormat) ((List) this.prefs).get(index);
            String str = format.sampleMimeType;
            boolean isCea608 = "application/cea-608".equals(str);
            StringBuilder sb = new StringBuilder("Invalid closed caption MIME type provided: ");
            sb.append(str);
            // Only CEA-608 and CEA-708 are accepted. Any other MIME type throws, with the type in
            // the message.
            LogUtil.checkArgument(sb.toString(), isCea608 || "application/cea-708".equals(str));
            FormatBuilder formatBuilder = new FormatBuilder();
            trackIds.ensureInitialized();
            formatBuilder.id = trackIds.formatId;
            formatBuilder.containerMimeType = MimeTypeUtil.normalize("video/mp2t");
            formatBuilder.sampleMimeType = MimeTypeUtil.normalize(str);
            formatBuilder.selectionFlags = format.selectionFlags;
            formatBuilder.language = format.language;
            formatBuilder.accessibilityChannel = format.accessibilityChannel;
            formatBuilder.initializationData = format.initializationData;
            StringJoiner.applyFormat(formatBuilder, output);
            outputs[index] = output;
            index++;
        }
    }

    public final Fragment getFragmentByTag(String str) {
        // Returns null both for unknown keys and for entries cleared by removeFromActive.
        FragmentStateManager stateManager = (FragmentStateManager) ((HashMap) this.gson).get(str);
        if (stateManager != null) {
            return stateManager.c;
        }
        return null;
    }

    public final Fragment findFragment(String str) {
        // Null values are skipped. A fragment whose e does not match is searched through
        // fragment.t.c.
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>) ((HashMap) this.gson).values()) {
            if (stateManager != null) {
                Fragment fragment = stateManager.c;
                if (!str.equals(fragment.e)) {
                    fragment = fragment.t.c.findFragment(str);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public final ArrayList getActiveFragments() {
        ArrayList arrayList = new ArrayList();
        // Returns state managers rather than fragments, and skips null placeholders.
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>) ((HashMap) this.gson).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager);
            }
        }
        return arrayList;
    }

    public final List<TagItem> getTagItems() {
        // Each call builds a fresh list, so changes persist only when written back.
        String string = ((SharedPreferences) this.prefs).getString("customize_tag_items", "");
        Type parameterized = TypeToken.getParameterized(ArrayList.class, TagItem.class).getType();
        List<TagItem> list = (List) ((Gson) this.gson).fromJson(string, parameterized);
        return list == null ? new ArrayList() : list;
    }

    public final long getCurrentOffset() {
        // Returns -1 until resolveExtractor has set up an input.
        StreamInput input = (StreamInput) this.context;
        if (input != null) {
            return input.position;
        }
        return -1L;
    }

    public final List getAddedFragments() {
        // The empty check runs without the lock and returns the shared immutable empty list.
        // Otherwise a copy is taken under the lock.
        if (((ArrayList) this.prefs).isEmpty()) {
            return Collections.emptyList();
        }
        synchronized (((ArrayList) this.prefs)) {
            return new ArrayList((ArrayList) this.prefs);
        }
    }

    public final synchronized int nextTagId() {
        // The first id is 1, so 0 can mean unassigned. The method is synchronized, so concurrent
        // callers on this instance get distinct ids.
        int tagId = ((SharedPreferences) this.prefs).getInt("current_tag_id", 0) + 1;
        ((SharedPreferences) this.prefs).edit().putInt("current_tag_id", tagId).apply();
        return tagId;
    }

    public final boolean containsTag(String str) {
        for (TagItem tagItem : getTagItems()) {
            // Exact, case-sensitive name match, and items still holding id 0 are ignored.
            if (tagItem.tagId != 0 && tagItem.name.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public final void resolveExtractor(DataReader dataSource, Uri uri, Map map, long position, long length, MultiRendererHolder multiRendererHolder) throws IOException {
        StreamInput input = new StreamInput(dataSource, position, length);
        // Each call starts a new input at position, even when an extractor was already chosen.
        this.context = input;
        // An extractor that was chosen earlier is reused and not initialized again.
        if (((ReleasableTask) this.gson) != null) {
            return;
        }
        ExtractorSource extractorSource = (ExtractorSource) this.prefs;
        ReleasableTask[] extractors = extractorSource.create(uri, map);
        ListBuilder failures = MediaSourceBuilder.builderWithSize(extractors.length);
        // A single candidate is taken without sniffing.
        if (extractors.length == 1) {
            this.gson = extractors[0];
        } else {
            for (ReleasableTask extractor : extractors) {
                try {
                    if (extractor.sniff(input)) {
                        this.gson = extractor;
                        break;
                    }
                    // Failure details are collected only from extractors that answered no. Those
                    // that reached end of input add nothing.
                    failures.add(extractor.failureDetails());
                } catch (EOFException endOfInput) {
                    // The input ended while sniffing; try the next extractor.
                } finally {
                    // A sniff that picked nothing must not have moved the read position. The peek
                    // reset makes the next candidate start from the same bytes.
                    LogUtil.checkState((ReleasableTask) this.gson != null || input.position == position);
                    input.peekPosition = 0;
                }
            }
            if (((ReleasableTask) this.gson) == null) {
                // The message lists every candidate, separated by ", ".
                RoomQuery joiner = new RoomQuery(", ", 0);
                Iterator iterator = IterableUtil.transform(MediaSourceBuilder.asList(extractors), new DispatcherAdapter(18)).iterator();
                StringBuilder sb = new StringBuilder();
                joiner.appendTo(sb, iterator);
                String message = "None of the available extractors (" + sb.toString() + ") could read the stream.";
                uri.getClass();
                FixedList failureList = failures.build();
                StreamFormatException exception = new StreamFormatException(message, null, false, 1);
                MediaSourceBuilder.copyOf(failureList);
                throw exception;
            }
        }
        ((ReleasableTask) this.gson).init(multiRendererHolder);
    }

    public final void addToActive(FragmentStateManager stateManager) {
        Fragment fragment = stateManager.c;
        HashMap map = (HashMap) this.gson;
        String str = fragment.e;
        // An existing entry for the same key is kept, and the new state manager is ignored.
        if (map.get(str) != null) {
            return;
        }
        map.put(fragment.e, stateManager);
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }

    public final void removeFromActive(FragmentStateManager stateManager) {
        Fragment fragment = stateManager.c;
        if (fragment.D) {
            ((FragmentManagerViewModel) this.context).b(fragment);
        }
        // The key stays with a null value instead of being removed. The log line appears only if a
        // manager was actually present.
        if (((HashMap) this.gson).put(fragment.e, null) == null) {
            return;
        }
        if (Log.isLoggable("FragmentManager", 2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }

    public final void removeCodec(MediaCodec mediaCodec) {
        // The controller is told only about codecs that were being tracked.
        if (((HashSet) this.prefs).remove(mediaCodec)) {
            LoudnessCodecController loudnessCodecController = (LoudnessCodecController) this.context;
            if (loudnessCodecController != null) {
                loudnessCodecController.removeMediaCodec(mediaCodec);
            }
        }
    }

    public final void setLoudnessTarget(int audioSessionId) {
        LoudnessCodecController loudnessCodecController = (LoudnessCodecController) this.context;
        if (loudnessCodecController != null) {
            // The old controller is closed before a new one is created for the session.
            loudnessCodecController.close();
            this.context = null;
        }
        LoudnessCodecController controller = LoudnessControllerFactory.create(audioSessionId, new CodecLoudnessCallback(this));
        this.context = controller;
        Iterator it = ((HashSet) this.prefs).iterator();
        while (it.hasNext()) {
            // Codecs that the new controller refuses are dropped from the tracked set.
            if (!controller.addMediaCodec((MediaCodec) it.next())) {
                it.remove();
            }
        }
    }

    public final void saveTagNames() {
        List<TagItem> tagItems = getTagItems();
        String[] names = new String[tagItems.size()];
        for (int index = 0; index < tagItems.size(); index++) {
            names[index] = tagItems.get(index).name;
        }
        // Needs context to be a Context, as set by getInstance. Names are joined with "/#/", so
        // "news" and "sport" give "news/#/sport".
        SharedPreferences.Editor editor = ((Context) this.context).getSharedPreferences("common_settings", 0).edit();
        editor.putString("customize_tags", TextUtils.join("/#/", names));
        editor.apply();
    }
}
