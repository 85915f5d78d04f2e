/*
 * Draws the enlarged preview of the touched index text for TwIndexScrollView as a box holding the
 * text. The box is centred horizontally and centred vertically in the part of the view below
 * startOffset. The owner sets the text, simple mode and theme, and onDraw reads them on every
 * draw. Only setTheme invalidates, so a new text or mode shows on the next draw. In full mode
 * every char but the last is painted in the dimmed colour and the last one in the normal popup
 * colour.
 */
package com.samsung.android.app.simplesharing.quickscroll;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.samsung.android.app.simplesharing.R;

/**
 * The big preview of the touched index text, in a box at the middle of the TwIndexScrollView below
 * its start offset. A deeper level's text shows its parent chars dimmed, except in simple mode.
 */
class PreviewView extends View {
    private final TwIndexScrollView indexView;
    private final int startOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private boolean simpleMode;
    private int dimmedColor;

    PreviewView(TwIndexScrollView indexView, Context context, int startOffset) {
        super(context);
        this.indexView = indexView;
        this.startOffset = startOffset;
        // The text size is half the box height, so one line fits inside the box with room above
        // and below.
        paint.setTextSize(getResources().getDimension(R.dimen.tw_indexview_rectangle_height) / 2);
        // Starts with the light dimmed colour until the owner picks a theme.
        setTheme(1);
    }

    void setPreviewText(String text) {
        this.text = text;
    }

    void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /** 0: dark theme, else light theme (darker parent chars). */
    void setTheme(int index) {
        dimmedColor = getResources().getColor(index == 0 ? R.color.tw_index_scroll_popup_text_color_dimmed : R.color.tw_index_scroll_popup_text_color_dimmed_light);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Empty text draws nothing, which also keeps the prefix substring below from getting an
        // end index of -1.
        if (text.isEmpty()) {
            return;
        }
        Resources res = getResources();
        // The box is as wide as the larger of two widths: the fixed width for one or two letters,
        // and the measured text plus padding on both sides. A long text therefore widens the box
        // instead of overflowing it.
        float w = Math.max(res.getDimension(text.length() > 1 ? R.dimen.tw_indexview_rectangle_width_two_letter : R.dimen.tw_indexview_rectangle_width_one_letter),
                paint.measureText(text) + 2 * res.getDimension(R.dimen.tw_indexview_rectangle_characters_width_padding));
        float h = res.getDimension(R.dimen.tw_indexview_rectangle_height);
        // cy is the midpoint of the region from startOffset to the bottom; for example, height
        // 1000 and startOffset 200 give cy = 200 + 400 = 600.
        float cx = getWidth() / 2f, cy = startOffset + (getHeight() - startOffset) / 2f;
        // The owner's theme background is stretched over the box when set. Otherwise a tinted
        // rectangle is filled with the shared paint, whose colour is reset before each text draw.
        Drawable background = indexView.themeBackground;
        if (background != null) {
            background.setBounds((int) (cx - w / 2), (int) (cy - h / 2), (int) (cx + w / 2), (int) (cy + h / 2));
            background.draw(canvas);
        } else {
            paint.setColor(res.getColor(R.color.tw_index_scroll_bg_tint_color));
            canvas.drawRect(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, paint);
        }
        // For "ABC" in full mode the prefix is "AB" (dimmed) and the rest is "C" (normal). In
        // simple mode the prefix is empty, so the whole text is drawn in the normal colour.
        String prefix = simpleMode ? "" : text.substring(0, text.length() - 1);
        // x centres the whole text on cx. y centres the glyphs on cy, because ascent is negative
        // and (ascent + descent) / 2 is the offset from the baseline to the text's middle.
        float x = cx - paint.measureText(text) / 2, y = cy - (paint.ascent() + paint.descent()) / 2;
        paint.setColor(dimmedColor);
        canvas.drawText(prefix, x, y, paint);
        paint.setColor(res.getColor(R.color.tw_index_scroll_popup_text_color));
        // The remaining chars start right after the prefix's measured width, so both draws form
        // one continuous line.
        canvas.drawText(text.substring(prefix.length()), x + paint.measureText(prefix), y, paint);
    }
}
