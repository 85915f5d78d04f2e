/*
 * Draws square contact pictures for a single contact or a group. createGroupImage splits one
 * square bitmap into one, two or four cells using cell(). It fills each cell from the matching
 * photo uri, read through the content resolver. When a cell has no photo, or the photo can't be
 * decoded, drawInitial paints a coloured square with the first letter of the matching name.
 * createContactBitmap returns the same picture, and createDefaultBitmap stretches a drawable over
 * a whole square instead.
 */
package com.samsung.android.app.simplesharing.linksharing.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.List;

/**
 * Pictures of contacts: one contact's photo, or a group's (up to four photos, or the initials of
 * those without one, side by side), and a default picture from a drawable.
 */
public class BitmapHelper {

    private static final int DEFAULT_SIZE = 192;
    private static final int[] COLORS = {0xFF1259C3, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A};

    /** The group's picture; size 0 means the default size. */
    public static Bitmap createGroupImage(Context context, List<Uri> photos, List<String> names, int size) {
        int side = size > 0 ? size : DEFAULT_SIZE;
        // The cell count follows the longer list, kept between one and four. With no photos and no
        // names, one plain coloured square is drawn. With three entries, three quarters are filled
        // and the bottom-right quarter stays transparent.
        int count = Math.max(1, Math.min(4, Math.max(photos.size(), names.size())));
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < count; i++) {
            Rect cell = cell(i, count, side);
            // A photo that is absent, null or fails to decode falls through to the initial, so the
            // other cells still show.
            Bitmap photo = i < photos.size() ? decode(context, photos.get(i)) : null;
            if (photo != null) {
                // A null source rect scales the whole photo into the cell, without keeping its
                // aspect ratio.
                canvas.drawBitmap(photo, null, cell, null);
            } else {
                // The colour is chosen by the cell's index, not by the name, so the same person
                // can get another colour in a different group.
                drawInitial(canvas, cell, i < names.size() ? names.get(i) : null, COLORS[i % COLORS.length]);
            }
        }
        return bitmap;
    }

    public static Bitmap createContactBitmap(Context context, List<Uri> photos, List<String> names, int size) {
        return createGroupImage(context, photos, names, size);
    }

    /** A drawable's picture at the size (0: the default size). */
    public static Bitmap createDefaultBitmap(Context context, int size, int drawableRes) {
        int side = size > 0 ? size : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Drawable drawable = context.getDrawable(drawableRes);
        drawable.setBounds(0, 0, side, side);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The place of picture i of count: one whole, two halves, or quarters. */
    private static Rect cell(int i, int count, int side) {
        // With side 192, half is 96. Two cells give (0,0,96,192) and (96,0,192,192); cell 3 of
        // four gives (96,96,192,192). An odd side such as 193 leaves a one-pixel strip uncovered.
        int half = side / 2;
        if (count == 1) {
            return new Rect(0, 0, side, side);
        }
        if (count == 2) {
            return new Rect(i * half, 0, (i + 1) * half, side);
        }
        return new Rect((i % 2) * half, (i / 2) * half, (i % 2 + 1) * half, (i / 2 + 1) * half);
    }

    private static void drawInitial(Canvas canvas, Rect cell, String name, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRect(cell, paint);
        if (!TextUtils.isEmpty(name)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(cell.height() / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(name.substring(0, 1).toUpperCase(), cell.exactCenterX(),
                    cell.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    private static Bitmap decode(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any exception gives null here, so the caller draws an initial instead. The photo is
        // decoded at full size and only scaled when drawn.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
