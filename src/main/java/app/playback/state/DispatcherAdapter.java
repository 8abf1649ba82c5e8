/*
 * A multipurpose callback object implementing four interfaces, with kind choosing the behavior of
 * consume, apply and release. consume only checks that the entry is a non-null Holder. apply
 * extracts a value: a class name, an Entry's first or second, a ScriptsAdapter's value, or a
 * copied list built by mapping a group's items through a new kind-21 adapter. release either
 * checks a SourceEntry's source or shuts down an ExecutorService, and applyWindowInsets pads a
 * view by its insets.
 */
package app.playback.state;

import tasks.ReleasableTask;

import insets.WindowInsets;
import insets.WindowInsetsListener;

import android.view.View;

import com.garrato.af_pub.floating_window.FloatTestActivity;

import graphics.Insets;

import callbacks.Callback;

import collections.ListMapper;
import collections.MediaSourceBuilder;

import app.core2.ScriptsAdapter;

import events.Listener;
import events.ResultCallback;

import java.util.concurrent.ExecutorService;

import model.Entry;

import source.SourceEntry;
import source.SourceGroup;

public final class DispatcherAdapter implements Listener, WindowInsetsListener, Callback, ResultCallback {
    /**
     * One kind value drives consume, apply and release alike; for example kind 20 makes apply
     * return Entry.second and release check SourceEntry.source.
     */
    public final int kind;

    public DispatcherAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void consume(Object entry) {
        // Kinds 0 to 15 and the default behave the same: a Holder cast plus a getClass null check.
        switch (this.kind) {
            case 0:
                Holder h = (Holder) entry;
                h.getClass();
                return;
            case 1:
                Holder h2 = (Holder) entry;
                h2.getClass();
                return;
            case 2:
                Holder h3 = (Holder) entry;
                h3.getClass();
                return;
            case 3:
                Holder h4 = (Holder) entry;
                h4.getClass();
                return;
            case 4:
                Holder h5 = (Holder) entry;
                h5.getClass();
                return;
            case 5:
                Holder h6 = (Holder) entry;
                h6.getClass();
                return;
            case 6:
                Holder h7 = (Holder) entry;
                h7.getClass();
                return;
            case 7:
                Holder h8 = (Holder) entry;
                h8.getClass();
                return;
            case 8:
                Holder h9 = (Holder) entry;
                h9.getClass();
                return;
            case 9:
                Holder h10 = (Holder) entry;
                h10.getClass();
                return;
            case 10:
                Holder h11 = (Holder) entry;
                h11.getClass();
                return;
            case 11:
                Holder h12 = (Holder) entry;
                h12.getClass();
                return;
            case 12:
                Holder h13 = (Holder) entry;
                h13.getClass();
                return;
            case 13:
                Holder h14 = (Holder) entry;
                h14.getClass();
                return;
            case 14:
                Holder h15 = (Holder) entry;
                h15.getClass();
                return;
            case 15:
                Holder h16 = (Holder) entry;
                h16.getClass();
                return;
            default:
                Holder h17 = (Holder) entry;
                h17.getClass();
        }
    }

    @Override
    public Object apply(Object o) {
        switch (this.kind) {
            case 18:
                ReleasableTask p = (ReleasableTask) o;
                p.getClass();
                // Returns the runtime class's simple name; the getClass call before it throws on
                // null.
                return p.getClass().getSimpleName();
            case 19:
                SourceGroup group = (SourceGroup) o;
                // Nested use: each item is mapped through kind 21, which takes
                // ScriptsAdapter.value, and the mapped list goes to MediaSourceBuilder.copyOf.
                return MediaSourceBuilder.copyOf(ListMapper.map(group.getInfo().items, new DispatcherAdapter(21)));
            // Kind 20 and any unmatched kind, such as 0 or 23, return Entry.second.
            case 20:
            default:
                return ((Entry) o).second;
            case 21:
                return ((ScriptsAdapter) o).value;
            case 22:
                return ((Entry) o).first;
        }
    }

    @Override
    public void release(Object o) {
        switch (this.kind) {
            case 20:
                ((SourceEntry) o).source.getClass();
                return;
            // Every kind except 20 treats the object as an ExecutorService and calls shutdown,
            // which stops new submissions without waiting for running work.
            default:
                ((ExecutorService) o).shutdown();
        }
    }

    @Override
    public WindowInsets applyWindowInsets(View v, WindowInsets windowInsets) {
        int i = FloatTestActivity.flag;
        // 7 selects the system bar insets, applied as padding
        Insets p = windowInsets.impl.getInsets(7);
        // Padding replaces any earlier padding on v, and the same insets object is returned
        // unchanged.
        v.setPadding(p.left, p.top, p.right, p.bottom);
        return windowInsets;
    }
}
