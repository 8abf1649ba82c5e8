package app.settings;

import android.widget.TextView;

/**
 * Views of one product template row, kept in the row's tag.
 */
public final class ProductTemplateHolder {
    public TextView platformView;
    public TextView nameView;
    public TextView originalPriceView;
    public TextView currentPriceView;
    public TextView descView;
    public TextView idView;
    public TextView actionView;
}
