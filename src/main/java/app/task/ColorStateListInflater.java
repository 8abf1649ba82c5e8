/*
 * Builds an android ColorStateList from a selector XML resource, reading each item's colour, alpha
 * factor, optional lightness and its state flags. inflate() skips to the first start tag and hands
 * over to parseSelector(), which walks the direct item children, resolves colours, following
 * references into other state lists by calling inflate() again, and collects parallel arrays of
 * state sets and colours. When an item asks for a lightness value, a two-level bisection over
 * chroma and tone searches for a colour with that lightness at the item's hue. A per-thread
 * TypedValue is reused for reference lookups.
 */
package app.task;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import B.a_2;
import B.b_2;
import B.r_2;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateListInflater {
    /**
     * Holds one TypedValue per thread, created on first use and reused for every referenced item,
     * so threads inflating at once never share it.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal();

    /**
     * Parser event 2 is START_TAG and 1 is END_DOCUMENT; anything before the first tag is skipped,
     * and a document with no tag at all ends in the exception below.
     */
    public static ColorStateList inflate(Resources resources, XmlResourceParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int next;
        while (true) {
            next = parser.next();
            if (next == 2 || next == 1) {
                break;
            }
        }
        if (next == 2) {
            return parseSelector(resources, parser, attrs, theme);
        }
        throw new XmlPullParserException("No start tag found");
    }

    public static ColorStateList parseSelector(Resources resources, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Only tags one level below the selector count as items; the loop stops at end of document
        // or at an end tag shallower than that, i.e. the selector's own closing tag, and deeper
        // nested tags are skipped.
        int innerDepth = parser.getDepth() + 1;
        // Both arrays start with room for 20 items and grow together further down.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;
        while (true) {
            int type = parser.next();
            if (type == 1) {
                break;
            }
            int depth = parser.getDepth();
            if (depth < innerDepth && type == 3) {
                break;
            }
            if (type == 2 && depth <= innerDepth && parser.getName().equals("item")) {
                int[] itemAttrs = y.a_2.a;
                TypedArray array;
                // With a theme, theme attribute references in the item are resolved; without one,
                // only plain resource values are read.
                if (theme == null) {
                    array = resources.obtainAttributes(attrs, itemAttrs);
                } else {
                    array = theme.obtainStyledAttributes(attrs, itemAttrs, 0, 0);
                }
                int resourceId = array.getResourceId(0, -1);
                int color;
                if (resourceId != -1) {
                    ThreadLocal threadLocal = typedValueCache;
                    TypedValue typedValue = (TypedValue) threadLocal.get();
                    if (typedValue == null) {
                        typedValue = new TypedValue();
                        threadLocal.set(typedValue);
                    }
                    // resolveRefs is true, so a chain of references is followed to its final value
                    // before its type is checked.
                    resources.getValue(resourceId, typedValue, true);
                    int valueType = typedValue.type;
                    // not a plain colour value: the reference may point to another colour state list
                    if (valueType < 28 || valueType > 31) {
                        try {
                            // The referenced resource is inflated as a state list and its default
                            // colour used; any failure falls back to array.getColor, whose
                            // fallback is -65281.
                            color = inflate(resources, resources.getXml(resourceId), theme).getDefaultColor();
                        } catch (Exception e) {
                            color = array.getColor(0, -65281);
                        }
                    } else {
                        color = array.getColor(0, -65281);
                    }
                } else {
                    color = array.getColor(0, -65281);
                }
                float alphaMod = 1.0f;
                // The value at index 1 wins over index 3; with neither present the factor stays
                // 1.0, which leaves alpha unchanged.
                if (array.hasValue(1)) {
                    alphaMod = array.getFloat(1, 1.0f);
                } else if (array.hasValue(3)) {
                    alphaMod = array.getFloat(3, 1.0f);
                }
                float lStar;
                // Index 2 is read only on API 31 and up when present, otherwise index 4; the
                // default -1 lies outside 0..100, so it counts as no lightness.
                if (Build.VERSION.SDK_INT < 31 || !array.hasValue(2)) {
                    lStar = array.getFloat(4, -1.0f);
                } else {
                    lStar = array.getFloat(2, -1.0f);
                }
                // The array must not be read after recycle, so every value is taken from it above.
                array.recycle();
                int attributeCount = attrs.getAttributeCount();
                // Sized for the worst case of all attributes being states; StateSet.trimStateSet
                // later keeps only the first stateCount entries.
                int[] stateSpec = new int[attributeCount];
                int stateCount = 0;
                // every attribute except the colour and alpha ones is a state of the item
                for (int index = 0; index < attributeCount; index++) {
                    int attributeNameResource = attrs.getAttributeNameResource(index);
                    if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha
                            && attributeNameResource != 2130903086 && attributeNameResource != 2130903651) {
                        int nextCount = stateCount + 1;
                        // A state set to false is stored negated, meaning the item matches only
                        // when that state is absent: state_pressed="false" adds minus its resource
                        // id.
                        if (!attrs.getAttributeBooleanValue(index, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        stateSpec[stateCount] = attributeNameResource;
                        stateCount = nextCount;
                    }
                }
                int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, stateCount);
                boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
                // The colour is rewritten only when the alpha factor differs from 1 or a lightness
                // in 0..100 is given; otherwise it stays as resolved.
                if (alphaMod != 1.0f || hasLStar) {
                    // The new alpha is rounded from the old one: alpha 255 with factor 0.5 gives
                    // 255 * 0.5 + 0.5 = 128.0, so 128, which is passed with the bounds 0 and 255
                    // to g0.c_2.n.
                    int alpha = g0.c_2.n((int) (Color.alpha(color) * alphaMod + 0.5f), 0, 255);
                    lightness:
                    {
                        if (hasLStar) {
                            a_2 cam = a_2.a(color);
                            r_2 viewingConditions = r_2.k;
                            float highChroma = cam.b;
                            // When field b of the colour's object is below 1, or the lightness
                            // rounds to 0 or 100, no search runs and b_2.d(lStar) gives the colour
                            // directly.
                            if (!(highChroma < 1.0d) && !(Math.round(lStar) <= 0.0d) && !(Math.round(lStar) >= 100.0d)) {
                                float rawHue = cam.a;
                                float hue;
                                if (rawHue < 0.0f) {
                                    hue = 0.0f;
                                } else {
                                    hue = Math.min(360.0f, rawHue);
                                }
                                float lowChroma = 0.0f;
                                // The first pass tries the colour's own chroma; only if that finds
                                // nothing does the search start halving the range between 0 and
                                // that chroma.
                                float midChroma = highChroma;
                                a_2 closest = null;
                                boolean firstPass = true;
                                // search the chroma range; for each chroma, search the tone that gives the wanted lightness
                                while (Math.abs(lowChroma - highChroma) >= 0.4f) {
                                    float bestLStarDiff = 1000.0f;
                                    float lowTone = 0.0f;
                                    float highTone = 100.0f;
                                    float bestDeltaE = 1000.0f;
                                    a_2 best = null;
                                    // Tone is bisected over 0..100 until the interval is 0.01 or
                                    // less, which takes at most 14 halvings, since 100 / 2^14 is
                                    // about 0.006.
                                    while (Math.abs(lowTone - highTone) > 0.01f) {
                                        float midTone = (highTone - lowTone) / 2.0f + lowTone;
                                        int candidate = a_2.b(midTone, midChroma, hue).c(r_2.k);
                                        float red = b_2.e(Color.red(candidate));
                                        float green = b_2.e(Color.green(candidate));
                                        float blue = b_2.e(Color.blue(candidate));
                                        float[] luminanceRow = b_2.d_2[1];
                                        float redPart = red * luminanceRow[0];
                                        float redGreenPart = green * luminanceRow[1] + redPart;
                                        // A weighted sum of the three channel values, scaled down
                                        // by 100, gives the luminance that the lightness formula
                                        // below takes.
                                        float luminance = (blue * luminanceRow[2] + redGreenPart) / 100.0f;
                                        float candidateLStar;
                                        // Standard CIE L* formula: linear below 0.008856,
                                        // otherwise 116 * cbrt(Y) - 16; for example Y = 0.18 gives
                                        // 116 * 0.5646 - 16, about 49.5.
                                        if (luminance <= 0.008856452f) {
                                            candidateLStar = luminance * 903.2963f;
                                        } else {
                                            candidateLStar = (float) Math.cbrt(luminance) * 116.0f - 16.0f;
                                        }
                                        float lStarDiff = Math.abs(lStar - candidateLStar);
                                        // A candidate is kept only if its lightness is within 0.2
                                        // of the target and the distance below is at most 1.
                                        if (lStarDiff < 0.2f) {
                                            a_2 found = a_2.a(candidate);
                                            a_2 reference = a_2.b(found.c, found.b, hue);
                                            float deltaJ = found.d - reference.d;
                                            float deltaA = found.e - reference.e;
                                            float deltaB = found.f - reference.f;
                                            // The distance between the candidate and the colour
                                            // rebuilt at the requested hue is the Euclidean
                                            // distance over fields d, e and f, raised to 0.63 and
                                            // multiplied by 1.41.
                                            float deltaE = (float) (Math.pow(Math.sqrt(deltaB * deltaB + (deltaA * deltaA + deltaJ * deltaJ)),
                                                    0.63d) * 1.41d);
                                            if (deltaE <= 1.0f) {
                                                bestDeltaE = deltaE;
                                                best = found;
                                                bestLStarDiff = lStarDiff;
                                            }
                                        }
                                        // The tone search stops early only on an exact match, with
                                        // both the lightness difference and the distance at zero.
                                        if (bestLStarDiff == 0.0f && bestDeltaE == 0.0f) {
                                            break;
                                        }
                                        // A candidate darker than the target raises the lower tone
                                        // bound; otherwise the upper bound drops.
                                        if (candidateLStar < lStar) {
                                            lowTone = midTone;
                                        } else {
                                            highTone = midTone;
                                        }
                                    }
                                    // A hit on the first pass, at full chroma, is used at once and
                                    // ends the whole search.
                                    if (firstPass) {
                                        if (best != null) {
                                            color = best.c(viewingConditions);
                                            break lightness;
                                        }
                                        midChroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                        firstPass = false;
                                    } else {
                                        // In later passes a miss lowers the chroma ceiling and a
                                        // hit raises the floor and is remembered, so the search
                                        // ends near the highest chroma that still matches.
                                        if (best == null) {
                                            highChroma = midChroma;
                                        } else {
                                            closest = best;
                                            lowChroma = midChroma;
                                        }
                                        midChroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                    }
                                }
                                // With no match at any chroma, the colour falls back to
                                // b_2.d(lStar).
                                if (closest == null) {
                                    color = b_2.d(lStar);
                                } else {
                                    color = closest.c(viewingConditions);
                                }
                            } else {
                                color = b_2.d(lStar);
                            }
                        }
                    }
                    // The new alpha replaces the top byte: colour 0xFF336699 with alpha 128
                    // becomes 0x80336699.
                    color = (color & 16777215) | (alpha << 24);
                }
                int newSize = listSize + 1;
                int grownLength = 8;
                // On overflow the array grows to 8 slots when at most 4 items exist, otherwise to
                // twice the item count: the 21st item, with listSize 20, makes both arrays 40
                // long.
                if (newSize > colorList.length) {
                    int[] grownColors = new int[(listSize <= 4 ? 8 : listSize * 2)];
                    System.arraycopy(colorList, 0, grownColors, 0, listSize);
                    colorList = grownColors;
                }
                colorList[listSize] = color;
                if (newSize > stateSpecList.length) {
                    Class componentType = stateSpecList.getClass().getComponentType();
                    if (listSize > 4) {
                        grownLength = listSize * 2;
                    }
                    int[][] grownSpecs = (int[][]) Array.newInstance(componentType, grownLength);
                    System.arraycopy(stateSpecList, 0, grownSpecs, 0, listSize);
                    stateSpecList = grownSpecs;
                }
                stateSpecList[listSize] = trimmedStateSpec;
                listSize = newSize;
            }
        }
        // The exact-length copies drop unused capacity, since ColorStateList takes one state set
        // per colour.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colors);
    }
}
