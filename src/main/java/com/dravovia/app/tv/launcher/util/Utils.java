package com.dravovia.app.tv.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Small helpers shared by the providers, sync adapters and tiles.
 */
public class Utils {

    private static final Random random = new Random();

    /**
     * Reads a raw resource as UTF-8 text. Returns null when it cannot be read.
     */
    public static String loadJSONFromResource(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            return inputStreamToString(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 text. The caller closes the stream.
     */
    public static String inputStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    /**
     * A random dark, opaque colour, so white tile titles stay readable on it.
     */
    public static int randomColor(Context context) {
        return Color.rgb(random.nextInt(128), random.nextInt(128), random.nextInt(128));
    }

    /**
     * Returns the drawable's own bitmap where it has one, else draws it into a new bitmap. Returns
     * null for a drawable without size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
