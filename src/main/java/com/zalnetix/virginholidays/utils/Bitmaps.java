package com.zalnetix.virginholidays.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

public class Bitmaps {

    private static final String TAG = "BitmapUtils";

    /**
     * Scales both axes by the same factor: 200x100 at 0.5 gives 100x50. Filtering is off.
     */
    public static Bitmap scaleBitmap(Bitmap source, float scale) {

        int width = source.getWidth();
        int height = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
    }

    /**
     * The width is always set to maxWidth, even when the source is narrower, and the height keeps
     * the aspect ratio: 400x300 with maxWidth 200 gives a ratio of 0.5 and a size of 200x150.
     */
    public static Bitmap resizeBitmapMaxWidth(Bitmap source, int maxWidth) {

        int originalWidth = source.getWidth();
        float ratio = (float) maxWidth / originalWidth;

        int originalHeight = source.getHeight();
        int newHeight = Math.round(ratio * originalHeight);

        Log.i(TAG, "[resizeBitmapMaxWidth] New height: " + newHeight);

        return Bitmap.createScaledBitmap(source, maxWidth, newHeight, false);
    }

    /**
     * Returns a new ARGB_8888 copy in which alpha is removed wherever the shader is opaque. The
     * source is only read, so it is left unchanged.
     */
    public static Bitmap maskBitmap(Bitmap source, Shader shader) {

        // ARGB_8888 gives the copy an alpha channel for DST_OUT to cut into. The source must be
        // drawn before the mask rectangle.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(source, 0, 0, null);

        // Now the canvas contains our image on it.  Create a paint object
        // to do more drawing on the canvas:

        Paint p = new Paint();

        // Specify the shader to use for the paint. Shaders draw colors,
        // so we can use them to specify the alpha information.

        p.setShader(shader);

        // If we draw a rectangle now, it will be filled with our gradient
        // fading from black to transparent.

        // But we actually want to mask out part of the bitmap.  This
        // function from Paint specifies how to merge the two "paints"
        // together to determine final output color.  PorterDuff is a set
        // of rules to apply when the alpha
        // channels of two objects (both images, typically) are merged.
        // DST_OUT ("destination out") keeps the destination, where the
        // alpha channel defines the transparency.

        p.setColor(Color.BLACK);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // This rectangle, drawn over the image, hides the destination
        // image where the rectangle is opaque:
        canvas.drawRect(0F, 0F, source.getWidth(), source.getHeight(), p);

        return output;
    }

    public static Bitmap linearGradientMaskBitmap(Bitmap source) {

        int width = source.getWidth();
        int height = source.getHeight();

        Shader shader = createVerticalGradientShader(width, height);

        return maskBitmap(source, shader);
    }

    /**
     * Runs from black at y=0 to transparent at height/4, and CLAMP keeps every pixel below that
     * transparent. Used as a DST_OUT mask, the top edge is erased and fades in: with a height of
     * 400 the fade ends at y=100. The width is not used.
     */
    public static Shader createVerticalGradientShader(int width, int height) {

        return new LinearGradient(
                0F, 0F,
                0F, height / 4,
                Color.BLACK, Color.TRANSPARENT,
                Shader.TileMode.CLAMP);
    }

    /**
     * Draws the view at its current size and layout. The width and height must be positive,
     * because Bitmap.createBitmap rejects zero.
     */
    public static Bitmap createBitmap(View target, int width, int height) {

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        target.draw(c);

        return b;
    }

    /**
     * CLAMP repeats the edge pixels outside the bitmap's bounds.
     */
    public static Shader createShader(Bitmap b) {
        return new BitmapShader(b,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
    }

    /**
     * ALPHA_8 keeps only the alpha of each pixel, so the colour is lost.
     */
    public static Bitmap convertToAlphaMask(Bitmap b) {

        Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
                Bitmap.Config.ALPHA_8);

        Canvas c = new Canvas(a);
        c.drawBitmap(b, 0, 0, null);

        return a;
    }

    /**
     * Crops to the requested aspect ratio, centred horizontally and anchored to the bottom edge.
     */
    public static Bitmap cropFromBottomCenter(Bitmap source, int width, int height) {

        float ratio = (float) width / height;

        Rect targetBounds = new Rect(0, 0, width, height);

        Rect sourceBounds = new Rect(0, 0, source.getWidth(), source.getHeight());

        if (!sourceBounds.contains(targetBounds)) {
            Log.i(TAG, "Target bounds are too big");

            // Shrinks the width one pixel at a time and recomputes the height from the ratio,
            // truncated, until the target fits. For a 300x200 source with a 400x400 target this
            // ends at 200x200, with x=50 and y=0.
            while (!sourceBounds.contains(targetBounds)) {
                targetBounds.right--;
                targetBounds.bottom = (int) (targetBounds.right / ratio);
            }
            Log.i(TAG, "New target bounds: " + targetBounds.toShortString());
        }

        int x = (source.getWidth() - targetBounds.width()) / 2;
        int y = source.getHeight() - targetBounds.height();

        return Bitmap.createBitmap(source, x, y, targetBounds.width(), targetBounds.height());
    }

    /**
     * Adds value to R, G and B, clamped to 0..255. Alpha is kept, and the result is a new bitmap.
     */
    public static Bitmap brightness(Bitmap original, int value) {

        // A mutable copy is needed so the pixels can be written
        Bitmap bmp = original.copy(Bitmap.Config.ARGB_8888, true);

        for(int x = 0; x < original.getWidth(); x++)
            for(int y = 0; y < original.getHeight(); y++) {

                int pixel = original.getPixel(x, y);

                int A = Color.alpha(pixel);
                int R = Color.red(pixel);
                int G = Color.green(pixel);
                int B = Color.blue(pixel);
                R += value;
                if (R > 255)
                    R = 255;
                else if(R < 0)
                    R = 0;
                G += value;
                if(G > 255)
                    G = 255;
                else if(G < 0)
                    G = 0;
                B += value;
                if(B > 255)
                    B = 255;
                else if(B < 0)
                    B = 0;

                bmp.setPixel(x, y, Color.argb(A, R, G, B));
            }
        return bmp;
    }
}
