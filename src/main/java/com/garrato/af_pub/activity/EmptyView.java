/*
 * Compound view that inflates empty_layout into itself and, when the XML sets the first EmptyView
 * styleable attribute, shows that string in its empty_text view instead of the layout's default
 * text.
 */
package com.garrato.af_pub.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrato.af_pub.R;

public class EmptyView extends LinearLayout {

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.empty_layout, this, true);
        TextView emptyText = findViewById(R.id.empty_text);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        // Index 0 is the first attribute of the EmptyView styleable.
        String text = array.getString(0);
        array.recycle();

        if (text != null) {
            emptyText.setText(text);
        }
    }
}
