/*
 * Builds a shuffled playlist from the files in a document tree and plays them back to back. The
 * constructor lists the tree's direct children with a cursor query, drops directories and entries
 * with no MIME type, and keeps the rest in uris. It then creates an ExoPlayer at the saved music
 * volume and attaches a kind-0 PlayerStateListener, which calls playNext whenever a track ends.
 * playNext draws from queue and refills it with a fresh shuffle of every URI once it runs dry.
 * Nothing plays until playNext is first called.
 */
package app.voice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.media.session.p_2;
import android.text.TextUtils;
import android.util.Log;

import app.playback.PlaybackControlReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.media3.common.MediaItem;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import androidx.media3.exoplayer.ExoPlayer;

public final class DocumentPlaylist {
    public final Context context;
    /**
     * Playable document URIs, fixed after construction; an empty array makes playNext return
     * without doing anything.
     */
    public final Uri[] uris;
    /**
     * URIs left in the current shuffled round; playNext takes index 0 and refills the list only
     * when it is empty.
     */
    public final ArrayList queue;
    public final PlaybackControlReceiver volumeReceiver;
    /**
     * Read from "music_volume" in common_settings, and 0.3 when that key has never been saved.
     */
    public float volume;
    public ExoPlayer player;

    public DocumentPlaylist(Context context, p_2 uri) {
        queue = new ArrayList();
        new Random();
        volumeReceiver = new PlaybackControlReceiver(7, this);
        this.context = context;
        volume = context.getSharedPreferences("common_settings", Context.MODE_PRIVATE).getFloat("music_volume", 0.3f);
        Context treeContext = (Context) uri.b;
        ContentResolver resolver = treeContext.getContentResolver();
        Uri treeUri = (Uri) uri.c;
        // The children URI is built from the tree's own document ID, so only direct children are
        // listed and subfolder contents are never reached.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getDocumentId(treeUri));
        List<Uri> results = new ArrayList<>();
        String[] projection = new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID};
        Cursor c = null;
        try {
            c = resolver.query(childrenUri, projection, null, null, null);
            while (c.moveToNext()) {
                final String id = c.getString(0);
                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, id);
                results.add(documentUri);
            }
        } catch (Exception e) {
            // A failed query is only logged, so the constructor carries on with whatever results
            // were read before the failure, possibly none.
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (RuntimeException e) {
                    // Runtime exceptions from close are rethrown and all other exceptions are
                    // swallowed.
                    throw e;
                } catch (Exception ignored) {
                }
            }
        }

        // 过滤目录、空类型的文件
        p_2[] items = new p_2[results.size()];
        for (int i = 0; i < results.size(); i++) {
            items[i] = new p_2(treeContext, 5, results.get(i));
        }
        List<Uri> uriResults = new ArrayList<>(items.length);
        for (p_2 f : items) {
            Context ctx = (Context) f.b;
            Uri u = (Uri) f.c;
            String type;
            type = ctx.getContentResolver().getType(u);
            // Each document's MIME type is looked up on its own, so a subfolder or a file whose
            // type resolves to null or empty never reaches uris.
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(type) || TextUtils.isEmpty(type)) continue;
            uriResults.add((Uri) f.c);
        }
        this.uris = uriResults.toArray(new Uri[0]);

        if (player == null) {
            player = new ExoPlayer.Builder(this.context).build();
            player.setVolume(volume);

            // Kind 0 makes the listener call playNext when playback reaches the ended state, which
            // chains one track into the next.
            player.addListener(new PlayerStateListener(0, this));
        }

        IntentFilter filter = new IntentFilter("music_volume_changed");
        LocalBroadcastManager.getInstance(context).registerReceiver(volumeReceiver, filter);
    }

    public final void playNext() {
        if (uris == null || uris.length == 0) {
            return;
        }
        // With three URIs, the first call shuffles all three and plays one, and the next two calls
        // play the rest. The fourth call finds queue empty and reshuffles, so each file plays once
        // per round.
        if (queue.isEmpty()) {
            queue.addAll(Arrays.asList(uris));
            Collections.shuffle(queue);
        }
        MediaItem item = MediaItem.fromUri((Uri) queue.remove(0));
        // setMediaItem replaces whatever was loaded, and prepare plus playWhenReady start the new
        // track at once.
        player.setMediaItem(item);
        player.prepare();
        player.setPlayWhenReady(true);
    }
}
