package com.zalnetix.virginholidays.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

    private static final String TAG = "Blur";

    /**
     * Shrinks the bitmap to maxWidth (keeping its aspect ratio), then box blurs it with the given
     * radius in pixels of the shrunk bitmap. Returns a new bitmap; the source is left unchanged.
     * The blur runs in plain Java, so it needs no RenderScript.
     */
    public static Bitmap apply(Context context, Bitmap source, int radius, int maxWidth) {
        Bitmap scaled = Bitmaps.resizeBitmapMaxWidth(source, maxWidth);

        int width = scaled.getWidth();
        int height = scaled.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != source) {
            scaled.recycle();
        }

        // Each pass blurs the rows and writes them out as columns, so two passes blur both
        // directions and leave the pixels the right way round.
        blurRows(pixels, buffer, width, height, radius);
        blurRows(buffer, pixels, height, width, radius);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Averages each pixel with the radius pixels either side of it in its row, repeating the edge
     * pixels past the ends. The row y of in becomes the column y of out.
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int size = 2 * radius + 1;

        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;

            for (int i = -radius; i <= radius; i++) {
                int pixel = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }

            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);

                // Slide the window one pixel to the right.
                int leaving = in[row + Math.max(x - radius, 0)];
                int entering = in[row + Math.min(x + radius + 1, width - 1)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }
}
