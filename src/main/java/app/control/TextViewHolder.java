/*
 * Row holder whose textView is set by TextAdapter.onCreateViewHolder after construction and read
 * in onBindViewHolder.
 */
package app.control;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public TextViewHolder(View view) {
        super(view);
    }
}
