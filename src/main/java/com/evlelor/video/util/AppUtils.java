/*
 * Static helpers shared across the app: a feedback email chooser, a Play Store launch with a web
 * fallback, a cached screen width, a 2x2 composite image written to the external cache, and Glide
 * image loading. The screen size is measured once and kept in static fields for the life of the
 * process. The composite image helper deletes earlier files in its folder before writing a new
 * PNG, and it returns the file path or null.
 */
package com.evlelor.video.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norbelor.lib.util.DimensionUtils;
import com.evlelor.video.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Common util method for app
 *
 */

public class AppUtils {
    private static final String tag = AppUtils.class.getSimpleName();

    /**
     * Zero means not yet measured; getScreenWidth fills both fields on its first call.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Opens a chooser for a mailto: intent addressed to the fixed feedback address, using the
     * feedback_tip string as the chooser title.
     */
    public static void sendFeedbackEmail(Context context) {
        String targetEmail = "feedback@app.example";
        Uri uri = Uri.parse("mailto:" + targetEmail);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_EMAIL, targetEmail);
        context.startActivity(Intent.createChooser(it,context.getResources().getString(R.string.feedback_tip)));
    }

    /**
     * Tries the market: URI pinned to the com.android.vending package first. If that throws, for
     * example when no such app handles it, it opens the https store page. If that also throws, it
     * shows the cannot_gp toast.
     */
    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.evlelor.video"))
                            .setPackage("com.android.vending"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.evlelor.video")));
            } catch (Exception exception) {
                e.printStackTrace();
                Toast.makeText(context, R.string.cannot_gp, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Measures the default display only while screenWidth is 0. After that, every call returns the
     * first value even if the display size changes, such as on rotation.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            // The height is cached along with the width, although this method returns only the
            // width.
            screenHeight = size.y;
            Logger.debug(tag, "width: " + screenWidth + "px / "
                    + DimensionUtils.pxToDp(context, screenWidth) + " dp");
            Logger.debug(tag, "height: " + screenHeight + "px / "
                    + DimensionUtils.pxToDp(context, screenHeight) + " dp");
            Logger.debug(tag, "dpi: " + context.getResources().getDisplayMetrics()
                    .density * DisplayMetrics.DENSITY_DEFAULT);
        }
        return screenWidth;
    }

    /**
     * Draws the first four bitmaps into a 2x2 grid, each scaled to fill its cell. For example, a
     * 200x100 canvas with gap 4 gives these cells: top left (4,4,96,50), top right (100,4,196,50),
     * bottom left (4,54,96,100) and bottom right (100,54,196,100). Extra bitmaps are ignored. The
     * method returns the saved file path, or null when there are fewer than four bitmaps, or when
     * compression or writing fails.
     */
    public static String createComposeImage(Context context, ArrayList<Bitmap> bitmaps, int canvasWidth, int canvasHeight, int gap) {
        String photoPath = null;
        // Returns null when the list is null or has fewer than 4 items; the log shows -1 for a
        // null list.
        if (bitmaps == null || bitmaps.size() < 4) {
            Logger.debug(tag, "createComposeImage need at least 4 bitmap, current count is:" + (bitmaps == null ? -1 : bitmaps.size()));
            return photoPath;
        }

        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // left top
        Rect dst = new Rect(gap, gap, canvasWidth / 2 - gap, canvasHeight / 2);
        // A null source rectangle draws the whole bitmap, scaled into dst.
        canvas.drawBitmap(bitmaps.get(0), null, dst, paint);

        // right top
        Rect dst1 = new Rect(canvasWidth / 2, gap, canvasWidth - gap, canvasHeight / 2);
        canvas.drawBitmap(bitmaps.get(1), null, dst1, paint);

        // left bottom
        Rect dst2 = new Rect(gap, canvasHeight / 2 + gap, canvasWidth / 2 - gap, canvasHeight);
        canvas.drawBitmap(bitmaps.get(2), null, dst2, paint);

        // right bottom
        Rect dst3 = new Rect(canvasWidth / 2, canvasHeight / 2 + gap, canvasWidth - gap, canvasHeight);
        canvas.drawBitmap(bitmaps.get(3), null, dst3, paint);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The file is named by day, so two calls on the same day produce the same file name.
        String timeStamp = sdf.format(new Date());

        File dir = new File(context.getExternalCacheDir(), "notification_image/");
        // Creates the folder on first use; otherwise it deletes every file already there, so only
        // the newest image remains.
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            for (File old : dir.listFiles()) {
                Logger.debug(tag, "delete old file:" + old.getAbsolutePath());
                old.delete();
            }
        }

        photoPath = dir.getAbsolutePath() + "/" + timeStamp + ".png";
        Logger.debug(tag, "photoPath is:" + photoPath);
        File photo = new File(photoPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photo);
            // Writes the canvas bitmap as PNG. A false result means the image was not written, and
            // the method then returns null.
            boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (!compress) {
                photoPath = null;
            } else {
                photoPath = photo.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            photoPath = null;
        } finally {
            // Closing happens in finally, so the stream is closed on both success and failure; a
            // close error is only printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return photoPath;
    }


    /**
     * T can be any model Glide accepts, such as a URL string. The request shows the placeholder
     * while loading, center-crops without animation and uses the ALL disk cache strategy.
     */
    public static <T> void loadImage(Context context, ImageView targetImageView, T url, int placeholderResId) {
        DrawableTypeRequest<T> drawableTypeRequest = Glide.with(context).load(url);
        drawableTypeRequest.placeholder(placeholderResId);
        drawableTypeRequest.centerCrop();
        drawableTypeRequest.dontAnimate();
        drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
        drawableTypeRequest.into(targetImageView);
    }


}
