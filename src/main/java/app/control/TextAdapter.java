/*
 * Shows each entry of the list it is given as the text of one script_text_item row. The list is
 * kept as passed, not copied, so a caller that changes it must call notifyDataSetChanged.
 * FloatingWindow clears it and notifies when the script panel closes.
 */
package app.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrato.af_pub.R;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

public final class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList items;

    public TextAdapter(ArrayList arrayList) {
        this.items = arrayList;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Each item must be a CharSequence; any other type fails the cast.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextViewHolder) holder).textView.setText((CharSequence) this.items.get(position));
    }

    /**
     * Inflated against the parent without attaching, so the row gets the parent's layout params.
     * The holder's textView is filled in after the holder is constructed.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.script_text_item, viewGroup, false);
        TextViewHolder textViewHolder = new TextViewHolder(view);
        textViewHolder.textView = (TextView) view.findViewById(R.id.scriptPanelTextView);
        return textViewHolder;
    }
}
