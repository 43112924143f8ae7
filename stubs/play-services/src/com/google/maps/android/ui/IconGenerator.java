// Stand-in for the maps utilities' IconGenerator: draws its content view (by default a text view
// showing the given text) over its background into a Bitmap for a marker icon.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {
    private View mContentView;
    private Drawable mBackground = new ColorDrawable(Color.WHITE);

    public IconGenerator(Context context) {
        mContentView = new TextView(context);
    }

    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    /** Null draws no background. */
    public void setBackground(Drawable background) {
        mBackground = background;
    }

    /** The text goes into the content view when that is a text view. */
    public Bitmap makeIcon(CharSequence text) {
        if (mContentView instanceof TextView) {
            ((TextView) mContentView).setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentView.measure(unspecified, unspecified);
        int width = Math.max(1, mContentView.getMeasuredWidth());
        int height = Math.max(1, mContentView.getMeasuredHeight());
        mContentView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mBackground != null) {
            mBackground.setBounds(0, 0, width, height);
            mBackground.draw(canvas);
        }
        mContentView.draw(canvas);
        return bitmap;
    }
}
