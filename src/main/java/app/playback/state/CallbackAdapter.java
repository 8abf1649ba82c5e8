/*
 * A single adapter class whose behavior in consume is picked by the kind code. For every kind the
 * entry is cast to Holder and getClass is called, so a null entry throws NullPointerException and
 * a non-Holder one ClassCastException; kind 24 alone also sets the holder's errorFlag to 1.
 * consumeWith only performs the Holder cast.
 */
package app.playback.state;

import events.Listener;
import events.LogFormat;

import java.io.IOException;
import java.io.Serializable;

import source.TextOption;
import source.VoiceOption;

public final class CallbackAdapter implements Listener, LogFormat {
    /**
     * Fixed at construction and selects the branch in consume; 13 and any value outside 0 to 28 go
     * to the default branch.
     */
    public final int kind;

    public CallbackAdapter(int kind) {
        this.kind = kind;
    }

    public CallbackAdapter(TrackSnapshot lastSnapshot, Serializable extras, int kind) {
        this.kind = kind;
    }

    /**
     * This constructor always yields kind 24, the one branch in consume that sets errorFlag.
     */
    public CallbackAdapter(TrackSnapshot lastSnapshot, VoiceOption rendererIndex, TextOption newPosition, IOException oldPosition, boolean discontinuityReason) {
        this.kind = 24;
    }

    @Override
    public void consume(Object entry) {
        // Each case is self-contained and returns, with no fall-through between kinds.
        switch (this.kind) {
            case 0:
                Holder h = (Holder) entry;
                // getClass serves only as a null check: it throws NullPointerException for a null
                // entry and has no other effect.
                h.getClass();
                return;
            case 1:
                Holder h2 = (Holder) entry;
                h2.getClass();
                return;
            case 2:
                Holder h3 = (Holder) entry;
                h3.getClass();
                return;
            case 3:
                Holder h4 = (Holder) entry;
                h4.getClass();
                return;
            case 4:
                Holder h5 = (Holder) entry;
                h5.getClass();
                return;
            case 5:
                Holder h6 = (Holder) entry;
                h6.getClass();
                return;
            case 6:
                Holder h7 = (Holder) entry;
                h7.getClass();
                return;
            case 7:
                Holder h8 = (Holder) entry;
                h8.getClass();
                return;
            case 8:
                Holder h9 = (Holder) entry;
                h9.getClass();
                return;
            case 9:
                Holder h10 = (Holder) entry;
                h10.getClass();
                return;
            case 10:
                Holder h11 = (Holder) entry;
                h11.getClass();
                return;
            case 11:
                Holder h12 = (Holder) entry;
                h12.getClass();
                return;
            case 12:
                Holder h13 = (Holder) entry;
                h13.getClass();
                return;
            // The default label sits mid-switch but still catches only unmatched kinds, 13 among
            // them; label order does not affect matching.
            default:
                Holder h14 = (Holder) entry;
                h14.getClass();
                return;
            case 14:
                Holder h15 = (Holder) entry;
                h15.getClass();
                return;
            case 15:
                Holder h16 = (Holder) entry;
                h16.getClass();
                return;
            case 16:
                Holder h17 = (Holder) entry;
                h17.getClass();
                return;
            case 17:
                Holder h18 = (Holder) entry;
                h18.getClass();
                return;
            case 18:
                Holder h19 = (Holder) entry;
                h19.getClass();
                return;
            case 19:
                Holder h20 = (Holder) entry;
                h20.getClass();
                return;
            case 20:
                Holder h21 = (Holder) entry;
                h21.getClass();
                return;
            case 21:
                Holder h22 = (Holder) entry;
                h22.getClass();
                return;
            case 22:
                Holder h23 = (Holder) entry;
                h23.getClass();
                return;
            case 23:
                Holder h24 = (Holder) entry;
                h24.getClass();
                return;
            case 24:
                Holder h25 = (Holder) entry;
                h25.getClass();
                // Example: an adapter built with the five-argument constructor sets h.errorFlag to
                // 1 when consume(h) is called.
                h25.errorFlag = 1;
                return;
            case 25:
                Holder h26 = (Holder) entry;
                h26.getClass();
                return;
            case 26:
                Holder h27 = (Holder) entry;
                h27.getClass();
                return;
            case 27:
                Holder h28 = (Holder) entry;
                h28.getClass();
                return;
            case 28:
                Holder h29 = (Holder) entry;
                h29.getClass();
                return;
        }
    }

    @Override
    public void consumeWith(Object entry, app.core2.LogFormat logFormat) {
        // Only the cast runs, so a non-Holder entry throws ClassCastException while null passes
        // through.
        Holder h = (Holder) entry;
    }
}
