/*
 * Builds widgets for inflation, either tinted subclasses for common widget types or, for other
 * names, views created by reflection. Reflection looks up a View class by its name plus an
 * optional prefix, finds its (Context, AttributeSet) constructor, and caches it in a static map
 * shared by all instances.
 */
package app.playback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;

import app.collection.KeyedCache;
import app.widget.TintedButton;
import app.widget.TintedCheckBox;
import app.widget.TintedEditText;
import app.widget.TintedImageView;
import app.widget.TintedTextView;

public class WidgetInflater {

    /**
     * The constructor signature that createViewByName looks up; every created view must declare it
     * publicly.
     */
    public static final Class[] CONSTRUCTOR_ARGS = { Context.class, AttributeSet.class };

    public static final int[] ON_CLICK_ATTRS = { android.R.attr.onClick };

    public static final int[] ACCESSIBILITY_HEADING_ATTRS = {
            android.R.attr.accessibilityHeading
    };

    public static final int[] PANE_TITLE_ATTRS = {
            android.R.attr.accessibilityPaneTitle
    };

    public static final int[] SCREEN_READER_FOCUSABLE_ATTRS = {
            android.R.attr.screenReaderFocusable
    };

    public static final String[] WIDGET_PACKAGE_PREFIXES = {
            "android.widget.",
            "android.view.",
            "android.webkit."
    };

    /**
     * Keyed by the bare name without its prefix, so the first constructor found for a name is
     * reused whatever prefix later calls pass.
     */
    public static final KeyedCache CONSTRUCTOR_CACHE = new KeyedCache();

    /**
     * Argument array handed to each reflective constructor call; its two slots match
     * CONSTRUCTOR_ARGS.
     */
    public final Object[] constructorArgs = new Object[2];

    public TintedTextView createTextView(final Context context, final AttributeSet set) {
        return new TintedTextView(context, set);
    }

    public TintedButton createButton(final Context context, final AttributeSet set) {
        // Button and EditText get a third constructor argument; the others use the two-argument
        // form.
        return new TintedButton(context, set, 2130903190);
    }

    public TintedEditText createEditText(final Context context, final AttributeSet set) {
        return new TintedEditText(context, set, 2130903217);
    }

    public TintedCheckBox createCheckBox(final Context context, final AttributeSet set) {
        return new TintedCheckBox(context, set);
    }

    public TintedImageView createImageView(final Context context, final AttributeSet set) {
        return new TintedImageView(context, set);
    }

    // Constructors are looked up by name once and cached; failures yield null
    public final View createViewByName(final Context context, final String name, final String prefix) {
        Constructor constructor = (Constructor) CONSTRUCTOR_CACHE.getOrDefault(name, null);
        try {
            if (constructor == null) {
                final ClassLoader loader = context.getClassLoader();
                // With a prefix the names are joined, e.g. "android.widget." and "TextView"; with
                // null the name must already be fully qualified.
                final String className = (prefix != null) ? prefix.concat(name) : name;
                // The class is loaded without running its static initializers; asSubclass throws
                // if it is not a View, which the catch turns into null.
                constructor = Class.forName(className, false, loader)
                              .asSubclass(View.class)
                              .getConstructor(CONSTRUCTOR_ARGS);
                CONSTRUCTOR_CACHE.put(name, constructor);
            }
            // Called each time, including for cached constructors.
            constructor.setAccessible(true);
            return (View) constructor.newInstance(constructorArgs);
        } catch (final Exception e) {
            return null;
        }
    }
}
