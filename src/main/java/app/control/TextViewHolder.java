package app.control;

import android.view.View;
import android.widget.TextView;

import m1.X_2;

/**
 * Holder for one script line. TextAdapter sets textView right after construction.
 */
public final class TextViewHolder extends X_2 {
    public TextView textView;

    public TextViewHolder(View view) {
        super(view);
    }
}
