/*
 * Carries the behavior's h value alongside the parent saved state so it survives parcelling.
 */
package app.sheet;

import A1.r_2;

import S.b_2;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSavedState extends b_2 {
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new r_2(5);
    public final int margin;

    public SideSheetSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Read after the superclass data, the same order writeToParcel writes it; the two orders
        // must stay in step.
        this.margin = parcel.readInt();
    }

    @Override // S.b_2, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.margin);
    }

    public SideSheetSavedState(AbsSavedState absSavedState, SideSheetBehavior sideSheetBehavior) {
        super(absSavedState);
        this.margin = sideSheetBehavior.h;
    }
}
