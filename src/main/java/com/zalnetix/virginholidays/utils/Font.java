/*
 * Loads custom typefaces from the app assets in init, then applies them to views or to strings.
 * For views it walks down view groups to every text view; for strings it wraps the text in a span
 * that switches typeface while drawing and measuring. init must run before any other method,
 * because the typeface fields stay null until then.
 */
package com.zalnetix.virginholidays.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Font {

    private static final String TAG = "Font";

    private static Context sContext;

    /**
     * Asset file names passed to Typeface.createFromAsset, relative to the assets folder.
     */
    private static final String MISSION_SCRIPT = "MissionScript.otf";
    private static final String BEBAS_NEUE = "BebasNeueRegular.otf";
    private static final String BEBAS_NEUE_BOLD = "BebasNeueBold.otf";
    private static final String FOCO = "VHFoco.ttf";
    private static final String FOCO_BOLD = "VHFocoBold.ttf";
    private static final String FOCO_ITALIC = "VHFocoItalic.ttf";
    private static final String FOCO_LIGHT = "VHFocoLight.ttf";
    private static final String FOCO_LIGHT_ITALIC = "VHFocoLightItalic.ttf";

    private static Typeface mMissionScript;
    private static Typeface mBebasNeue;
    private static Typeface mBebasNeueBold;
    private static Typeface mFoco;
    private static Typeface mFocoBold;
    private static Typeface mFocoItalic;
    private static Typeface mFocoLight;
    private static Typeface mFocoLightItalic;

    public static void init(Context context) {

        sContext = context;

        AssetManager am = context.getAssets();

        mMissionScript = Typeface.createFromAsset(am, MISSION_SCRIPT);
        mBebasNeue = Typeface.createFromAsset(am, BEBAS_NEUE);
        mBebasNeueBold = Typeface.createFromAsset(am, BEBAS_NEUE_BOLD);
        mFoco = Typeface.createFromAsset(am, FOCO);
        mFocoBold = Typeface.createFromAsset(am, FOCO_BOLD);
        mFocoLight = Typeface.createFromAsset(am, FOCO_LIGHT);
    }

    /**
     * Each argument may be a single text view or a whole group; null entries are ignored by
     * setTypeface.
     */
    public static void missionScript(View... views) {
        for (View view : views)
            setTypeface(view, mMissionScript);
    }

    public static void bebasNeue(View... views) {
        for (View view : views)
            setTypeface(view, mBebasNeue);
    }

    public static void bebasNeueBold(View... views) {
        for (View view : views)
            setTypeface(view, mBebasNeueBold);
    }

    public static void foco(View... views) {
        for (View view : views)
            setTypeface(view, mFoco);
    }

    public static void focoBold(View... views) {
        for (View view : views)
            setTypeface(view, mFocoBold);
    }

    /**
     * The String overloads return the whole string wrapped in a typeface span, for use as styled
     * text.
     */
    public static SpannableString focoBold(String string) {
        return typefaceSpan(string, mFocoBold);
    }

    public static void focoLight(View... views) {
        for (View view : views)
            setTypeface(view, mFocoLight);
    }

    public static SpannableString focoLight(String string) {
        return typefaceSpan(string, mFocoLight);
    }

    public static SpannableString missionScript(String string) {
        return typefaceSpan(string, mMissionScript);
    }

    /**
     * Recurses through view groups, so every descendant TextView, including subclasses such as
     * Button, gets the typeface, while other leaf views are left unchanged. The subpixel text flag
     * is ORed into the existing paint flags, so earlier flags are kept.
     */
    public static void setTypeface(View view, Typeface typeface) {

        if (view != null) {

            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;

                for (int i = 0; i < viewGroup.getChildCount(); i++)
                    setTypeface(viewGroup.getChildAt(i), typeface);

            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
                ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    public static SpannableString typefaceSpan(String string, Typeface typeface) {

        SpannableString spannableString = new SpannableString(string);
        // SPAN_EXCLUSIVE_INCLUSIVE extends the span over text later inserted at the end, but not
        // at the start. string must not be null, since its length is read.
        spannableString.setSpan(new CustomTypefaceSpan(typeface), 0, string.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    public static SpannableString colour(String string, @ColorInt int colour) {

        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(colour), 0, string.length(), 0);

        return spannableString;
    }

    /**
     * Sets a Typeface on the paint; overriding both update methods keeps measured widths in line
     * with the drawn glyphs.
     */
    public static class CustomTypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeface;

        public CustomTypefaceSpan(Typeface mTypeface) {
            this.mTypeface = mTypeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            apply(ds, mTypeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint, mTypeface);
        }

        private static void apply(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            int oldStyle;
            // A paint with no typeface counts as normal style (0), so nothing is faked.
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Style bits the old typeface had but the new one lacks are simulated. For example,
            // old BOLD_ITALIC (3) and new BOLD (1) gives fake 2, so only the italic skew is added.
            // tf must not be null here.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A negative skew slants the glyphs to the right, imitating italic.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }
}
