package app.session;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.r_2;

import app.core2.FormatBuilder;
import app.core2.MediaFormat;
import app.core2.MimeTypeUtil;

import app.task.FontLoader;

import app.tasks.TrackIdGenerator;

import callbacks.ClickListener;

import common.LazyValue;
import common.LogUtil;
import common.MediaUtil;

import contentcompat.ContextResources;

import core.StringJoiner;

import cues.TextCue;

import extractor.TrackOutput;
import extractor.TrackProvider;

import layout.Widget;
import layout.WidgetContainer;

import measure.MeasureResult;

import measuring.Measurer;

import signals.CancelListener;

import sorting.OrderComparator;

import subtitles.CueSource;

import support.Resolvers;

import webvtt.CueInfo;

import widgetcompat.DrawableManager;
import widgetcompat.FontCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Multi-purpose holder whose three slots are interpreted according to the constructor used. */
public final class ResourceWrapper implements CancelListener, CueSource {

    /**
     * Slot types depend on which constructor built the instance. Each method casts them, so
     * calling one on the wrong kind throws ClassCastException.
     */
    public Object obj1, obj2, obj3;

    public ResourceWrapper(Object first, Object second, Object third) {
        this.obj1 = first;
        this.obj2 = second;
        this.obj3 = third;
    }

    /**
     * obj2 gets one output slot per list entry. createCaptionTracks fills them later.
     */
    public ResourceWrapper(final List observerList) {
        obj1 = observerList;
        obj2 = new TrackOutput[observerList.size()];
        obj3 = new LazyValue(new ClickListener(5, this));
    }

    /**
     * obj3 stays null here. getFont creates a TypedValue in it on first use and reuses it after
     * that.
     */
    public ResourceWrapper(Context context, TypedArray typedArray) {
        obj1 = context;
        obj2 = typedArray;
    }

    public ResourceWrapper(final androidx.viewpager2.adapter.c_2 adapter, final r_2 fragmentInfo, final FrameLayout frameLayout) {
        obj3 = adapter;
        obj1 = fragmentInfo;
        obj2 = frameLayout;
    }

    /**
     * Needs the three-object constructor with a View, its parent ViewGroup and the obj3 object.
     * endViewTransition lets the parent drop the view it kept for the transition.
     */
    @Override
    public void removeTransientView() {
        final View view = (View) obj1;
        view.clearAnimation();
        ((ViewGroup) obj2).endViewTransition(view);
        ((androidx.fragment.app.e_2) obj3).d();
    }

    /**
     * defStyleRes is 0, so only the attribute set and the default style attribute n are consulted.
     * The caller must call recycle2 when done.
     */
    public static ResourceWrapper obtain(final Context context, final AttributeSet set, final int[] array, final int n) {
        return new ResourceWrapper(context, context.obtainStyledAttributes(set, array, n, 0));
    }

    /**
     * With offsets {0, 1000, 2000} and n = 2500, the search returns 3, the array length, so the
     * result is -1.
     */
    @Override
    public int binarySearchIndex(final long n) {
        final long[] offsets = (long[]) obj3;
        final int index = MediaUtil.binarySearchCeil(offsets, n, false);
        return (index < offsets.length) ? index : -1;
    }

    /**
     * Creates a closed caption track for each format in the list and stores its output.
     *
     * @param trackOutput The {@link TrackProvider} that supplies the track outputs.
     * @param idGenerator The generator for track ids and format ids.
     */
    public void createCaptionTracks(
            TrackProvider trackOutput, TrackIdGenerator idGenerator) {
        // obj2 was sized from the same list, so index i is valid in both.
        for (int i = 0; i < ((TrackOutput[]) obj2).length; i++) {
            // A new id is drawn for every caption, so each format gets its own track.
            idGenerator.generateNewId();
            idGenerator.checkInitialized();

            final TrackOutput output = trackOutput.track(idGenerator.trackId, 3);

            MediaFormat format = (MediaFormat) ((List) obj1).get(i);
            final String sampleMimeType = format.sampleMimeType;
            // Any MIME type other than the two CEA caption types fails checkState.
            boolean isValidType = "application/cea-608".equals(sampleMimeType)
                    || "application/cea-708".equals(sampleMimeType);
            LogUtil.checkState(
                    "Invalid closed caption MIME type provided: " + sampleMimeType,
                    isValidType);

            String formatId = format.id;
            // A format without its own id takes the generator's current format id.
            if (formatId == null) {
                idGenerator.checkInitialized();
                formatId = idGenerator.formatId;
            }
            final FormatBuilder formatBuilder =
                    new FormatBuilder();
            formatBuilder.id = formatId;
            formatBuilder.containerMimeType = MimeTypeUtil.normalize("video/mp2t");
            formatBuilder.sampleMimeType = MimeTypeUtil.normalize(sampleMimeType);
            formatBuilder.selectionFlags = format.selectionFlags;
            formatBuilder.language = format.language;
            formatBuilder.accessibilityChannel = format.accessibilityChannel;
            formatBuilder.initializationData = format.initializationData;

            StringJoiner.applyFormat(formatBuilder, output);

            ((TrackOutput[]) obj2)[i] = output;
        }
    }

    /**
     * Finds the {@link android.content.res.ColorStateList} value referenced by the {@code index}
     * attribute, returns it if it's available, or {@code null} if it's not.
     *
     * @param index Index of attribute to retrieve.
     * @return ColorStateList for the attribute, or {@code null} if not specified or the attribute
     *     isn't a color.
     */
    public ColorStateList getColorStateList(int index) {
        TypedArray typedArray = (TypedArray) obj2;
        // Resolving through the context is tried first. Raw values without a resource id, or a
        // null result, fall back to the TypedArray.
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList colorStateList = ContextResources.getColorStateList((Context) obj1, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Finds the {@link Drawable} by the {@code index} attribute. If available, returns it.
     *
     * @param index Index of attribute to retrieve.
     * @return Drawable for the attribute, or {@code null} if not specified.
     */
    public Drawable getDrawable(int index) {
        TypedArray typedArray = (TypedArray) obj2;
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return Resolvers.getDrawable((Context) obj1, resourceId);
            }
        }
        // Used when the attribute has no resource id, for example an inline value.
        return typedArray.getDrawable(index);
    }

    /**
     * Finds the {@link Drawable} referenced by the {@code index} attribute, returns it if it's
     * available, or {@code null} if it's not.
     *
     * @param index Index of attribute to retrieve.
     * @return Drawable for the attribute, or {@code null} if not specified, or the attribute is not
     *     a drawable.
     */
    public Drawable getCachedDrawable(int index) {
        if (((TypedArray) obj2).hasValue(index)) {
            int resourceId = ((TypedArray) obj2).getResourceId(index, 0);
            if (resourceId != 0) {
                DrawableManager manager = DrawableManager.get();
                Context context = (Context) obj1;
                // The shared resource manager is read under the manager's lock. Unlike
                // getDrawable, there is no TypedArray fallback, so this returns null.
                synchronized (manager) {
                    return manager.resourceManager.getDrawable(context, resourceId, true);
                }
            }
        }
        return null;
    }

    /**
     * Finds the {@link Typeface} referenced by the {@code index} attribute, retrieve it if it's
     * available, otherwise return {@code null}.
     *
     * @param index Index of attribute to retrieve.
     * @param style Desired typeface style.
     *     Value is {@link android.graphics.Typeface#NORMAL}, {@link
     *     android.graphics.Typeface#BOLD}, {@link android.graphics.Typeface#ITALIC}, or {@link
     *     android.graphics.Typeface#BOLD_ITALIC}
     * @param fontCallback Callback when a font gets retrieved.
     * @return Typeface for the attribute, or {@code null} if not specified.
     */
    public Typeface getFont(
            int index, int style, FontCallback fontCallback) {
        int id = ((TypedArray) obj2).getResourceId(index, 0);
        if (id == 0) {
            return null;
        } else {
            // One TypedValue is reused across calls on this wrapper.
            if ((TypedValue) obj3 == null) {
                obj3 = new TypedValue();
            }
            final TypedValue tl = (TypedValue) obj3;
            final Context context = (Context) obj1;
            final FontCallback mainThreadCallback = fontCallback;
            final int requestBehavior = style;
            final boolean parseRequestBehavior = true;
            final boolean autoCallbackForLocalRequest = false;
            ThreadLocal TL_TV_VALUE = FontLoader.tempValue;
            // A restricted context gets null, the same as a missing font id.
            if (!context.isRestricted()) {
                return FontLoader.loadFont(
                        context,
                        id,
                        tl,
                        requestBehavior,
                        mainThreadCallback,
                        parseRequestBehavior,
                        autoCallbackForLocalRequest);
            }
        }
        return null;
    }

    @Override
    public long getStableId(int repeatModeUtil) {
        // Index must be in [0, offsets.length). checkArgument throws otherwise.
        LogUtil.checkArgument(repeatModeUtil >= 0);
        long[] offsets = (long[]) obj3;
        LogUtil.checkArgument(repeatModeUtil < offsets.length);
        return offsets[repeatModeUtil];
    }

    @Override
    public List getCuesAtTime(long timeUs) {
        ArrayList<TextCue> actualCues = new ArrayList<>();
        // Cues without a line position are collected separately and get one assigned below.
        ArrayList<CueInfo> positionlessCues = new ArrayList<>();
        for (int cueIdx = 0; cueIdx < ((List) obj1).size(); cueIdx++) {
            // obj2 holds start and end pairs per cue, and the end is exclusive. With times {0,
            // 500, 300, 900} and timeUs 400, both cues are active. At 500, only the second cue is
            // active.
            if (((long[]) obj2)[cueIdx * 2] <= timeUs
                    && timeUs < ((long[]) obj2)[cueIdx * 2 + 1]) {
                CueInfo cue = (CueInfo) ((List) obj1).get(cueIdx);
                // A line of -Float.MAX_VALUE marks a cue with no line set.
                if (cue.cue.line == -3.4028235E38F) {
                    positionlessCues.add(cue);
                } else {
                    actualCues.add(cue.cue);
                }
            }
        }

        // Line numbers follow this sort order, so the first cue after sorting gets line -1.
        Collections.sort(positionlessCues, new OrderComparator(4));
        // Each positionless cue gets its own line number, counting upwards from the bottom.
        for (int i = 0; i < positionlessCues.size(); i++) {
            TextCue template = positionlessCues.get(i).cue;
            TextCue cue =
                    new TextCue(
                            template.text,
                            template.textAlignment,
                            template.multiRowAlignment,
                            template.bitmap,
                            /* line= */ -1 - i,
                            /* lineType= */ 1,
                            template.lineAnchor,
                            template.position,
                            template.positionAnchor,
                            template.textSizeType,
                            template.textSize,
                            template.size,
                            template.bitmapHeight,
                            template.windowColorSet,
                            template.windowColor,
                            template.verticalType,
                            template.shearDegrees,
                            template.zIndex);
            actualCues.add(cue);
        }
        return actualCues;
    }

    /** Recycles the wrapped TypedArray. */
    public void recycle2() {
        ((TypedArray) obj2).recycle();
    }

    @Override
    public int getEventTimeCount() {
        return ((long[]) obj3).length;
    }

    /**
     * Measures a child widget with the given measurer and copies the result back into the widget.
     *
     * @param pass the measure strategy passed to the measurer
     * @param constrainedWidget The child widget to measure.
     * @param layoutWidget The object used to measure the child widget.
     * @return whether the measurer asked for another solver pass
     */
    public boolean applyChildConstraints(
            int pass, Widget constrainedWidget, Measurer layoutWidget) {
        // The MeasureResult in obj2 is reused. Every input field is overwritten before measuring.
        final MeasureResult measure = (MeasureResult) obj2;

        measure.horizontalBehavior = constrainedWidget.dimensionBehaviors[0];
        measure.verticalBehavior = constrainedWidget.dimensionBehaviors[1];
        measure.horizontalDimension = constrainedWidget.getWidth();
        measure.verticalDimension = constrainedWidget.getHeight();
        measure.measuredNeedsSolverPass = false;
        measure.measureStrategy = pass;

        // Ratio handling applies only to behavior 3 with a positive dimensionRatio.
        boolean horizontalDimension = (measure.horizontalBehavior == 3);
        boolean verticalDimension = (measure.verticalBehavior == 3);
        boolean horizontalMatchRatio = horizontalDimension && constrainedWidget.dimensionRatio > 0;
        boolean verticalMatchRatio = verticalDimension && constrainedWidget.dimensionRatio > 0;

        // A ratio-constrained dimension is measured as a fixed size
        final int[] a = constrainedWidget.matchConstraintDefaults;
        if (horizontalMatchRatio) {
            if (a[0] == 4) {
                measure.horizontalBehavior = 1;
            }
        }

        if (verticalMatchRatio) {
            if (a[1] == 4) {
                measure.verticalBehavior = 1;
            }
        }

        layoutWidget.measure(constrainedWidget, measure);

        constrainedWidget.setWidth(measure.measuredWidth);
        constrainedWidget.setHeight(measure.measuredHeight);
        constrainedWidget.hasBaseline = measure.measuredHasBaseline;
        constrainedWidget.setBaselineDistance(measure.measuredBaseline);
        // Reset to 0 once the measurer has consumed the strategy.
        measure.measureStrategy = 0;

        return measure.measuredNeedsSolverPass;
    }

    public void layoutWidget(
            final WidgetContainer layoutWidget, final int pass, final int width, final int height) {
        // Minimum sizes are cleared while width and height are set, then restored. A negative
        // minimum such as -5 is restored as 0.
        final int minWidth = layoutWidget.minWidth;
        final int minHeight = layoutWidget.minHeight;
        layoutWidget.minWidth = 0;
        layoutWidget.minHeight = 0;
        layoutWidget.setWidth(width);
        layoutWidget.setHeight(height);
        if (minWidth < 0) {
            layoutWidget.minWidth = 0;
        } else {
            layoutWidget.minWidth = minWidth;
        }
        if (minHeight < 0) {
            layoutWidget.minHeight = 0;
        } else {
            layoutWidget.minHeight = minHeight;
        }

        // The pass must be stored before layout() runs.
        final WidgetContainer widgetContainer = (WidgetContainer) obj3;
        widgetContainer.pass = pass;
        widgetContainer.layout();
    }

    public void collectMatchParentWidgets(final WidgetContainer mainContainer) {
        // Cleared first, so the list holds only this call's children with behavior 3 in either
        // direction.
        final ArrayList matchWidgets = (ArrayList) obj1;
        matchWidgets.clear();
        int childCount = mainContainer.children.size();

        for (int i = 0; i < childCount; i++) {
            final Widget child = (Widget) mainContainer.children.get(i);
            if ((child.dimensionBehaviors[0] == 3)
                    || (child.dimensionBehaviors[1] == 3)) {
                matchWidgets.add(child);
            }
        }
        // Set on every call, even when no child matched.
        mainContainer.dependencyGraph.needsRebuild = true;
    }

    public ResourceWrapper() {}
}
