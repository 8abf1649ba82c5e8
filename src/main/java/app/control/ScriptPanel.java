/*
 * Holds the state of the script panel: its inflated view, a vertical RecyclerView fed by a
 * TextAdapter, the scripts loader, product entries and two scrolling flags.
 * FloatingWindow.setScriptPanelVisible fills the loader and the spinner on open and clears them on
 * close. scheduleRefresh keeps at most one TaskRunnable(16, this) pending on the main-thread
 * handler.
 */
package app.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.rewrite.ScriptsLoader;
import app.tasks.TaskRunnable;

import com.garrato.af_pub.R;
import com.garrato.af_pub.core.CoreService;

import java.util.ArrayList;

public final class ScriptPanel {
    /**
     * Null until the panel first opens and again after each close. setScriptPanelVisible creates
     * it on open.
     */
    public ScriptsLoader scriptsLoader;
    public Spinner productsSpinner;
    public boolean hasProducts;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean isScrolling = false;
    /**
     * Set true on each open. It changes only through the scroll listener below and the close in
     * FloatingWindow.
     */
    public boolean autoScroll = true;
    public final ArrayList scriptLines = new ArrayList();
    public final ArrayList productItems = new ArrayList();
    public final Context context;
    public final String planId;
    public final CoreService coreService;
    public final View panelView;
    public final RecyclerView recyclerView;
    public final TextAdapter textAdapter;

    public ScriptPanel(Context context, String planId, CoreService coreService) {
        this.context = context;
        this.planId = planId;
        this.coreService = coreService;
        View viewInflate = LayoutInflater.from(context).inflate(R.layout.script_panel, null);
        this.panelView = viewInflate;
        RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(R.id.scriptPanelTextListView);
        this.recyclerView = recyclerView;
        TextAdapter textAdapter = new TextAdapter(new ArrayList());
        this.textAdapter = textAdapter;
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(textAdapter);
        // A drag stops the automatic scrolling until the list is back at its end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                // Any state other than idle counts as scrolling. autoScroll is true only when the
                // list cannot scroll further down. For example, a drag that ends mid-list leaves
                // autoScroll false.
                isScrolling = state != RecyclerView.SCROLL_STATE_IDLE;
                autoScroll = !view.canScrollVertically(1);
            }
        });
    }

    /**
     * Removes every pending callback and message first, so a new request replaces the earlier one
     * instead of adding a second.
     */
    public final void scheduleRefresh(int delayMillis) {
        Handler handler = this.handler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TaskRunnable(16, this), (long) delayMillis);
    }
}
