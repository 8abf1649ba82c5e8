/*
 * Supplies edge-specific geometry to its superclass for a sheet on the left or right edge; every
 * override switches on side and reads its values from the shared SideSheetBehavior. The left
 * branch works with negative positions and the view's right edge, the right branch with the view's
 * left edge measured against behavior.m.
 */
package app.sheet;

import app.util.c_2;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

// side 0 handles a sheet on the left edge, any other value one on the right edge
public final class SideSheetDragCallback extends c_2 {
    public final int side;
    public final SideSheetBehavior behavior;

    public SideSheetDragCallback(SideSheetBehavior behavior, int side) {
        super(0);
        this.side = side;
        this.behavior = behavior;
    }

    @Override // g0.c_2
    public final int J() {
        switch (side) {
            case 0:
                return Math.max(0, behavior.n + behavior.o);
            default:
                return Math.max(0, behavior.m - behavior.l - behavior.o);
        }
    }

    @Override // g0.c_2
    public final int K() {
        switch (side) {
            case 0:
                return -behavior.l - behavior.o;
            default:
                return behavior.m;
        }
    }

    @Override // g0.c_2
    public final int L() {
        switch (side) {
            case 0:
                return behavior.o;
            default:
                return behavior.m;
        }
    }

    @Override // g0.c_2
    public final int M() {
        switch (side) {
            case 0:
                return -behavior.l;
            default:
                return J();
        }
    }

    @Override // g0.c_2
    public final int N(View view) {
        switch (side) {
            case 0:
                return view.getRight() + behavior.o;
            default:
                return view.getLeft() - behavior.o;
        }
    }

    @Override // g0.c_2
    public final int O(CoordinatorLayout coordinatorLayout) {
        switch (side) {
            case 0:
                return coordinatorLayout.getLeft();
            default:
                return coordinatorLayout.getRight();
        }
    }

    @Override // g0.c_2
    public final int Q() {
        switch (side) {
            case 0:
                return 1;
            default:
                return 0;
        }
    }

    @Override // g0.c_2
    public final boolean U(float velocity) {
        switch (side) {
            case 0:
                return velocity > 0.0f;
            default:
                return velocity < 0.0f;
        }
    }

    @Override // g0.c_2
    public final boolean W(View view) {
        switch (side) {
            // Side 0: with J() = 0 and K() = -300 the threshold is 150, so a right edge at 100
            // returns true; the other side compares the left edge with the midpoint of J() and
            // behavior.m.
            case 0:
                return view.getRight() < (J() - K()) / 2;
            default:
                return view.getLeft() > (J() + behavior.m) / 2;
        }
    }

    @Override // g0.c_2
    public final boolean X(float f, float f2) {
        switch (side) {
            case 0:
                if (Math.abs(f) > Math.abs(f2)) {
                    float abs = Math.abs(f);
                    behavior.getClass();
                    if (abs > 500) {
                        return true;
                    }
                }
                return false;
            default:
                if (Math.abs(f) > Math.abs(f2)) {
                    float abs = Math.abs(f);
                    behavior.getClass();
                    if (abs > 500) {
                        return true;
                    }
                }
                return false;
        }
    }

    @Override // g0.c_2
    public final int h(ViewGroup.MarginLayoutParams marginLayoutParams) {
        switch (side) {
            case 0:
                return marginLayoutParams.leftMargin;
            default:
                return marginLayoutParams.rightMargin;
        }
    }

    @Override // g0.c_2
    public final float i(int i) {
        switch (side) {
            case 0: {
                float minOffset = K();
                return (i - minOffset) / (J() - minOffset);
            }
            default: {
                float parentWidth = behavior.m;
                return (parentWidth - i) / (parentWidth - J());
            }
        }
    }

    @Override // g0.c_2
    public final boolean o0(View view, float f) {
        switch (side) {
            case 0: {
                float edge = view.getLeft();
                float abs = Math.abs(f * behavior.k + edge);
                behavior.getClass();
                return abs > 0.5f;
            }
            default: {
                float edge = view.getRight();
                float abs = Math.abs(f * behavior.k + edge);
                behavior.getClass();
                return abs > 0.5f;
            }
        }
    }

    @Override // g0.c_2
    public final void r0(ViewGroup.MarginLayoutParams marginLayoutParams, int left, int right) {
        switch (side) {
            case 0:
                if (left <= behavior.m) {
                    marginLayoutParams.leftMargin = right;
                }
                return;
            default: {
                int parentWidth = behavior.m;
                if (left <= parentWidth) {
                    marginLayoutParams.rightMargin = parentWidth - left;
                }
                return;
            }
        }
    }
}
