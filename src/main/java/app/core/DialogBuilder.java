/*
 * Shared holder of an untyped data object and an int. Each constructor and method gives that pair
 * a different meaning. It can be a growable long array with count as its size, AlertDialog
 * parameters with count as the theme, or a bottom-sheet state command. It can also be a
 * playback-end callback with count as a list position, an int[10] with count as a bitmask of set
 * slots, a fetch result with count as a status code, or a variable-length integer reader with
 * count as total bytes consumed. Each method casts data to the type its role expects, so calling a
 * method meant for another role throws ClassCastException.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.extractor.ExtractorInput;

import androidx.core.provider.FontsContractCompat.FontInfo;

import app.ui.BaseAudioScriptsActivity;

import app.core3.Logger;

import app.audio.rewrite.PlaybackCallback;

import androidx.appcompat.app.AlertDialog;
import app.playback.DialogParams;

import app.text.DispatchRunnable;

public final class DialogBuilder implements AccessibilityViewCommand, PlaybackCallback {
    public Object data;
    public int count;

    public DialogBuilder(int count, Object data) {
        this.data = data;
        this.count = count;
    }

    public DialogBuilder(int capacity) {
        // Long-array role: data starts as long[capacity] and count as 0, the number of used slots.
        initLongs(capacity);
    }

    public DialogBuilder(int type, boolean flag) {
        initForType(type, flag);
    }

    public DialogBuilder(Context context) {
        this(context, 0);
    }

    public DialogBuilder(Context context, int theme) {
        data = new DialogParams(context);
        this.count = theme;
    }

    public DialogBuilder(int statusCode, FontInfo[] fonts) {
        this.count = statusCode;
        this.data = fonts;
    }

    /**
     * When the array is full, the capacity doubles before the append. For example, count 4 with
     * length 4 grows the array to 8 and stores the value at index 4.
     */
    public void add(long value) {
        int length1 = this.count;
        long[] values = (long[]) this.data;
        int length = values.length;
        if (length1 == length) {
            this.data = Arrays.copyOf(values, length1 * 2);
        }
        long[] grown = (long[]) this.data;
        int index = this.count;
        this.count = index + 1;
        grown[index] = value;
    }

    public void addAll(long[] values) {
        int length1 = this.count + values.length;
        long[] current = (long[]) this.data;
        int length = current.length;
        if (length1 > length) {
            // Growth takes the larger of doubled capacity and the exact need. For example, count 3
            // in a length-4 array plus 5 new values needs 8, and max(8, 8) gives 8.
            this.data = Arrays.copyOf(current, Math.max(length * 2, length1));
        }
        System.arraycopy(values, 0, (long[]) this.data, this.count, values.length);
        this.count = length1;
    }

    /**
     * Builds a dialog from the stored DialogParams with count as the theme. A custom title view
     * replaces both the title and the icon. Buttons are added only when their text is non-null.
     */
    public AlertDialog createDialog() {
        DialogParams params = (DialogParams) this.data;
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context, this.count);
        View view = params.customTitleView;
        if (view != null) {
            builder.setCustomTitle(view);
        } else {
            builder.setTitle(params.title);
            builder.setIcon(params.icon);
        }
        if (params.positiveText != null) {
            builder.setPositiveButton(params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            builder.setNegativeButton(params.negativeText, params.negativeListener);
        }
        if (params.adapter != null) {
            // With an adapter, isSingleChoice selects a radio list with checkedItem preselected.
            // Otherwise a plain list is used, and both share onClickListener.
            if (params.isSingleChoice) {
                builder.setSingleChoiceItems(params.adapter, params.checkedItem, params.onClickListener);
            } else {
                builder.setAdapter(params.adapter, params.onClickListener);
            }
        }
        // A view object takes precedence over a layout resource id. An id of 0 means no content
        // view.
        if (params.view != null) {
            builder.setView(params.view);
        } else if (params.viewLayoutResId != 0) {
            builder.setView(params.viewLayoutResId);
        }
        builder.setCancelable(params.cancelable);
        builder.setOnKeyListener(params.onKeyListener);
        return builder.create();
    }

    public long get(int index) {
        int size = this.count;
        // The bounds check uses count, not the array length, so slots that were reserved but never
        // filled cannot be read.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + size);
        }
        return ((long[]) this.data)[index];
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((BottomSheetBehavior) this.data).setState(this.count);
        return true;
    }

    @Override
    public void onPlaybackEnded() {
        Logger.log("INFO", "BaseAudioScriptsActivity", String.format("Audio play ended for list item %d", this.count), null);
        BaseAudioScriptsActivity baseAudioScriptsActivity = (BaseAudioScriptsActivity) this.data;
        // The log is written on the calling thread, then the follow-up work is posted to the
        // activity's UI thread.
        DispatchRunnable runnable = new DispatchRunnable(22, this);
        baseAudioScriptsActivity.runOnUiThread(runnable);
    }

    public int getMaxLength() {
        // Bit 7 of the mask is set only by putValue(7, ...). Until then the limit defaults to
        // 65535.
        return (this.count & 128) != 0 ? ((int[]) this.data)[7] : 65535;
    }

    // Reads a variable-length integer whose length is given by the leading zero bits of the first byte
    public long readVarInt(ExtractorInput input) throws java.io.IOException {
        ParsableByteArray buffer = (ParsableByteArray) this.data;
        input.readFully(buffer.getData(), 0, 1, false);
        // A zero first byte has no marker bit within eight bits, so Long.MIN_VALUE is returned as
        // an invalid marker and no further bytes are read.
        int firstByte = buffer.getData()[0] & 255;
        if (firstByte == 0) {
            return Long.MIN_VALUE;
        }
        int mask = 128;
        int extraBytes = 0;
        // Each leading zero adds one extra byte. For example, 0x81 stops at once (1 byte, value
        // 1), and 0x40 stops after one shift (2 bytes, value is the next byte).
        while ((firstByte & mask) == 0) {
            mask >>= 1;
            extraBytes++;
        }
        // Clearing the marker bit leaves only the payload bits of the first byte. Each following
        // byte is then appended as the low 8 bits.
        int value = firstByte & (~mask);
        input.readFully(buffer.getData(), 1, extraBytes, false);
        for (int i = 0; i < extraBytes; i++) {
            value = (buffer.getData()[i + 1] & 255) + (value << 8);
        }
        // count accumulates total bytes consumed across calls, including the first byte.
        this.count = extraBytes + 1 + this.count;
        return value;
    }

    public void putValue(int index, int value) {
        // Indexes outside the int array are silently ignored. A valid write also sets that index's
        // bit in the count mask.
        if (index >= 0 && index < ((int[]) this.data).length) {
            this.count = (1 << index) | this.count;
            ((int[]) this.data)[index] = value;
        }
    }

    public void setCustomView(View view) {
        DialogParams params = (DialogParams) this.data;
        // Setting a view clears any layout resource id, so createDialog() uses this view.
        params.view = view;
        params.viewLayoutResId = 0;
    }

    public DialogBuilder() {
    }

    private void initLongs(int capacity) {
        this.data = new long[capacity];
    }

    private void initForType(int type, boolean flag) {
        switch (type) {
            case 4:
                this.data = new int[10];
                break;
            case 6:
                initLongs(32);
                break;
            default:
                // Any type other than 4 or 6 gets an 8-byte buffer, which readVarInt uses as
                // scratch space.
                this.data = new ParsableByteArray(8);
                break;
        }
    }
}
