/*
 * Saves whatever drawable an ImageView currently shows as a PNG in an images folder under the
 * app's private files. It returns the absolute path of that PNG.
 */
package com.lorrevel.et_entertainment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Writes the image the view shows to a PNG in the app's files and returns its path.
     */
    public static String save(Context context, String name, ImageView imageView) throws IOException {
        // A view with no drawable has nothing to save. This is reported as an IOException so
        // callers handle it together with write failures.
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            throw new IOException("No image to save");
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables, such as a colour placeholder, are painted onto a new bitmap. Their
            // intrinsic size can be -1 when they have none, so each side is forced to at least 1
            // pixel.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        // Characters that file systems reject are replaced with underscores, so "a/b:c" becomes
        // "a_b_c.png". Two names that differ only in those characters map to one file, and the
        // later save overwrites the earlier.
        File file = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file even when compress throws.
            out.close();
        }
        return file.getAbsolutePath();
    }
}
