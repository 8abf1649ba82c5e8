package app.ui;

import android.view.View;

import com.garrato.af_pub.activity.BaseInfoActivity;
import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.activity.DeviceCheckActivity;
import com.garrato.af_pub.activity.ExecutePlanActivity;
import com.garrato.af_pub.activity.HomeActivity;
import com.garrato.af_pub.activity.InteractionBgmActivity;
import com.garrato.af_pub.activity.InteractionMessageActivity;
import com.garrato.af_pub.activity.InteractionQuestionActivity;
import com.garrato.af_pub.activity.InteractionThankfulActivity;
import com.garrato.af_pub.activity.InteractionWelcomeActivity;
import com.garrato.af_pub.activity.LoginActivity;
import com.garrato.af_pub.activity.MuteWordsActivity;
import com.garrato.af_pub.activity.OpenWebPageActivity;
import com.garrato.af_pub.activity.OverviewInteractionActivity;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.activity.ProductTempActivity;
import com.garrato.af_pub.activity.RecordVoiceActivity;
import com.garrato.af_pub.activity.ReferenceQaActivity;
import com.garrato.af_pub.activity.ReplaceQASensitiveWord;
import com.garrato.af_pub.activity.ReviewDetailActivity;
import com.garrato.af_pub.activity.SettingsActivity;
import com.garrato.af_pub.activity.StoreTempActivity;
import com.garrato.af_pub.activity.TranscriptScriptActivity;
import com.garrato.af_pub.activity.VoiceActivity;

import java.util.List;

/**
 * A single handler type for several callback interfaces. The int passed at construction decides
 * which branch each interface method takes, so one instance is only meaningful for the kinds that
 * method handles.
 */
public final class ActivityInsetsHandler implements L.s_2, d2.d, i0.l_2 {

    /**
     * Fixed for the instance's lifetime. w uses 0 to 24 and the default, a reacts only to 27, and
     * apply ignores it.
     */
    public final int kind;

    public ActivityInsetsHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void a(Object listener) {
        // Only kind 27 does anything here. Kind 28 and every other value return without touching
        // the listener.
        switch (this.kind) {
            case 27:
                // The cast throws ClassCastException if a kind-27 handler is given any other
                // listener type.
                app.core2.J_2 player = (app.core2.J_2) listener;
                A2.e_2 message = new A2.e_2("Player release timed out.");
                // The message and the numbers 2 and 1003 are passed through unchanged. Changing
                // them changes what the player receives on a release timeout.
                player.o(new m0.n_2(2, message, 1003));
                break;
            case 28:
                break;
            default:
                break;
        }
    }

    @Override
    public final Object apply(Object source) {
        // Every kind takes the same path, so the result never depends on kind.
        switch (this.kind) {
            default:
                // The source must be an i0.u_2, or the cast throws. A new n0.d is built on every
                // call.
                n0.d session = new n0.d((i0.u_2) source);
                return session;
        }
    }

    @Override
    public final L.C0_2 w(View applyWindowInsets, L.C0_2 windowInsets) {
        // Every branch pads the view by the inset from f(7) and returns the incoming insets
        // unchanged, so they reach further listeners as well. Kind 6 has no case and, like any
        // value above 24, falls to the default branch. Only kind 22 differs.
        switch (this.kind) {
            case 0:
                C.d insets = windowInsets.a.f(7);
                // setPadding replaces whatever padding the view had, including padding from its
                // layout. Padding set in XML is lost once insets arrive.
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 1:
                int value = BaseInfoActivity.DEFAULT_FLAG;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 2:
                value = CreateProductInfo.DEFAULT_TEMPLATE_ID;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 3:
                value = DeviceCheckActivity.NONE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 4:
                value = ExecutePlanActivity.DEFAULT_FLAG;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 5:
                List fragments = HomeActivity.fragments;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 7:
                value = InteractionBgmActivity.DEFAULT_FLAG;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 8:
                value = InteractionMessageActivity.DEFAULT_INDEX;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 9:
                value = InteractionQuestionActivity.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 10:
                value = InteractionThankfulActivity.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 11:
                value = InteractionWelcomeActivity.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 12:
                value = LoginActivity.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 13:
                value = MuteWordsActivity.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 14:
                value = OpenWebPageActivity.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 15:
                value = OverviewInteractionActivity.defaultFlag;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 16:
                value = OverviewScriptsActivity.defaultMode;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 17:
                value = ProductTempActivity.DEFAULT_PLATFORM_INDEX;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 18:
                value = RecordVoiceActivity.STATE_IDLE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 19:
                value = ReferenceQaActivity.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 20:
                value = ReplaceQASensitiveWord.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 21:
                value = ReviewDetailActivity.DEFAULT_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            // This kind keeps the left, top and right insets but forces the bottom padding to 0.
            // Content here is not lifted above a bottom inset.
            case 22:
                value = SettingsActivity.defaultValue;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, 0);
                return windowInsets;
            case 23:
                value = StoreTempActivity.defaultValue;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            case 24:
                value = TranscriptScriptActivity.ZERO_VALUE;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
            default:
                value = VoiceActivity.accountType;
                insets = windowInsets.a.f(7);
                applyWindowInsets.setPadding(insets.a, insets.b, insets.c, insets.d);
                return windowInsets;
        }
    }
}
