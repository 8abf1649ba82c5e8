/*
 * Spinner adapter over PlatformItem arrays that overrides both the closed view and the drop-down
 * rows. The label is read from the host activity's platform array at the same position, not from
 * the adapter's own items. That array must therefore match the items passed in, in length and
 * order. The host is cast to the activity type that scriptsType names, so a host of another type
 * fails with ClassCastException.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.playback.BaseActivity;
import app.platform.PlatformItem;

import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.ProductTempActivity;

/**
 * Spinner adapter that shows each item's label. scriptsType picks the host screen:
 * 0 base info, 1 create product, anything else product template.
 */
public final class DropDownAdapter extends ArrayAdapter {
    public final int scriptsType;
    public final BaseActivity host;

    public DropDownAdapter(BaseActivity hostActivity, BaseActivity context, PlatformItem[] items, int type) {
        super(context, 2131427537, items);
        this.scriptsType = type;
        this.host = hostActivity;
    }

    /**
     * Fixes scriptsType at 1, so labels come from CreateProductInfo.platforms. It also uses a
     * different row layout from the other constructor.
     */
    public DropDownAdapter(CreateProductInfo hostActivity, CreateProductInfo context, PlatformItem[] items) {
        super(context, 2131427539, items);
        this.scriptsType = 1;
        this.host = hostActivity;
    }

    @Override
    public final View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        final BaseActivity host = this.host;
        switch (this.scriptsType) {
            case 0:
                // super inflates or reuses the row and fills it with the item's toString(). When
                // the row is a TextView, that text is then replaced by the host's label at the
                // same position.
                View view = super.getDropDownView(position, convertView, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setText((String) ((BaseInfoActivity) host).platformList[position].label);
                }
                return view;
            case 1:
                View view2 = super.getDropDownView(position, convertView, parent);
                if (view2 instanceof TextView) {
                    ((TextView) view2).setText((String) ((CreateProductInfo) host).platforms[position].label);
                }
                return view2;
            default:
                View view3 = super.getDropDownView(position, convertView, parent);
                if (view3 instanceof TextView) {
                    ((TextView) view3).setText((String) ((ProductTempActivity) host).platforms[position].label);
                }
                return view3;
        }
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final BaseActivity host = this.host;
        switch (this.scriptsType) {
            case 0:
                // Same lookup as getDropDownView, applied to the view shown while the spinner is
                // closed.
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setText((String) ((BaseInfoActivity) host).platformList[position].label);
                }
                return view;
            case 1:
                View view2 = super.getView(position, convertView, parent);
                if (view2 instanceof TextView) {
                    ((TextView) view2).setText((String) ((CreateProductInfo) host).platforms[position].label);
                }
                return view2;
            default:
                View view3 = super.getView(position, convertView, parent);
                if (view3 instanceof TextView) {
                    ((TextView) view3).setText((String) ((ProductTempActivity) host).platforms[position].label);
                }
                return view3;
        }
    }
}
