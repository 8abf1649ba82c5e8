/*
 * Binds a list of strings to a spinner, using one text layout for both the closed view and the
 * drop-down entries, so getView and getDropDownView share bindView. The first entry is drawn in
 * gray and every later entry in black. Mode 0 expects the context to be an
 * AiCustomizeScriptsActivity; other modes take any Context and bind the same way.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.AiCustomizeScriptsActivity;

import java.util.ArrayList;
import java.util.List;

import app.playback.BaseActivity;

public final class SpinnerTextAdapter extends ArrayAdapter<String> {

    public final int mode;

    public final Context context;
    /**
     * The same list object is handed to ArrayAdapter, so bindView reads the entries the superclass
     * counts.
     */
    public final List<String> items;

    public SpinnerTextAdapter(Context host, List<String> items, int mode) {
        super(host, R.layout.list_item_voice_tone, items);
        this.mode = mode;
        this.context = host;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public final View bindView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                // The cast throws unless the context is an AiCustomizeScriptsActivity; apart from
                // that, mode 0 binds exactly as the default branch does.
                final BaseActivity context = (AiCustomizeScriptsActivity) this.context;
                // Recycled views are reused as they are, and the text view is looked up again on
                // every bind because no holder is kept.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.list_item_voice_tone, parent, false);
                }
                TextView voiceNameTextView = convertView.findViewById(R.id.voiceNameTextView);
                voiceNameTextView.setText(items.get(position));
                // Only later entries clear their background; entry 0 keeps whatever background the
                // view already has.
                if (position == 0) {
                    int color = context.getResources().getColor(R.color.pub_color_gray66);
                    voiceNameTextView.setTextColor(color);
                } else {
                    voiceNameTextView.setBackground(null);
                    int color = context.getResources().getColor(R.color.pub_color_black);
                    voiceNameTextView.setTextColor(color);
                }
            }
            return convertView;
            default: {
                final Context context = this.context;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.list_item_voice_tone, parent, false);
                }
                TextView voiceNameTextView = convertView.findViewById(R.id.voiceNameTextView);
                voiceNameTextView.setText(items.get(position));
                if (position == 0) {
                    int color = context.getResources().getColor(R.color.pub_color_gray66);
                    voiceNameTextView.setTextColor(color);
                } else {
                    voiceNameTextView.setBackground(null);
                    int color = context.getResources().getColor(R.color.pub_color_black);
                    voiceNameTextView.setTextColor(color);
                }
            }
            return convertView;
        }
    }
}
